/*
 * Robolectric tests of the sample page: its discussion and Playground links, the limit on opened
 * Playground links, the side-by-side layout on a wide screen and after recreation, favourites,
 * sharing the code, the limit on free copies, and the new-line setting. The helpers launch the
 * root list through an ActivityController, so tests can pause, resume and recreate it. They read
 * the HTML last loaded into the WebView, pass a URL to the page's WebViewClient as if it had been
 * tapped, and answer the latest dialog with yes after checking its question.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppTestBase;
import app.html.AppPrefs;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class SamplePageTest extends AppTestBase {

    @Test
    public void samplePageShowsItsDiscussionOrPlaygroundLink() {
        MainActivity collections = list("Collections");
        click(row(collections, "Maps"));
        String maps = html(next(collections, MainActivity.class));
        assertTrue(maps, maps.contains("href=\"https://discuss.kotlinlang.org/\">this page</a>"));

        // Tapping the same Collections list again starts a new sample activity, which is read
        // through next().
        click(row(collections, "Lists"));
        String lists = html(next(collections, MainActivity.class));
        assertTrue(lists, lists.contains("href=\"https://play.kotlinlang.org/\">Playground</a>"));
        assertFalse(lists, lists.contains("this page"));
    }

    @Test
    public void afterTenOpenedLinksThePlaygroundAsksForTheFullVersion() {
        MainActivity collections = list("Collections");
        click(row(collections, "Lists"));
        MainActivity lists = next(collections, MainActivity.class);
        // Each of the ten taps starts an activity for the same Playground URL.
        for (int i = 0; i < 10; i++) {
            tapLink(lists, "https://play.kotlinlang.org/");
            assertEquals("https://play.kotlinlang.org/", shadowOf(lists).getNextStartedActivity().getDataString());
        }

        // A Lists page opened after ten taps shows a Full version link in place of Playground, and
        // tapping that link opens About.
        click(row(collections, "Lists"));
        lists = next(collections, MainActivity.class);
        assertFalse(html(lists), html(lists).contains("Playground</a>"));
        assertTrue(html(lists), html(lists).contains("href=\"http://full_v.com\">Full version</a>"));
        tapLink(lists, "http://full_v.com");
        next(lists, AboutActivity.class);
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void wideScreenShowsTheSampleBesideTheList() {
        MainActivity main = launch();
        click(row(main, "Hello, Kotlin"));

        // On a wide screen the tap starts no activity, and the sample loads into this activity's
        // WebView.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(html(main), html(main).contains("println(\"Hello, Kotlin!\")"));
        View list = main.findViewById(R.id.left_fragment_container);
        // The hide button toggles the list pane between GONE and VISIBLE.
        click(main.findViewById(R.id.hide_button));
        assertEquals(View.GONE, list.getVisibility());
        click(main.findViewById(R.id.hide_button));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void wideScreenKeepsTheShownSampleWhenRecreated() {
        ActivityController<MainActivity> root = root();
        click(row(root.get(), "Hello, Kotlin"));

        // as a rotation does
        root.recreate();
        idle();
        // The new-line toggle renders the page again in the recreated activity, so the HTML read
        // next shows which sample the recreated activity kept.
        click(root.get().findViewById(R.id.new_line_button));
        assertTrue(html(root.get()), html(root.get()).contains("println(\"Hello, Kotlin!\")"));
    }

    @Test
    public void starAddsTheSampleToFavourites() throws Exception {
        ActivityController<MainActivity> root = root();
        final MainActivity main = root.get();
        click(row(main, "Collections"));
        // The root is paused as it would be under the next activity, so that back() can resume it,
        // which is when the changed favourites appear.
        root.pause();
        MainActivity collections = next(main, MainActivity.class);
        click(row(collections, "Maps"));
        MainActivity maps = next(collections, MainActivity.class);
        click(maps.findViewById(R.id.best_button));

        back(root, maps, collections);
        waitFor(() -> rows(main).contains("Favorites"));
        // Favorites is listed before the topics and counts one sample.
        assertEquals(Arrays.asList("Favorites", "Basics", "Collections", "Hello, Kotlin"), rows(main));
        assertEquals("1", ((TextView) row(main, "Favorites").findViewById(R.id.topic_count)).getText().toString());
        click(row(main, "Favorites"));
        root.pause();
        MainActivity favourites = next(main, MainActivity.class);
        assertEquals("Favorites", favourites.getTitle().toString());
        assertEquals(Arrays.asList("Maps"), rows(favourites));

        click(row(favourites, "Maps"));
        maps = next(favourites, MainActivity.class);
        // Starring again removes Maps, and with no favourites left the Favorites row goes away.
        click(maps.findViewById(R.id.best_button));
        back(root, maps, favourites);
        waitFor(() -> !rows(main).contains("Favorites"));
    }

    @Test
    public void sendSharesThePlainText() {
        MainActivity sample = sample("Basics", "Variables");
        click(sample.findViewById(R.id.send_button));

        Intent chooser = shadowOf(sample).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the code itself, lines joined with \n and with no HTML.
        assertEquals("val name = \"Kotlin\"\nvar count = 1\ncount += 1\nprintln(\"$name $count\")", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendAfterEightFreeCopiesLeadsToThePurchases() {
        MainActivity sample = sample("Basics", "Variables");
        // Eight sends each reach the chooser. The ninth starts nothing and shows two questions in
        // turn, and yes to both opens About on the in_app tab.
        for (int i = 0; i < 8; i++) {
            click(sample.findViewById(R.id.send_button));
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(sample).getNextStartedActivity().getAction());
        }
        click(sample.findViewById(R.id.send_button));
        assertNull(shadowOf(sample).getNextStartedActivity());

        answerYes(sample.getString(R.string.code_copy_sent_question));
        answerYes(sample.getString(R.string.code_copy_requirement));
        AboutActivity about = next(sample, AboutActivity.class);
        assertEquals("in_app", about.tabHost.getCurrentTabTag());
    }

    @Test
    public void newLineButtonTogglesTheSettingAndRendersAgain() {
        MainActivity main = launch();
        click(row(main, "Hello, Kotlin"));
        MainActivity sample = next(main, MainActivity.class);
        // Kept so the page can be compared after the setting is toggled twice: turning it off must
        // render the same HTML as before.
        String before = html(sample);

        click(sample.findViewById(R.id.new_line_button));
        assertTrue(AppPrefs.getPreferences().getBoolean("newLineKey", false));
        assertEquals(sample.getString(R.string.new_line_activated), ShadowToast.getTextOfLatestToast());
        // With the setting on, indentation is written as non-breaking space entities, four of them
        // before println.
        assertTrue(html(sample), html(sample).contains("&nbsp;&nbsp;&nbsp;&nbsp;println("));

        click(sample.findViewById(R.id.new_line_button));
        assertEquals(sample.getString(R.string.new_line_deactivated), ShadowToast.getTextOfLatestToast());
        assertEquals(before, html(sample));
    }

    /**
     * A launcher intent like the home screen's. setup() takes the activity through create, start
     * and resume, and the returned controller lets tests pause, resume or recreate it.
     */
    private static ActivityController<MainActivity> root() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** Back keys down to the root list, which resumes. */
    private static void back(ActivityController<MainActivity> root, Activity... above) {
        // Finishing each activity above the root stands in for pressing back. The root is then
        // resumed, and idle() runs the work its resume posted.
        for (Activity activity : above) {
            activity.finish();
        }
        root.resume();
        idle();
    }

    private static MainActivity list(String topic) {
        MainActivity main = launch();
        click(row(main, topic));
        return next(main, MainActivity.class);
    }

    private static MainActivity sample(String topic, String title) {
        MainActivity list = list(topic);
        click(row(list, title));
        return next(list, MainActivity.class);
    }

    private static String html(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.html_web_view)).getLastLoadDataWithBaseURL().data;
    }

    private static void tapLink(Activity activity, String url) {
        // Calls the page's WebViewClient as the WebView would for a tapped link, so the app's URL
        // handling runs without loading a page.
        WebView web = activity.findViewById(R.id.html_web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static void answerYes(String question) {
        // The question is checked before pressing yes, so an unexpected dialog fails here rather
        // than a later step; idle() runs what the answer posts.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
