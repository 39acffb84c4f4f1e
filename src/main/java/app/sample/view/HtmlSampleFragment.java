/*
 * Shows the current code sample from DataManager as an HTML page in a WebView, with buttons to
 * share it, toggle the "new line" preference, mark the topic as a favourite and hide it.
 * onCreateView wires the touch, link, long-press and button listeners, then calls refreshUi.
 * refreshUi sets the icons and visibility, decrements several counters in shared preferences,
 * loads the page built by buildHtml and marks the topic as viewed. onResume and the
 * SampleUpdatable refresh call reuse refreshUi. The topic id is always read from DataManager's
 * current entry; only saved instance state keeps a copy, which is written back when the fragment
 * is recreated.
 */
package app.sample.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashSet;
import java.util.Set;

import app.samples.db.DataManager;
import app.sample.view.model.Language;
import app.html.AppHelper;
import app.html.AppPrefs;
import app.html.HtmlBuilder;
import app.sample.util.StringUtils;
import app.ui.theme.FileUtils;
import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class HtmlSampleFragment extends Fragment implements SampleUpdatable {

    public WebView webView;
    public ImageButton sendButton;
    public ImageButton newLineButton;
    public ImageButton bestButton;

    /**
     * Copied from the NEED_PAY argument; when true, every third resume asks the catalog to show
     * its question.
     */
    public boolean needPayment;
    public ImageButton hideButton;
    /**
     * Category in effect at the last render; onResume compares it case-insensitively with the
     * stored category to decide whether to redraw.
     */
    public String lastCategory;
    /**
     * Finger distance at which the last zoom step was applied; -1 means there is no baseline yet,
     * and every pointer-up resets it so each pinch starts fresh.
     */
    public double lastPinchDistance = -1.0;

    /**
     * Static, so every instance shares it and it survives recreation of the fragment; onResume
     * cycles it through 0, 1 and 2.
     */
    public static int resumeCounter = 0;

    /**
     * Implemented by the hosting activity to enable and handle hiding; if the activity does not
     * implement it, the hide button stays gone and clicks do nothing.
     */
    public interface HideHost {

        boolean isHideEnabled();
        void onHide();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Puts the saved topic id back into DataManager before refreshUi reads it, so a recreated
        // screen shows the same topic.
        if (savedInstanceState != null) {
            DataManager.getCurrent().topicId = savedInstanceState.getInt("HTML_CODE");
        }
        getArguments().getBoolean("IS_TABLET");
        needPayment = getArguments().getBoolean("NEED_PAY");
        lastCategory = AppPrefs.getCategory();

        View view = inflater.inflate(R.layout.fragment_html, container, false);

        webView = view.findViewById(R.id.html_web_view);

        if (AppPrefs.isDarkTheme()) {
            view.setBackgroundColor(getResources().getColor(R.color.colorTextBackgroundDark));
            webView.setBackgroundColor(getResources().getColor(R.color.colorTextBackgroundDark));
        }

        // Adds a ReviewFragment only when the review container is empty, so recreating this view
        // does not stack duplicates; any exception is swallowed and the sample still shows.
        try {
            FragmentManager reviewFragmentManager = getActivity().getSupportFragmentManager();
            if (reviewFragmentManager.findFragmentById(R.id.review_container) == null) {
                final ReviewFragment reviewFragment = new ReviewFragment();

                FragmentTransaction fragmentTransaction = reviewFragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.review_container, reviewFragment);
                fragmentTransaction.commit();
            }
        } catch (Exception ex) {}


        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Двумя пальцами меняем масштаб текста, свайпом вправо закрываем экран
        webView.setOnTouchListener(
                new View.OnTouchListener() {
                    public float startX, currentX;
                    public boolean onTouch(View view, MotionEvent event) {
                        // Two pointers drive pinch zoom of the text size; a single pointer is
                        // tracked from down to up to detect a rightward swipe.
                        int touchCount = event.getPointerCount();
                        if (touchCount == 2) {
                            int action = event.getAction();
                            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                                double dx = Math.pow(event.getX(0) - event.getX(1), 2);
                                double dy = Math.pow(event.getY(0) - event.getY(1), 2);
                                double distanceNow = Math.sqrt(dy + dx);
                                // The first move of a pinch only records the baseline distance and
                                // leaves the event unconsumed.
                                if (lastPinchDistance == -1 || lastPinchDistance == 0) {
                                    lastPinchDistance = distanceNow;
                                    return false;
                                }
                                else if (lastPinchDistance == 0) {
                                    return false;
                                }
                                // Example: with a 200 px baseline and 220 px now, the ratio is
                                // 110, past the 5 percent threshold, so a zoom of 100 becomes 110
                                // and the baseline moves to 220; a move to 205 px gives about
                                // 102.5 and is ignored.
                                double ratio = distanceNow / lastPinchDistance * 100;
                                if (Math.abs(ratio - 100) >= 5) {
                                    int oldZoom = AppPrefs.getTextZoom();
                                    double newZoom = oldZoom * ratio / 100;
                                    int newZoomInt = (int)Math.round(newZoom);
                                    // If rounding leaves the zoom unchanged, the baseline is kept,
                                    // so small movements add up until they change the rounded
                                    // value.
                                    if (oldZoom != newZoomInt) {
                                        webView.getSettings().setTextZoom(newZoomInt);
                                        AppPrefs.setTextZoom(newZoomInt);
                                        lastPinchDistance = distanceNow;
                                        return true;
                                    }
                                }
                            }
                        }
                        else if (touchCount == 1) {
                            int action = event.getAction();
                            if (action == MotionEvent.ACTION_DOWN) {
                                startX = event.getX();
                            }
                            else if (action == MotionEvent.ACTION_UP) {
                                currentX = event.getX();
                                // Finishes the activity when the finger ends more than 450 pixels
                                // to the right of where it went down, but only if the current
                                // entry has a positive parentId.
                                if (currentX - startX > 450.0F && DataManager.getCurrent().parentId > 0) {
                                    getActivity().finish();
                                    return true;
                                }
                            }
                        }

                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            lastPinchDistance = -1;
                        }
                        return false;
                    }
                }
        );

        webView.setWebViewClient(
            new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null) {
                        if (url.contains(AppHelper.serverUrl)) {
                            Intent intent = AboutActivity.createIntent(AppHelper.context);
                            AppHelper.context.startActivity(intent);

                        } else if (url.startsWith("http://") || url.startsWith("https://")) {

                            // внешняя ссылка - открываем в браузере
                            if ((url.contains("dropbox") ||
                                 url.contains("code-samples")) == false) {
                                // For links containing neither "dropbox" nor "code-samples", the
                                // playTryKey preference (default 10) is lowered by one on each
                                // click before the browser opens.
                                SharedPreferences sp = AppPrefs.getPreferences();
                                int playTryKey = sp.getInt("playTryKey", 10);
                                StringUtils.saveInt("playTryKey", --playTryKey);
                            }

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getActivity().startActivity(browserIntent);

                        }
                    }

                    return true;
                }

            }
        );

        webView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true consumes the long press and blocks the WebView's own
                        // handling, so the default behaviour goes ahead only when
                        // consumeCopyCredit returns true.
                        return !FileUtils.consumeCopyCredit(AppHelper.getString(R.string.code_copy_sent_question));
                    }
                }
        );

        int zoom = AppPrefs.getTextZoom();
        webView.getSettings().setTextZoom(zoom);

        sendButton = view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the page built without command buttons, stripped to plain text, only
                    // if consumeCopyCredit returns true; if no app can take the share, a toast is
                    // shown.
                    String title = (String)getActivity().getTitle();
                    String html = buildHtml(false);
                    String plainText = HtmlBuilder.stripTags(html);
                    Context context = getActivity();

                    if (FileUtils.consumeCopyCredit(AppHelper.getString(R.string.code_copy_sent_question))) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, plainText);

                        try {
                            context.startActivity(Intent.createChooser(shareIntent, "Share sample..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, "Failed to share sample.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        );
        hideButton = view.findViewById(R.id.hide_button);
        hideButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() instanceof HideHost) {
                            ((HideHost) getActivity()).onHide();
                        }
                    }
                }
        );
        // Initial state only; refreshUi recalculates the visibility on every render.
        if (!isHideButtonVisible()) {
            hideButton.setVisibility(View.GONE);
        }
        newLineButton = view.findViewById(R.id.new_line_button);
        newLineButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences sp = AppPrefs.getPreferences();
                        // Flips the stored newLineKey flag (default false), then re-renders the
                        // page and shows a toast naming the new state.
                        boolean newLine = !sp.getBoolean("newLineKey", false);
                        SharedPreferences.Editor spe = AppPrefs.getPreferences().edit();
                        spe.putBoolean("newLineKey", newLine);
                        spe.apply();

                        // отображаем код
                        refreshUi();

                        // Информируем об изменении поведения "New Line"
                        String txt = newLine ? AppHelper.getString(R.string.new_line_activated) :
                                               AppHelper.getString(R.string.new_line_deactivated);
                        Toast.makeText(getActivity(), txt, Toast.LENGTH_LONG).show();
                    }
                }
        );
        bestButton = view.findViewById(R.id.best_button);
        bestButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Favourites are stored per language as a string set of topic ids under
                        // "bestList" plus the language id; icon 1 marks a favourite and icon 2
                        // does not.
                        String topicCode = "" + DataManager.getCurrent().topicId;
                        final int selectedLanguage = AppHelper.selectedLanguage;
                        Set<String> bestSet = AppPrefs.getTopicIds(selectedLanguage);
                        if (bestSet.contains(topicCode)) {
                            bestButton.setImageResource(R.drawable.best_icon_2);
                            bestSet.remove(topicCode);
                        }
                        else {
                            bestButton.setImageResource(R.drawable.best_icon_1);

                            bestSet.add(topicCode);
                        }
                        SharedPreferences sp = AppPrefs.getPreferences();
                        SharedPreferences.Editor spe = sp.edit();
                        // Writes a new HashSet copy, so the stored value is a separate set object
                        // from the one changed above.
                        spe.putStringSet("bestList" + selectedLanguage, new HashSet<>(bestSet));
                        spe.apply();
                    }
                }
        );
        refreshUi();

        webView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String newCategory = AppPrefs.getCategory();
        // Redraws only when the category has changed since the last render, ignoring case.
        if (!lastCategory.toLowerCase().equals(newCategory.toLowerCase())) {
            refreshUi();
            lastCategory = newCategory;
        }
        // Zoom is reapplied on every resume, so a zoom change saved elsewhere takes effect here.
        int zoom = AppPrefs.getTextZoom();
        webView.getSettings().setTextZoom(zoom);

        if (needPayment) {
            // Example: the first two resumes leave the counter at 1 and 2; the third wraps it to 0
            // and shows the question.
            resumeCounter++;
            resumeCounter %= 3;
            if (resumeCounter == 0) {
                AppHelper.getCatalog().showQuestion(AppHelper.selectedLanguage);
            }
        }
    }

    /**
     * Runs on every render, including the new-line toggle and external refresh calls, so each call
     * also lowers the counters below and may record the topic as viewed.
     */
    public final void refreshUi() {
        String topicCode = "" + DataManager.getCurrent().topicId;
        if (AppPrefs.getTopicIds(AppHelper.selectedLanguage).contains(topicCode)) {
            bestButton.setImageResource(R.drawable.best_icon_1);
        }
        else {
            bestButton.setImageResource(R.drawable.best_icon_2);
        }
        // A topic id of zero or less hides the actions. The hide button uses GONE, while the
        // others use INVISIBLE and keep their layout space.
        boolean isVisible = (isHideButtonVisible() && DataManager.getCurrent().topicId > 0);
        hideButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        newLineButton.setVisibility(DataManager.getCurrent().topicId > 0 ? View.VISIBLE : View.INVISIBLE);
        sendButton.setVisibility(DataManager.getCurrent().topicId > 0 ? View.VISIBLE : View.INVISIBLE);
        bestButton.setVisibility(DataManager.getCurrent().topicId > 0 ? View.VISIBLE : View.INVISIBLE);

        final int selectedLanguage = AppHelper.selectedLanguage;
        for(Language language : DataManager.getLanguages()) {
            if (language.id == selectedLanguage) {
                // For the selected language, if it is ready or has more than 170 samples, the
                // "lang_" plus id preference (default 3) is decremented on each render.
                boolean show = language.ready || language.samplesCount > 170;
                if (show) {
                    String langKey = "lang_" + selectedLanguage;
                    StringUtils.saveInt(langKey,
                            AppPrefs.getPreferences().getInt(langKey, 3) - 1);
                }
            }
        }

        // отнимает счетчик на следующий запуск АД
        int sc = AppPrefs.getPreferences().getInt("adPayCount", 0);
        SharedPreferences sp = AppPrefs.getPreferences();
        SharedPreferences.Editor spe = sp.edit();
        // adPayCount starts at 0 and drops by one on every render with no lower bound, so it can
        // go negative.
        spe.putInt("adPayCount", sc - 1);
        spe.apply();

        String html = buildHtml(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The android_asset base URL lets relative references in the page resolve to files bundled
        // with the app.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html; charset=utf-8", "utf-8", null);

        int topicId = DataManager.getCurrent().topicId;
        if (!AppPrefs.isViewed(topicId)) {
            // The stored value is whatever getViewedPrefix returns with this id and a semicolon
            // appended; for example, a prefix of "3;7;" and topic 12 give "3;7;12;". The in-memory
            // map and the preferences are updated together.
            String value = AppPrefs.getViewedPrefix() + topicId + ";";

            AppPrefs.viewedSamples.remove(selectedLanguage);
            AppPrefs.viewedSamples.put(selectedLanguage, value);
            SharedPreferences.Editor editor = AppPrefs.getPreferences().edit();
            editor.putString("viewedSamples" + selectedLanguage, value);
            editor.apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saves the topic id under HTML_CODE; onCreateView reads it back when savedInstanceState
        // is present.
        state.putInt("HTML_CODE", DataManager.getCurrent().topicId);
    }

    /**
     * Wraps the sample's HTML in a page that declares UTF-8. The flag is passed to getExample:
     * refreshUi asks for command buttons, while sharing does not.
     */
    public final String buildHtml(boolean needCommandButtons) {

        String html = DataManager.getCurrent().getExample(needCommandButtons);
        html = "<html><head>\n" +
                        "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n" +
                        "</head><body>" +
                html +
                "</body></html>";
        return html;
    }

    public final boolean isHideButtonVisible() {
        // Requires all three: the host implements HideHost, the host allows hiding, and a positive
        // topic id is current.
        return getActivity() instanceof HideHost && ((HideHost)getActivity()).isHideEnabled() &&
                DataManager.getCurrent().topicId > 0;
    }

    @Override
    public void refresh() {
        refreshUi();
    }

    @Override
    public int getTopicId() {
        // Answers with the parent id of the current DataManager entry.
        return DataManager.getCurrent().parentId;
    }

    @Override
    public void onQueryChanged(String query) {

    }
}
