/*
 * Reads programming samples from a SQLite database and turns them into topic lists, language and
 * locale lists, search results, breadcrumb paths and example HTML. Each query is built as a string
 * from the language id (AppHelper.selectedLanguage shifted by offset) and the locale code
 * (AppHelper.selectedCategory). Topic rows share one column layout, which readTopic and readNames
 * decode, and applyFields adds nine parent-name columns through self-joins. Callers set the public
 * parentId, topicId and offset fields before calling getTopics or getExample. The database is
 * opened on first use, and languages and locales are cached once read.
 */
package app.samples.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.html.AppHelper;
import app.html.AppPrefs;
import app.html.DisplayMode;
import app.html.HtmlBuilder;

import app.sample.view.model.Category;
import app.sample.view.model.Language;
import app.sample.view.model.Topic;

import app.ui.theme.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class ExampleRepository {
    public final Context context;
    public final String databaseName;
    /**
     * Opened lazily by getDatabase and then reused by every query.
     */
    public SQLiteDatabase database;
    public DisplayMode mode;
    /**
     * Parent whose children getTopics lists; the value 1000 switches it to the favorites list from
     * AppPrefs.
     */
    public int parentId = 0;
    /**
     * Topic whose example getExample loads.
     */
    public int topicId = 0;
    /**
     * Cache filled by the first getLanguages call; nothing in this class clears it.
     */
    public List<Language> languages = null;
    public List<Category> locales = null;
    public Map<String, String> translations = null;
    /**
     * Subtracted in getLangId, so selectedLanguage 3 with offset 1 gives language id 3 - 1 + 1 =
     * 3.
     */
    public int offset = 0;

    /**
     * Only stores its arguments; no database work happens until the first getDatabase call.
     */
    public ExampleRepository(Context context, String databaseName, DisplayMode mode, String codesPerTabsJson) {
        this.context = context;
        this.databaseName = databaseName;
        this.mode = mode;
    }

    /**
     * Runs in two stages: it first builds an id list (favorites from prefs, or children of
     * parentId that have an example at some depth), then selects full topic rows for those ids
     * with parent-name columns added by applyFields.
     */
    public List<Topic> getTopics() {
        String sqlParentTopic;
        int parentId = this.parentId;
        int langId = getLangId();
        String code = getLocaleCode();
        // AppHelper.getLanguageId is consulted only when getLangId gives -1, and 1 is used when
        // both give -1.
        if (langId == -1 && (langId = AppHelper.getLanguageId()) == -1) {
            langId = 1;
        }
        String sql = "";
        // 1000 is the favorites pseudo-topic
        if (parentId == 1000) {
            // When langId came from getLangId, langId + offset - 1 equals
            // AppHelper.selectedLanguage. The ids are joined with ", " into the IN list used
            // below.
            for (String id_topic : AppPrefs.getTopicIds(langId + this.offset - 1)) {
                sql = sql + (sql == "" ? "" : ", ") + id_topic;
            }
        } else {
            String where = "";
            String nextLeftJoins = "";
            // Chains ten levels downward: ti is a child of t(i-1), and ei is that topic's example
            // in the chosen language. A child t1 is kept if any of the ten levels has a non-null
            // example, so examples deeper than ten levels do not count.
            for (int i = 1; i <= 10; i++) {
                if (i > 1) {
                    nextLeftJoins = nextLeftJoins + "left join topic t" + i + " on \n   t" + i + ".id_topic_parent = t" + (i - 1) + ".id_topic \n";
                }
                nextLeftJoins = nextLeftJoins + "left join example e" + i + " on \n   e" + i + ".id_topic = t" + i + ".id_topic and \n   e" + i + ".id_lang = " + langId + " \n";
                where = where + (where == "" ? "" : " or ") + " e" + i + ".example is not null";
            }
            // This text becomes the subquery inside "t1.id_topic in (...)" in the final query.
            sql = "select distinct t1.id_topic \nfrom topic t1 \n" + nextLeftJoins + "where t1.id_topic_parent = " + parentId + "   and \n(" + where + ")";
        }
        ArrayList<Topic> topics = new ArrayList<>();
        // Columns: 0 id, 1 parent id, 2 need_pay, 3 to 6 names for readNames, 7 whether the
        // topic's own example is longer than ten characters, 8 the count of examples in topics
        // whose id starts with this id and whose parent id is larger, then columns 9 to 17 from
        // [fieldList].
        String lastSql = "select t1.id_topic, t1.id_topic_parent, t1.need_pay, t1.topic_" + code + ", \n  topic_lang.topic_" + code + ", t1.topic_en, topic_lang.topic_en, \n  (example.example is not null and LENGTH(example.example) > 10), \n( \n  select count(*) \n  from example \n  inner join topic on \n    topic.id_topic = example.id_topic \n  where \n    example.id_lang = " + langId + " and \n    example.id_topic like (t1.id_topic || \"%\") and \n    topic.id_topic_parent > t1.id_topic_parent and \n    example.example is not null and \n    LENGTH(example.example) > 10 \n) [fieldList] from topic t1\nleft join example on \n  example.id_topic = t1.id_topic and \n  example.id_lang = " + langId + " left join topic_lang on \n  topic_lang.id_topic = t1.id_topic and \n  topic_lang.id_lang = " + langId + " \n[leftJoinList]where t1.id_topic in (" + sql + ") ";
        // Favorites are picked by id alone, so their parents can differ and no parent filter is
        // added.
        if (parentId != 1000) {
            lastSql = lastSql + " and t1.id_topic_parent = " + parentId + " \n";
        }
        // SQL mode keeps id order; otherwise rows come by locale title and are re-sorted below by
        // Topic's natural order.
        if (isSqlMode()) {
            sqlParentTopic = lastSql + "order by t1.id_topic";
        } else {
            sqlParentTopic = lastSql + "order by t1.topic_" + code;
        }
        Cursor cursor = getDatabase().rawQuery(applyFields(sqlParentTopic, code), null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            topics.add(readTopic(cursor));
        }
        cursor.close();
        if (!isSqlMode()) {
            Collections.sort(topics);
        }
        return topics;
    }

    /**
     * Counts are computed per language in subqueries, and the resulting list is cached in
     * languages.
     */
    public List<Language> getLanguages() {
        if (this.languages == null) {
            ArrayList<Language> languages = new ArrayList<>();
            int tempId = AppHelper.getLanguageId();
            // In SQL mode every language is listed; otherwise only the id from
            // AppHelper.getLanguageId, unless it is -1.
            if (this.mode == DisplayMode.SQL) {
                tempId = -1;
            }
            // samples_count counts examples longer than five characters; free_count counts
            // non-empty examples whose topic has need_pay = 0.
            String sql = "select   id_lang, lang, is_ready, page,   (     select count(*)     from example     where       example.id_lang = lang.id_lang and       example.example is not null and       LENGTH(example.example) > 5   ) samples_count,   (     select count(*)     from example     inner join topic on       example.id_topic = topic.id_topic     where       example.id_lang = lang.id_lang and       example.example is not null and       example.example <> '' and       topic.need_pay = 0   ) free_count from lang " + (tempId != -1 ? "where id_lang = " + tempId + " " : "") + "order by id_lang";
            Cursor cursor = getDatabase().rawQuery(sql, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                boolean ready = cursor.getInt(2) > 0;
                String page = cursor.getString(3);
                int samplesCount = cursor.getInt(4);
                int freeCount = cursor.getInt(5);
                languages.add(new Language(id, name, ready, samplesCount, freeCount, page, this));
            }
            cursor.close();
            this.languages = languages;
        }
        return this.languages;
    }

    /**
     * Loads the example for topicId in the current language, plus descriptions joined for the
     * locale and for "en" on both the topic and its parent topic.
     */
    public String getExample(boolean withTheme) {
        String htmlCode;
        // img_url_all and img_title_all take the minimum across every language's example of the
        // topic. They stand in when this language's row has no image.
        String sql = "select example.example, example.url,        example.img_url, example.img_title, example.start_url, (  select min(example.img_url)  from example   where       example.id_topic = " + this.topicId + ") as img_url_all, (  select min(example.img_title)  from example   where       example.id_topic = " + this.topicId + ") as img_title_all,   description.description,   description_en.description AS description_en,   description_p.description AS description_p,   description_p_en.description AS description_p_en,   example.result from example inner join topic on   topic.id_topic = example.id_topic left join description on   description.id_topic = example.id_topic and   description.id_lang = example.id_lang and   description.local = '" + AppHelper.selectedCategory + "' left join description AS description_en on   description_en.id_topic = example.id_topic and   description_en.id_lang = example.id_lang and   description_en.local = 'en' left join description AS description_p on   description_p.id_topic = topic.id_topic_parent and   description_p.id_lang = example.id_lang and   description_p.local = '" + AppHelper.selectedCategory + "' left join description AS description_p_en on   description_p_en.id_topic = topic.id_topic_parent and   description_p_en.id_lang = example.id_lang and   description_p_en.local = 'en' where   example.id_topic = " + this.topicId + " and   example.id_lang = " + getLangId();
        Cursor cursor = getDatabase().rawQuery(sql, null);
        // A matching row gives decoded content. With no row, a blank ExampleState gives "" and any
        // other state gives an empty page from HtmlBuilder.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            String code = cursor.getString(0);
            String url = cursor.getString(1);
            String imgUrl = cursor.getString(2);
            String imgTitle = cursor.getString(3);
            String startUrl = cursor.getString(4);
            String imgUrlAll = cursor.getString(5);
            String imgTitleAll = cursor.getString(6);
            String description = cursor.getString(7);
            String descriptionEn = cursor.getString(8);
            String parentDescription = cursor.getString(9);
            String parentDescriptionEn = cursor.getString(10);
            String result = cursor.getString(11);
            if (imgUrl == null) {
                imgUrl = imgUrlAll;
            }
            String title = imgTitle == null ? imgTitleAll : imgTitle;
            if (code == null) {
                code = "";
            }
            if (result == null) {
                result = "";
            }
            // unwrapText is called only after null code and result are replaced with "", so
            // every decode call gets a string.
            htmlCode = FileUtils.unwrapText(code);
            // The first non-empty description wins: locale, English, parent locale, parent English
            String help = FileUtils.unwrapText(description);
            if (help.length() == 0) {
                help = FileUtils.unwrapText(descriptionEn);
            }
            if (help.length() == 0) {
                help = FileUtils.unwrapText(parentDescription);
            }
            String categoryHelp = help.length() == 0 ? FileUtils.unwrapText(parentDescriptionEn) : help;
            String resultCode = FileUtils.unwrapText(result);
            // Without the theme the decoded example code is returned bare, and the result and
            // descriptions go unused.
            if (withTheme) {
                htmlCode = HtmlBuilder.buildHtml(htmlCode, resultCode, url, imgUrl, title, startUrl, categoryHelp);
            }
        } else if (ExampleState.isBlank()) {
            htmlCode = "";
        } else {
            htmlCode = HtmlBuilder.buildHtml("", "", "", "", "", "", "");
        }
        if (cursor != null) {
            cursor.close();
        }
        return htmlCode;
    }

    /**
     * Splits input on whitespace. Each word becomes an OR group over titles and example text, and
     * the groups are joined with AND, so every word must match somewhere in the topic.
     */
    public List<Topic> searchTopics(String input) {
        String where = "";
        int langId = getLangId();
        String localCode = getLocaleCode();
        ArrayList<Topic> topics = new ArrayList<>();
        for (String word : input.split("\\s+")) {
            if (word.length() != 0) {
                StringBuilder sb = new StringBuilder(where).append(where == "" ? "(" : " and (");
                // Columns are compared with the "%%" placeholder, which is later replaced by each
                // spelling of the word. English titles are added only when the locale code differs
                // from "en".
                String likeInput1 = "t1.topic_" + getLocaleCode() + " like \"%%\" or  topic_lang.topic_" + getLocaleCode() + " like \"%%\" or ";
                if (getLocaleCode() != "en") {
                    likeInput1 = likeInput1 + " t1.topic_en like \"%%\" or  topic_lang.topic_en like \"%%\" or ";
                }
                String likeInput = likeInput1 + " example.example like \"%%\"";
                // Each word is tried lower-case, upper-case and capitalised, both as typed and
                // after FileUtils.encodeText, because stored text can be held in either form.
                String likeInputUp = likeInput.replace("%%", "%" + escapeQuotes(FileUtils.encodeText(word.toLowerCase())) + "%") + " or " + likeInput.replace("%%", "%" + escapeQuotes(word.toLowerCase()) + "%");
                String likeInputUp2 = FileUtils.encodeText(word.toUpperCase());
                String likeInputUp3 = likeInputUp + " or " + likeInput.replace("%%", "%" + escapeQuotes(likeInputUp2) + "%") + " or " + likeInput.replace("%%", "%" + escapeQuotes(word.toUpperCase()) + "%");
                // Capitalised form: "hELLO" becomes "Hello"; a one-letter word is just
                // upper-cased. Together with the lower and upper forms, each with and without
                // encoding, a word gives six patterns per column.
                String word2 = word.substring(0, 1).toUpperCase();
                if (word.length() > 1) {
                    word2 = word2 + word.substring(1).toLowerCase();
                }
                String likeInputUp4 = FileUtils.encodeText(word2);
                where = sb.append(likeInputUp3).append(" or ").append(likeInput.replace("%%", "%" + escapeQuotes(likeInputUp4) + "%")).append(" or ").append(likeInput.replace("%%", "%" + escapeQuotes(word2) + "%")).append(")").toString();
            }
        }
        // A blank input gives no words, and so no topics.
        if (where.length() == 0) {
            return topics;
        }
        // Column 7 is whether the topic has an example longer than ten characters. Column 18,
        // after the nine parent-name columns, holds the example text used for ranking.
        String sql = "select t1.id_topic, t1.id_topic_parent, t1.need_pay, t1.topic_" + localCode + ", \n  topic_lang.topic_" + localCode + ", t1.topic_en, topic_lang.topic_en, \n( \n  select count(*) \n  from example \n  where example.id_topic = t1.id_topic and \n     example.id_lang = " + langId + " and \n     example.example is not null and \n     LENGTH(example.example) > 10 \n) > 0, \n( \n  select count(*) \n  from example \n  inner join topic on \n    topic.id_topic = example.id_topic \n  where \n    example.id_lang = " + langId + " and \n    example.id_topic like (t1.id_topic || \"%\") and \n    topic.id_topic_parent > t1.id_topic_parent and \n    example.example is not null and \n    LENGTH(example.example) > 10 \n) [fieldList], example.example from topic t1 \nleft join example on \n  example.id_topic = t1.id_topic and \n  example.id_lang = " + langId + " \nleft join topic_lang on \n  topic_lang.id_topic = t1.id_topic and \n  topic_lang.id_lang = " + langId + " \n[leftJoinList]where " + where + " \norder by t1.topic_" + localCode + "\n";
        Cursor cursor = getDatabase().rawQuery(applyFields(sql, localCode), null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Topic topic = readTopic(cursor);
            // Only topics whose locked flag is set are kept. They get matchType 1 when the whole
            // input is in the title, 2 when it is in the tag-stripped example, and 3 otherwise,
            // and Collections.sort orders them afterwards.
            if (topic.locked) {
                topic.matchType = 3;
                if (topic.title.toLowerCase().contains(input.toLowerCase())) {
                    topic.matchType = 1;
                } else if (HtmlBuilder.stripTags(FileUtils.unwrapText(cursor.getString(18))).toLowerCase().contains(input.toLowerCase())) {
                    topic.matchType = 2;
                }
                topics.add(topic);
            }
        }
        cursor.close();
        Collections.sort(topics);
        return topics;
    }

    // Doubles double quotes so a search word cannot close the quoted LIKE pattern
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Reads the version from the parameter row with id 1, or returns 0.0 when that row is absent.
     */
    public double getVersion() {
        Cursor cursor = getDatabase().rawQuery("select version from parameter where   parameter.id = 1", null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0.0d;
        }
        cursor.moveToFirst();
        double result = cursor.getDouble(0);
        cursor.close();
        return result;
    }

    /**
     * Cached after the first read; is_ready is true for any non-zero value.
     */
    public List<Category> getLocales() {
        List<Category> list = this.locales;
        if (list != null) {
            return list;
        }
        this.locales = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("select local, language, is_ready from local ", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            this.locales.add(new Category(cursor.getString(0), cursor.getString(1), cursor.getInt(2) != 0));
        }
        cursor.close();
        return this.locales;
    }

    /**
     * Builds a breadcrumb by recursing through parent topics, shortening it from the left to fit a
     * length set by the screen.
     */
    public final String getTopicPath(int topicId, int langId, String locale) {
        String result;
        if (topicId == 1000) {
            return AppHelper.getString(R.string.favorites);
        }
        String sql = "select topic.id_topic_parent, topic.topic_" + locale + ", topic_lang.topic_" + locale + ", \n       topic.topic_en, topic_lang.topic_en \nfrom topic \nleft join topic_lang on \n  topic_lang.id_topic = topic.id_topic and \n  topic_lang.id_lang = " + langId + " \nwhere topic.id_topic = " + topicId;
        Cursor cursor = getDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        int maxCount = cursor.getCount();
        if (maxCount > 0) {
            result = readNames(cursor, 1)[0];
        } else {
            result = "";
        }
        // Limits: phone 25 portrait or 65 landscape, tablet 50 portrait or 97 landscape (65 * 1.5
        // truncated), each 5 less in compact mode.
        int maxLen = AppHelper.isLandscape() ? 65 : 25;
        if (AppHelper.isTablet()) {
            if (AppHelper.isLandscape()) {
                maxLen = (int) (maxLen * 1.5d);
            } else {
                maxLen *= 2;
            }
        }
        if (AppPrefs.isCompact()) {
            maxLen -= 5;
        }
        // Reads the parent id from the first row; a topic without a row has none. The path is
        // built by recursing up the parents, and each level trims its own part to the limit.
        int parentTopicId = maxCount > 0 ? cursor.getInt(0) : 0;
        String parentPath = "";
        if (parentTopicId > 0) {
            parentPath = getTopicPath(parentTopicId, langId, locale);
        }
        // Drop leading path parts until the whole path fits into maxLen
        while (parentPath.length() > 0) {
            // The 4 is the length of " -> ". With maxLen 25, parent "Basics -> Strings" and result
            // "Formatting", 17 + 10 + 4 = 31 is too long. Cutting after the first "->" leaves
            // "Strings", and 7 + 10 + 4 = 21 fits, giving "Strings -> Formatting".
            if (parentPath.length() + result.length() + 4 <= maxLen) {
                result = parentPath + " -> " + result;
                break;
            }
            int l = parentPath.indexOf("->");
            if (l > 0) {
                parentPath = parentPath.substring(l + 3);
            } else {
                // With no separator left, the parent part is dropped, and the topic's own name is
                // returned even if it alone exceeds maxLen.
                parentPath = "";
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Expects the getTopics and searchTopics layout. Column 8 counts only when the cursor has more
     * than eight columns, and otherwise the count is 0 and no parent names are read.
     */
    public final Topic readTopic(Cursor cursor) {
        int id = cursor.getInt(0);
        int parentId = cursor.getInt(1);
        boolean needPay = cursor.getInt(2) != 0;
        String[] names = readNames(cursor, 3);
        String internalName = names[0];
        String additionalName = names[1];
        int count = cursor.getColumnCount() > 8 ? cursor.getInt(8) : 0;
        int exampleFlag = cursor.getInt(7);
        ArrayList<String> parentNames = new ArrayList<>();
        if (cursor.getColumnCount() > 8) {
            // Columns 9 to 17 hold parent names from the closest parent outward. Reading stops at
            // the first null, so the list never has gaps and holds at most nine entries.
            for (int i = 9; i < 18; i++) {
                String nextParentName = cursor.getString(i);
                if (nextParentName == null) {
                    break;
                }
                parentNames.add(FileUtils.unwrapText(nextParentName));
            }
        }
        boolean hasExamples = exampleFlag > 0;
        return new Topic(id, parentId, internalName, additionalName, needPay, hasExamples, count, parentNames);
    }

    /**
     * Reads four names from startIndex: locale base name, locale translation, English base,
     * English translation. Translations win over base names, English falls back to "no name", and
     * an empty locale name takes the English one.
     */
    public final String[] readNames(Cursor cursor, int startIndex) {
        String internalName = cursor.getString(startIndex);
        String userName = cursor.getString(startIndex + 1);
        String enName = cursor.getString(startIndex + 2);
        String userEnName = cursor.getString(startIndex + 3);
        if (userName != null && userName.length() != 0) {
            internalName = userName;
        }
        if (userEnName == null || userEnName.length() == 0) {
            if (enName != null && enName.length() != 0) {
                userEnName = enName;
            } else {
                userEnName = "no name";
            }
        }
        if (internalName == null || internalName.length() == 0) {
            internalName = userEnName;
        }
        String internalName2 = FileUtils.unwrapText(internalName);
        // When AppHelper.enabled is false, the second entry is the English name, or "" if it
        // equals the first. Base name "Listen" with English "Lists" gives {"Listen", "Lists"}.
        if (!AppHelper.enabled) {
            String additionalName = FileUtils.unwrapText(userEnName);
            if (additionalName.equals(internalName2)) {
                additionalName = "";
            }
            return new String[]{internalName2, additionalName};
        }
        return new String[]{internalName2, ""};
    }

    // Fills the [fieldList] and [leftJoinList] placeholders with the chain of parent topics
    public final String applyFields(String sql, String lang) {
        String fields = "";
        String leftJoinList = "";
        // Joins upward: t2 is t1's parent, t3 is t2's parent, up to t10, aliased topic2 to
        // topic10. The nine columns land right after column 8, which is why readTopic reads 9 to
        // 17.
        for (int i = 2; i <= 10; i++) {
            fields = fields + ", t" + i + ".topic_" + lang + " topic" + i;
            leftJoinList = leftJoinList + "left join topic t" + i + " on \n  t" + i + ".id_topic = t" + (i - 1) + ".id_topic_parent \n";
        }
        return sql.replace("[fieldList]", fields).replace("[leftJoinList]", leftJoinList);
    }

    /**
     * Uppercase hex left-padded with zeros to six digits: 255 gives "FF", the loop runs for len 3
     * to 6, and the result is "0000FF". Values already six or more digits long are returned as is.
     */
    public final String toHex6(int value) {
        String code = Integer.toString(value, 16).toUpperCase();
        int len = code.length() + 1;
        while (len <= 6) {
            code = "0" + code;
            len++;
        }
        return code;
    }

    /**
     * Inverse of the shift used for favorites in getTopics: selectedLanguage - offset + 1.
     */
    public final int getLangId() {
        return (AppHelper.selectedLanguage - this.offset) + 1;
    }

    /**
     * The "-" category maps to "en", so query column names such as topic_en stay valid.
     */
    public final String getLocaleCode() {
        String locale = AppHelper.selectedCategory;
        if (locale == "-") {
            return "en";
        }
        return locale;
    }

    /**
     * If opening throws SQLiteException, it waits 500 ms and tries once more; a second failure
     * propagates to the caller.
     */
    public final SQLiteDatabase getDatabase() {
        if (this.database == null) {
            try {
                this.database = new DatabaseHelper(this.databaseName).getReadableDatabase();
            } catch (SQLiteException e) {
                try {
                    Thread.sleep(500L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.database = new DatabaseHelper(this.databaseName).getReadableDatabase();
            }
        }
        return this.database;
    }

    /**
     * True for the SQL and SqlEN modes, and also when AppHelper reports SQL as the sample type
     * whatever this repository's mode is.
     */
    public final boolean isSqlMode() {
        return this.mode == DisplayMode.SQL || this.mode == DisplayMode.SqlEN || AppHelper.getSampleType() == DisplayMode.SQL;
    }
}
