/*
 * Assembles one complete HTML page for an example from its parts: the code body, extras, an
 * optional image with caption, a discussion or run link, and a highlights block. The body is
 * normalised by filling the #fontSize and #fontName placeholders, turning backspace-marked tags
 * into spans and dropping line breaks. Words taken from the tag-stripped body are then italicised
 * inside the highlights block. An image already in the file cache is inlined as base64; otherwise
 * a silent DownloadTask starts fetching it for a later build. In dark theme, colours from the
 * current repository's color table are swapped for their dark pairs, which are cached on the
 * repository after the first query.
 */
package app.html;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import app.download.DownloadTask;
import app.sample.view.model.Language;
import app.sample.view.model.FontInfo;
import app.samples.db.DataManager;
import app.samples.db.ExampleRepository;
import app.ui.theme.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class HtmlBuilder {
    /**
     * samples and extras must be non-null; the other arguments may be null, and strings of five
     * characters or fewer count as absent.
     */
    public static String buildHtml(String samples, String extras, String discuss, String image, String imageText, String play, String highlights) {

    String result;
    String fontName;

    samples = samples.trim();
    boolean existsApps = false;

    // пустой пример заменить сообщением, если хотя бы у одной базы topicId > 0
    DataManager.loadCache();
    for (DataManager.DatabaseEntry entry : DataManager.getEntries()) {
        if (entry.repository.topicId > 0) {
            existsApps = true;
            break;
        }
    }


    if (existsApps) {
        // Only an example that is empty after trimming is replaced.
        if (samples.equals(""))
            samples = "<p style=\"margin: 0;color: #000000;font-size: #fontSizept;font-family: #fontName\"><span style=\"color=#000000\">" + AppHelper.getString(R.string.no_example) + "</span><span> </span></p>";
    }
    boolean darkThemeSelected = AppPrefs.isDarkTheme();

    // A backspace character marks special tags in the stored text: "<\b" becomes "<span", "</\b>"
    // becomes "</span>", and any remaining marker becomes a space.
    String wordStyleExists = Character.toString('\b');

    FontInfo fontInfo = AppPrefs.getFontInfo();
    fontName = fontInfo.name;

    // This repeats the getFontInfo call; the value is the same as fontInfo.custom.
    boolean useCustomFont = AppPrefs.getFontInfo().custom;

    String fontHead = "<html>";

    // The custom font is loaded from a relative fonts/ path under the family MyFont, and fontName
    // then points the placeholders at that family.
    if (useCustomFont) {
        String style = "'fonts/" + fontInfo.getFileName() + "'";
        fontHead = "<html><html>\n" +
                "<head>\n" +
                "<style type=\"text/css\">\n" +
                "@font-face {\n" +
                "    font-family: 'MyFont';\n" +
                "    src: url(" + style + ")\n" +
                "}\n" +
                "body {\n" +
                "    font-family: 'MyFont';\n" +
                "    font-size: medium;\n" +
                "    text-align: justify;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n";
        fontName = "'MyFont'";
    }

    // The font size is fixed at 12 regardless of the font settings.
    samples = samples.replace("#fontSize", "12");

    samples = samples.replace("#fontName", fontName);
    // The tag forms must be replaced before the bare marker; otherwise "<\b" would turn into "< "
    // and the span tag would be lost.
    samples = samples.replace("<" + wordStyleExists, "<span");
    samples = samples.replace("</" + wordStyleExists + ">", "</span>");
    samples = samples.replace(wordStyleExists, " ");
    // Line breaks next to <br/> and before </p> are removed first, and then every remaining CR and
    // LF is dropped.
    samples = samples.replace("<br/>\r\n", "<br/>");
    samples = samples.replace("\r\n<br/>", "<br/>");
    samples = samples.replace("\r\n</p>", "</p>");
    samples = samples.replace("\n", "");
    samples = samples.replace("\r", "");

    String beginStart, endStart;
    // When true, each run of four leading spaces becomes four &nbsp; so indentation survives; when
    // false, paragraph styles gain line-height and white-space: pre.
    if (AppPrefs.getPreferences().getBoolean("newLineKey", false)) {
        //аналог &nbsp строкой пробелов начала абзаца
        beginStart = "    ";
        endStart = "&nbsp;&nbsp;&nbsp;&nbsp;";
    } else {
        beginStart = "<p style=\"margin: 0;";
        endStart = "<p style=\"margin: 0; line-height: 1.3; white-space: pre;";
    }

    samples = samples.replace(beginStart, endStart);

    // A black 9pt span used for the caption, discussion and run lines.
    String spanStyleGild = "<span style=\"color: #000000;"
            + "font-size: 9" + "pt;"
            + "font-family: " + fontName + "\">";

    // Masking with 0x00ffffff drops the alpha byte before the colour is formatted as hex.
    String styleForA = "color: #" + Integer.toHexString(ContextCompat.getColor(AppHelper.context, R.color.colorPrimary) & 0x00ffffff) + "; ";

    // A discussion URL of five characters or fewer falls back to the page of the selected
    // language; if several languages match, the last one wins.
    if (samples.length() > 0 && (discuss == null || discuss.length() <= 5)) {
        //если пример непустой, а URL обсуждения пустой,
        //то взять обсуждение из справочника языков
        for (Language language : DataManager.getCurrent().getLanguages()) {
            if (language.id == AppHelper.selectedLanguage) {
                discuss = language.page;
            }
        }
    }

    // A run link takes precedence, and the discussion link is then cleared.
    if (play != null && play.length() > 5) {
        String urlApp = play;

        // Without the full version, and with no trial runs left, the run link is replaced by an
        // offer linking to serverUrl.
        if (!useApps() && !AppHelper.getCatalog().fullVersion.isPurchased()) {
            String title = AppHelper.getString(R.string.full_version_title);
            String needBuy = "To run code on the Playground, pay the ";
            String stylePlace = "\" href=\"" + AppHelper.serverUrl + "\">";
            String linkFullVersion = spanStyleGild + needBuy + "</span>" +
                    "[<a style=\"" + styleForA + "font-size: " + 9
                    + "pt;font-family: " + fontName + stylePlace + title + "</a>]";

            play = "<br/>";
            play += linkFullVersion;

        } else {
            String useThis = "Try it in ";
            String placeApp = "Playground";
            String linkApp = urlApp;

            linkApp = FileUtils.unwrapText(linkApp);

            play = "<br/>";
            play += spanStyleGild + useThis + "</span><a "
                    + "style=\"" + styleForA + "font-size: " + 9
                    + "pt;font-family: " + fontName
                    + "\" " + "href=" + "\"" + linkApp + "\">" + placeApp + "</a>";
        }
        discuss = "";
    } else if (discuss != null && discuss.length() > 5) {
        String youCan = "You can discuss the example on ";
        String thisLink = "this page";
        String linkDisc = discuss;
        linkDisc = FileUtils.unwrapText(linkDisc);

        discuss = "<br/>";
        discuss += spanStyleGild + youCan + "</span><a "
                + "style=\"" + styleForA + "font-size: " + 9
                + "pt;font-family: " + fontName
                + "\" " + "href=" + "\"" + linkDisc + "\">" + thisLink + "</a>";
        play = "";
    } else {
        discuss = "";
        play = "";
    }

    String styleHints = "color: #000000";
    String style2P = "\">";
    String endP = "</p>";


    if (highlights != null && highlights.length() > 5) {

        String lexicHTML = highlights;
        lexicHTML = FileUtils.unwrapText(lexicHTML);

        // Only tokens made entirely of letters, digits or underscores qualify, so the regex built
        // from them below needs no escaping.
        Pattern patternfind = Pattern.compile("[\\d\\w]+");
        String fullPage = stripTags(samples);

        // The text is split on spaces, CRLF and dots; tokens longer than one character are kept
        // once each.
        String[] sentencies = fullPage.split(" |\r\n|\\.");

        ArrayList<String> wordsLowercase = new ArrayList<>();
        for (String s : sentencies) {
            if ((s.length() > 1) && !wordsLowercase.contains(s)) {
                if (patternfind.matcher(s).matches()) {
                    wordsLowercase.add(s);
                }
            }
        }

        for (String lowerW : wordsLowercase) {
            // The lookahead skips matches inside a tag; in "<span class=val>val</span>", only the
            // text val is wrapped in <i>.
            lexicHTML = lexicHTML.replaceAll("\\b" + lowerW + "\\b(?![^<>]*>)", "<i>$0</i>");
        }


        // Table highlights are used as they are; anything else is boxed in a bordered paragraph
        // whose Aliceblue background the dark theme later recolours.
        if (lexicHTML.startsWith("<table")) {
            result = "<br/>" + lexicHTML;
        } else {
            result = "<br/><p style=\"border:1px; border-style:solid; border-"
                    + styleForA
                    + " background-color: Aliceblue; " + "padding: 5px; "
                    + styleHints + style2P + lexicHTML + endP;
        }

    } else {
        result = "";
    }


    String fullHTML = "";

    if (image != null && image.length() > 5) {
        String linkImage = image;
        linkImage = FileUtils.unwrapText(linkImage);
        // The cache path is derived from the image link, and the cached file's presence decides
        // between inlining and downloading.
        String linkMumnails = FileUtils.getCachedFilePath(linkImage);

        String imageEmbedded = linkImage;
        if ((new File(linkMumnails)).exists()) {
            try {
                File file = new File(linkMumnails);
                // The whole file is read with a single read into an array sized by the file
                // length.
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(bytes, 0, size);
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);

                // The data URI is labelled as JPEG whatever the file holds.
                imageEmbedded = "data:image/jpg;base64," + encodedString;
            } catch (Exception ignored) {
            }
        } else {
            // When the image is not cached, the page links to the remote image, and the background
            // download fills the cache for a later build.
            linkMumnails = linkImage + "?dl=1";
            //запускаем скачивание в кэш
            String cachePath = FileUtils.getCachedFilePath(linkMumnails);
            DownloadTask dt = new DownloadTask(false, false);
            dt.execute(new String[]{linkMumnails, cachePath});
        }

        fullHTML += "<a href=\"" + linkImage + "\"><img "
                + "style=\"max-width: 100%;\" "
                + "src=\"" + imageEmbedded + "\" alt=\"image\"></a>";


        if (imageText != null && imageText.length() > 5) {
            fullHTML += "<br/>" + spanStyleGild
                    + FileUtils.unwrapText(imageText) + "</span>";
        }

        fullHTML = fullHTML + "<br/><br/>";
    }


    fullHTML += samples;

    // Extras are separated from the body by <br/> unless they already start with one.
    if (extras.length() > 0 && !extras.startsWith("<br/>")) {
        extras = "<br/>" + extras;
    }
    fullHTML += extras;

    // The page order is image, body, extras, highlights, discussion link, run link.
    fullHTML = fullHTML + result + discuss + play;

    if (darkThemeSelected) {
        fullHTML = fullHTML.replace("Aliceblue", "#151617");
    }

    String fullPage;
    if (darkThemeSelected) {
        //фон страницы
        fullHTML = fullHTML.replace("<table border=1>", "<table style=\"color: #000000; border-collapse: collapse\" border=1  bordercolor=\"black\">");

        ExampleRepository adapter = DataManager.getCurrent();
        // The colour map is built once per repository and reused on later builds.
        if (adapter.translations == null) {
            HashMap<String, String> colors = new HashMap<>();

            Cursor cursor = adapter.getDatabase().rawQuery("select     red, green, blue, red_dark, green_dark, blue_dark "
                    + "from color ", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int red = cursor.getInt(0);
                int green = cursor.getInt(1);
                int blue = cursor.getInt(2);
                int redDark = cursor.getInt(3);
                int greenDark = cursor.getInt(4);
                int blueDark = cursor.getInt(5);

                // argb with alpha 0 yields 0x00RRGGBB, which is non-negative, so abs leaves it
                // unchanged before toHex6 formats it.
                int light = Math.abs(Color.argb(0, red, green, blue));
                int dark = Math.abs(Color.argb(0, redDark, greenDark, blueDark));
                //есть в виде 6 цифр RGB - поэтому пересчитать без альфа-канала (3 байта)

                colors.put(adapter.toHex6(light), adapter.toHex6(dark));

                cursor.moveToNext();
            }
            cursor.close();
            adapter.translations = colors;
        }

        // Each light colour written as "#" plus its hex code is replaced by its dark pair, one
        // pair at a time.
        for (Map.Entry<String, String> replacePair : adapter.translations.entrySet()) {
            fullHTML = fullHTML.replace("#" + replacePair.getKey(),
                    "#" + replacePair.getValue());
        }

        // The dark page background is set on body; the light branch leaves body unstyled.
        fullPage = fontHead + "<body" + " style=\"background-color:#292B36;\"" + ">" + fullHTML + "</body></html>";
    } else {
        fullHTML = fullHTML.replace("<table border=1>", "<table style=\"font-size: 12pt; border-collapse: collapse\" border=1>");
        fullPage = new StringBuilder().append(fontHead).append("<body").append(">").append(fullHTML).append("</body></html>").toString();

    }

    //числа в ячейках таблиц выровнять по правому краю
    fullPage = fullPage.replaceAll("(<td)(>[\\d .-]+)", "$1 align=\"right\"$2");

    return fullPage;
}
private static boolean useApps() {
    // Returns false only in trial mode when the playTryKey counter, which defaults to 10, has
    // fallen to zero or below.
    return !(AppPrefs.isTrialMode() && AppPrefs.getPreferences().getInt("playTryKey", 10) <= 0);
}

/**
 * Drops everything from '<' to '>' inclusive, then decodes &nbsp;, &lt; and &gt;, so
 * "<b>a&lt;b</b>" becomes "a<b".
 */
public static String stripTags(String html) {
    StringBuilder builder = new StringBuilder();
    char[] array = html.toCharArray();
    boolean inTag = false;
    for (char item : array) {
        if (item == '<')
            inTag = true;
        if (!inTag)
            builder.append(item);
        if (item == '>')
            inTag = false;
    }
    String newHtml = builder.toString();

    newHtml = newHtml.replace("&nbsp;", " ");
    newHtml = newHtml.replace("&lt;", "<");
    newHtml = newHtml.replace("&gt;", ">");

    // Turns the backspace marker used in the stored text into a space before trimming.
    newHtml = newHtml.replace(Character.toString((char) 8), " ");
    newHtml = newHtml.trim();

    return newHtml;
}
}
