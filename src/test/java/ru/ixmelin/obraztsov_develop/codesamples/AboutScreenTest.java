/*
 * Drives the About screen, opened from MainActivity's info menu item, through its languages, info,
 * settings and in_app tabs. Settings chosen there are checked where they act: pickers run through
 * pick, and later launches are read through the WebView's page, the action bar, the start list or
 * the stored preferences. The zoom buttons are pressed with raw touch events and waits, since they
 * repeat on their own timer. The in-app tab and restore use the billing test store that each test
 * fills with setTestStore.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppTestBase;
import app.html.AppHelper;
import app.html.AppPrefs;
import app.sample.view.LangSelectFragment;
import app.sample.view.TopicListFragment;
import app.sample.view.model.Language;
import app.samples.db.DataManager;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class AboutScreenTest extends AppTestBase {

    /** Taps the menu's info item and starts the About screen it asks for. */
    private static ActivityController<AboutActivity> openAbout(MainActivity main) {
        // clickMenuItem runs the menu handler; the intent it starts is then checked and built into
        // a controller so tests can pause and resume About.
        shadowOf(main).clickMenuItem(R.id.menu_info);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        idle();
        return about;
    }

    private static AboutActivity tab(ActivityController<AboutActivity> about, String tag) {
        // Tabs are chosen by tag; languages is the one shown on opening.
        about.get().tabHost.setCurrentTabByTag(tag);
        idle();
        return about.get();
    }

    private static void touch(View view, int action) {
        // A bare event at the origin with zero times; the zoom and restore buttons act on down, up
        // and cancel themselves, not on a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static String page(MainActivity sample) {
        return shadowOf((WebView) sample.findViewById(R.id.html_web_view)).getLastLoadDataWithBaseURL().data;
    }

    private static MainActivity open(MainActivity list, String title) {
        click(row(list, title));
        return next(list, MainActivity.class);
    }

    private static String inAppText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static boolean homeAsUp(MainActivity list) {
        // The DISPLAY_HOME_AS_UP bit is set when the action bar shows an up arrow.
        return (list.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void infoTabShowsVersionsCountsAndMailLink() {
        AboutActivity about = tab(openAbout(launch()), "info");

        assertEquals("1.0", text(about, R.id.app_version_text_view));
        assertEquals("Kotlin: 1.0", text(about, R.id.db_version_text_view));
        // From the bundled database: 5 examples of which 4 are free, and 4 of 5 gives the 80%.
        assertEquals("Kotlin: 5;  free: 4;  80%", text(about, R.id.numbers_of_examples_text_view));

        click(about.findViewById(R.id.email_text_view));
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the mail intent, whose recipient list must be the single feedback
        // address.
        assertEquals(Arrays.asList("feedback@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void zoomBarAndHeldButtonsChangeTheZoom() throws Exception {
        AboutActivity about = tab(openAbout(launch()), "settings");
        assertEquals("Font size  12.00", text(about, R.id.font_size_label));

        ((SeekBar) about.findViewById(R.id.seek_bar_zoom)).setProgress(170);
        // Zoom is the progress plus 30: 170 gives 200, and the label shows 12 × 200 / 100 = 24.00
        // (12.00 at the starting zoom of 100).
        assertEquals(200, AppPrefs.getTextZoom());
        assertEquals("Font size  24.00", text(about, R.id.font_size_label));

        View plus = about.findViewById(R.id.plus_button);
        touch(plus, MotionEvent.ACTION_DOWN);
        // Holding the button repeats steps on a timer, so the test waits until the zoom has gone
        // past 202 rather than counting steps.
        waitFor(() -> AppPrefs.getTextZoom() >= 202);
        touch(plus, MotionEvent.ACTION_UP);
        // The first wait lets a step already due land; the zoom read then must not change across
        // the second wait, which shows the repeat stopped on release.
        Thread.sleep(600);
        idle();
        int zoom = AppPrefs.getTextZoom();
        Thread.sleep(600);
        idle();
        assertEquals("released: no more steps", zoom, AppPrefs.getTextZoom());
        // The label uses two decimals of 12 × zoom / 100, for example 202 gives 24.24.
        assertEquals(String.format("Font size  %.2f", zoom * 12 / 100.0), text(about, R.id.font_size_label));

        View minus = about.findViewById(R.id.minus_button);
        touch(minus, MotionEvent.ACTION_DOWN);
        waitFor(() -> AppPrefs.getTextZoom() < zoom);
        // a touch that the parent takes over ends as cancelled
        touch(minus, MotionEvent.ACTION_CANCEL);
        Thread.sleep(600);
        idle();
        int lower = AppPrefs.getTextZoom();
        Thread.sleep(600);
        idle();
        assertEquals("cancelled: no more steps", lower, AppPrefs.getTextZoom());
        assertTrue(lower < zoom);
        // The seek bar follows the buttons with the same offset: progress is zoom minus 30.
        assertEquals(lower - 30, ((SeekBar) about.findViewById(R.id.seek_bar_zoom)).getProgress());
    }

    /** Opens a picker from Settings, chooses the second entry and comes back. */
    private static void pick(ActivityController<AboutActivity> about, int button, Class<? extends PickerActivity> type, String choice) {
        click(about.get().findViewById(button));
        // About is paused before the picker starts, as under Android; its resume after the pick
        // relabels the buttons.
        about.pause();
        PickerActivity picker = next(about.get(), type);
        ListView list = picker.findViewById(R.id.picker_list);
        assertEquals(choice, list.getItemAtPosition(1));
        // performItemClick fires the list's click listener, which stores the second choice and
        // finishes the picker.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        about.resume();
        idle();
    }

    @Test
    public void chosenLocaleRelabelsSettingsAndTranslatesTheSamples() {
        ActivityController<AboutActivity> about = openAbout(launch());
        AboutActivity settings = tab(about, "settings");
        // The button shows the current choice followed by " >".
        assertEquals("English >", text(settings, R.id.select_local_button));

        pick(about, R.id.select_local_button, LocalsActivity.class, "Русский");

        // The preference keeps the category id "ru" while the button shows the name.
        assertEquals("ru", AppPrefs.getCategory());
        assertEquals("Русский >", text(settings, R.id.select_local_button));
        // A new launch shows Russian titles, and the Variables page carries the Russian
        // description.
        MainActivity sample = open(open(launch(), "Основы"), "Переменные");
        assertTrue(page(sample), page(sample).contains("Используйте"));
    }

    @Test
    public void chosenFontRelabelsSettingsAndSetsThePageFont() {
        ActivityController<AboutActivity> about = openAbout(launch());
        AboutActivity settings = tab(about, "settings");
        assertEquals("monospace >", text(settings, R.id.select_font_button));

        pick(about, R.id.select_font_button, FontsActivity.class, "serif");

        assertEquals("serif >", text(settings, R.id.select_font_button));
        MainActivity sample = open(open(launch(), "Basics"), "Variables");
        // The chosen font reaches the page as a font-family rule.
        assertTrue(page(sample), page(sample).contains("font-family: serif"));
    }

    @Test
    public void darkSwitchWithoutPurchaseAsksAndItsYesOpensInApp() {
        AboutActivity about = tab(openAbout(launch()), "settings");
        click(about.findViewById(R.id.dark_switch));

        AlertDialog dialog = dialog();
        assertEquals("The dark theme is in the full version. Buy it?", message(dialog));
        // Without a purchase the switch stays off and the theme is not stored; the dialog offers
        // the purchase.
        assertFalse(((Switch) about.findViewById(R.id.dark_switch)).isChecked());
        assertFalse(AppPrefs.isDarkTheme());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button moves About to the in_app tab.
        assertEquals("in_app", about.tabHost.getCurrentTabTag());
    }

    @Test
    public void backButtonSwitchShowsHomeAsUpInChildLists() throws Exception {
        MainActivity main = launch();
        // the root list is used twice: let its first reload finish before leaving it
        waitFor(() -> !((TopicListFragment) main.leftFragment).adapter.loading);
        assertFalse(homeAsUp(open(main, "Basics")));
        AboutActivity about = tab(openAbout(main), "settings");
        click(about.findViewById(R.id.back_button_switch));
        // The switch stores true under showBackBotton, after which child lists show the up arrow.
        assertTrue(AppPrefs.getPreferences().getBoolean("showBackBotton", false));

        assertTrue(homeAsUp(open(main, "Basics")));
    }

    @Test
    public void lastTopicSwitchStartsTheAppInTheLastList() {
        MainActivity main = launch();
        AboutActivity about = tab(openAbout(main), "settings");
        click(about.findViewById(R.id.last_id_topic_switch));
        // Turning the switch on records the root list, 0; opening Basics records its id, 1.
        assertEquals(0, AppPrefs.getLastTopicId());
        open(main, "Basics");
        assertEquals(1, AppPrefs.getLastTopicId());

        // Statics start again but the preference stays, so the next launch opens Basics directly.
        newProcess();
        MainActivity again = launch();
        assertEquals("Basics", again.getTitle().toString());
        assertEquals(Arrays.asList("Functions", "Variables"), rows(again));
    }

    @Test
    public void inAppTabListsTheFullVersionThenOfferedPlansAndRestoreReadsPurchases() throws Exception {
        String month = "ru.exampledev.code_samples_kotlin.full_version_subscription_1";
        // The store offers one monthly subscription; the list puts the full version first at
        // 2.99$, then the plan, with its P1M period shown as "/1 month" after the store's price.
        BillingClientImpl.setTestStore(true, Collections.singletonList(new SkuDetails("{\"productId\":\"" + month
                + "\",\"type\":\"subs\",\"price\":\"1,09 €\",\"subscriptionPeriod\":\"P1M\"}")),
                Collections.emptyList(), Collections.emptyList());
        AboutActivity about = tab(openAbout(launch()), "in_app");
        RecyclerView list = about.findViewById(R.id.in_app_recycler_view);
        assertEquals(2, list.getChildCount());
        assertEquals("Full version", inAppText(list, 0, R.id.in_app_title_text_view));
        assertEquals("2.99$", inAppText(list, 0, R.id.in_app_price_text_view));
        assertEquals("All samples of all languages for 1 month", inAppText(list, 1, R.id.in_app_detail_text_view));
        assertEquals("1,09 €/1 month", inAppText(list, 1, R.id.in_app_price_text_view));

        // The store now reports a purchase of the full version's id; restore reads it on touch up,
        // so the full version is still unpaid after the down event alone.
        BillingClientImpl.setTestStore(true, Collections.emptyList(), Collections.singletonList(new Purchase(
                "{\"productId\":\"" + AppHelper.getCatalog().fullVersion.id + "\",\"purchaseTime\":1}", "")),
                Collections.emptyList());
        View restore = about.findViewById(R.id.button_restore);
        touch(restore, MotionEvent.ACTION_DOWN);
        assertFalse(AppHelper.getCatalog().fullVersion.isPurchased());
        touch(restore, MotionEvent.ACTION_UP);
        idle();
        assertTrue(AppHelper.getCatalog().fullVersion.isPurchased());
    }

    @Test
    public void languagesTabTogglesWithinLimitsAndDragReorders() throws Exception {
        launch();
        // Launched first so DataManager holds the current database; Java, id 2, is added to its
        // languages before About builds its list.
        DataManager.getCurrent().languages.add(new Language(2, "Java", false, 10, 5, "", DataManager.getCurrent()));
        AboutActivity about = openAbout(launch()).get();
        assertEquals("languages", about.tabHost.getCurrentTabTag());
        RecyclerView list = about.findViewById(R.id.lang_select_recycler_view);
        assertEquals(2, list.getChildCount());
        assertEquals("Java [ under development ]",
                ((TextView) list.getChildAt(1).findViewById(R.id.checked_text)).getText().toString());

        click(list.getChildAt(0));
        // Unchecking the first language (id 9) leaves only 2; unchecking that last one is refused
        // with a toast, and checking 9 again gives [9, 2], the order of the list.
        assertEquals(Arrays.asList(2), AppPrefs.getOfflineLanguages());
        click(list.getChildAt(1));
        assertEquals("At least one language must be selected", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(2), AppPrefs.getOfflineLanguages());
        click(list.getChildAt(0));
        assertEquals(Arrays.asList(9, 2), AppPrefs.getOfflineLanguages());

        LangSelectFragment fragment = (LangSelectFragment) about.getSupportFragmentManager().findFragmentById(R.id.about_container);
        // ItemTouchHelper keeps its callback in the private field mCallback; reflection reaches it
        // so onMove can imitate dragging row 0 onto row 1.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(fragment.touchHelper);
        callback.onMove(list, list.getChildViewHolder(list.getChildAt(0)), list.getChildViewHolder(list.getChildAt(1)));
        idle();
        // The new order is stored as [2, 9], and getLanguages follows it with Java first.
        assertEquals(Arrays.asList(2, 9), AppPrefs.getOfflineLanguages());
        assertEquals("Java", AppPrefs.getLanguages().get(0).name);
    }
}
