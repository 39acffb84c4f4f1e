/*
 * Robolectric tests of the app's paid content: the trial counter for paid topics, the prompt to
 * buy, the in-app tab, the store's answers to a tap, purchases that unlock topics and the dark
 * theme, a purchase tied to one language, and the renewal date of a monthly subscription. Store
 * contents live in static fields of BillingClientImpl, and the trial counter and dates live in
 * AppPrefs, so tests set both before acting. The private helpers build billing objects from JSON,
 * fill the test store and reconnect, open lists, and read dialogs and WebView pages.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.AppTestBase;
import app.html.AppHelper;
import app.html.AppPrefs;
import app.html.ProductCatalog;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class BillingTest extends AppTestBase {

    /**
     * Product IDs the tests feed to the store: FULL is the one-time full version, which the later
     * tests show unlocking the catalog, and MONTH is the monthly subscription that ends up in
     * catalog.subscriptionOneMonth.
     */
    private static final String FULL = "ru.exampledev.code_samples_kotlin.full_version";
    private static final String MONTH = "ru.exampledev.code_samples_kotlin.full_version_subscription_1";

    /**
     * Builds a Purchase from only the fields these tests need, the product ID and the purchase
     * time in milliseconds, with an empty signature; the constructor can throw on bad JSON, hence
     * the throws clause.
     */
    private static Purchase purchase(String sku, long time) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseTime\":" + time + "}", "");
    }

    /**
     * The price is fixed, the type is "inapp" or "subs", and the period is an ISO 8601 duration
     * such as "P1M", left empty for one-time products.
     */
    private static SkuDetails details(String sku, String type, String period) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"3,49 €\",\"subscriptionPeriod\":\"" + period + "\"}");
    }

    /** The test store holds these purchases; the app reads them on its next connection. */
    private static void store(List<SkuDetails> details, List<Purchase> inApp, List<Purchase> subs) {
        BillingClientImpl.setTestStore(true, details, inApp, subs);
        // The reconnect runs through the synchronous test client, so purchases are already applied
        // when this method returns and callers can assert straight away.
        AppHelper.getCatalog().billingConnection.connect();
    }

    /**
     * Taps the titled row and returns the MainActivity that the tap starts, which is the next
     * level of the topic list.
     */
    private static MainActivity open(MainActivity list, String title) {
        click(row(list, title));
        return next(list, MainActivity.class);
    }

    /**
     * Robolectric's most recent dialog, cast to the AppCompat type the app shows.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Trial opens left for paid topics, read as 3 while the key is unset; the first test shows
     * that one opening brings it to 2.
     */
    private static int tries() {
        return AppPrefs.getPreferences().getInt("topicTryKey", 3);
    }

    /**
     * The HTML last handed to the sample WebView through loadDataWithBaseURL.
     */
    private static String page(MainActivity sample) {
        return shadowOf((WebView) sample.findViewById(R.id.html_web_view)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The idle() call lets the newly selected in_app tab lay out its list before callers read its
     * rows.
     */
    private static AboutActivity inApp(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_info);
        AboutActivity about = next(main, AboutActivity.class);
        about.tabHost.setCurrentTabByTag("in_app");
        idle();
        return about;
    }

    @Test
    public void paidTopicUsesTriesThenAsksToPayAndYesOpensInApp() {
        // A paid topic with tries left opens normally and uses one try.
        MainActivity basics = open(launch(), "Basics");
        MainActivity sample = open(basics, "Functions");
        assertTrue(page(sample), page(sample).contains("fun square"));
        assertEquals(2, tries());

        // With no tries left, the tap starts no activity and asks to buy instead.
        AppPrefs.getPreferences().edit().putInt("topicTryKey", 0).apply();
        click(row(basics, "Functions"));
        assertNull(shadowOf(basics).getNextStartedActivity());
        AlertDialog dialog = dialog();
        assertEquals("This topic is paid. Buy the full version?", message(dialog));
        // Answering yes opens About with the in_app tab selected.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("in_app", next(basics, AboutActivity.class).tabHost.getCurrentTabTag());
    }

    @Test
    public void productTapReachesTheStoreAndShowsItsAnswer() throws Exception {
        AboutActivity about = inApp(launch());
        RecyclerView list = about.findViewById(R.id.in_app_recycler_view);
        Switch toggle = list.getChildAt(0).findViewById(R.id.in_app_switch);

        // The store is made available only after the screen is built, so the first tap meets a
        // client that connected without it; that failure makes the app reconnect, which the third
        // assertion checks.
        BillingClientImpl.setTestStore(true, Collections.singletonList(details(FULL, "inapp", "")),
                Collections.emptyList(), Collections.emptyList());
        click(toggle);
        assertEquals("No internet connection. Please try again later.", message(dialog()));
        assertFalse(toggle.isChecked());
        assertTrue("reconnected", AppHelper.getCatalog().billingConnection.connected);

        // Now connected, the tap reaches the buy-intent task, which always answers
        // BILLING_UNAVAILABLE, so the app reports the product as unavailable and leaves the switch
        // off and the product unbought.
        click(toggle);
        assertEquals("Purchase is not available", message(dialog()));
        assertFalse(toggle.isChecked());
        assertFalse(AppHelper.getCatalog().fullVersion.isPurchased());
    }

    @Test
    public void purchaseOpensPaidTopicsAndTheDarkTheme() throws Exception {
        MainActivity main = launch();
        // Owning FULL unlocks the catalog, so setting the trial counter to 0 afterwards must not
        // block paid topics.
        store(Collections.emptyList(), Collections.singletonList(purchase(FULL, 1)), Collections.emptyList());
        assertTrue(AppHelper.getCatalog().isUnlocked());
        AppPrefs.getPreferences().edit().putInt("topicTryKey", 0).apply();

        MainActivity sample = open(open(main, "Basics"), "Functions");
        assertTrue(page(sample).contains("fun square"));

        shadowOf(main).clickMenuItem(R.id.menu_info);
        AboutActivity about = next(main, AboutActivity.class);
        // Turning on the dark theme finishes this About and starts a new one on the settings tab.
        click(about.findViewById(R.id.dark_switch));
        assertTrue(AppPrefs.isDarkTheme());
        assertTrue(about.isFinishing());
        assertEquals("settings", next(about, AboutActivity.class).tabHost.getCurrentTabTag());
    }

    @Test
    public void languagePurchaseOpensOnlyItsLanguage() throws Exception {
        MainActivity main = launch();
        // This product belongs to another language, so the Kotlin catalog stays locked and still
        // asks to buy.
        store(Collections.emptyList(), Collections.singletonList(purchase("ru.exampledev.code_samples.java_samples", 1)), Collections.emptyList());
        assertFalse(AppHelper.getCatalog().isUnlocked());
        AppPrefs.getPreferences().edit().putInt("topicTryKey", 0).apply();
        click(row(open(main, "Basics"), "Functions"));
        assertEquals("This topic is paid. Buy the full version?", message(dialog()));

        // After the selected language is changed to 2, the same purchase unlocks the catalog, so
        // the unlock check follows AppHelper.selectedLanguage.
        AppHelper.selectedLanguage = 2;
        assertTrue(AppHelper.getCatalog().isUnlocked());
    }

    @Test
    public void monthlySubscriptionRollsToTheNextRenewalAndIsStored() throws Exception {
        MainActivity main = launch();
        Calendar bought = Calendar.getInstance();
        // The purchase was made 50 days ago on a one-month plan. One month after it has already
        // passed, so the expected renewal is two months after the purchase: bought on 1 March
        // gives 1 May, not 1 April.
        bought.add(Calendar.DAY_OF_MONTH, -50);
        Calendar renewal = (Calendar) bought.clone();
        renewal.add(Calendar.MONTH, 1);
        renewal.add(Calendar.MONTH, 1);

        store(Collections.singletonList(details(MONTH, "subs", "P1M")), Collections.emptyList(),
                Collections.singletonList(purchase(MONTH, bought.getTimeInMillis())));

        ProductCatalog catalog = AppHelper.getCatalog();
        assertEquals(renewal.getTime(), catalog.subscriptionOneMonth.subscriptionDate);
        // The store key is given only the SKU's suffix here; saveDate below takes the same name
        // with its "subscriptionDate" prefix.
        assertEquals(renewal.getTime(), AppPrefs.getSubscriptionDate("full_version_subscription_1"));
        assertTrue(catalog.hasSubscription());
        // Row 1 of the in-app list is the monthly subscription, whose text gives the renewal date
        // in the default locale's short date format.
        TextView paidUntil = ((RecyclerView) inApp(main).findViewById(R.id.in_app_recycler_view)).getChildAt(1)
                .findViewById(R.id.in_app_subscription_text_view);
        assertTrue(shown(paidUntil));
        assertEquals("Paid until " + DateFormat.getDateInstance(DateFormat.SHORT).format(renewal.getTime()), paidUntil.getText().toString());

        // a later stored date is kept
        Date later = new Date(renewal.getTimeInMillis() + 86400000L * 40);
        AppPrefs.saveDate(later, "subscriptionDatefull_version_subscription_1");
        // Reconnecting works out the earlier renewal date again, and it must not overwrite the
        // later stored one.
        catalog.billingConnection.connect();
        assertEquals(later, AppPrefs.getSubscriptionDate("full_version_subscription_1"));
    }

    @Test
    public void adContainerIsHiddenInThePaidFlavour() {
        MainActivity main = launch();
        assertFalse(shown(main.findViewById(R.id.ad_fragment_container)));
    }
}
