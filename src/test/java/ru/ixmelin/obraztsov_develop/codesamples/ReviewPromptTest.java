/*
 * Robolectric tests of the review prompt on a sample page: the yes path to the store's review
 * page, the no path to a feedback email, and the conditions that decide whether the first question
 * shows. Those conditions are static state shared across the tests, AppHelper.startDate and
 * ReviewFragment.startCount, plus the answer time and the reviewed flag in AppPrefs. Each check
 * opens "Hello, Kotlin" from a fresh launch and looks at review_first.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Date;

import org.junit.Test;

import app.AppTestBase;
import app.html.AppHelper;
import app.html.AppPrefs;
import app.sample.view.ReviewFragment;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class ReviewPromptTest extends AppTestBase {

    @Test
    public void likedAppLeadsToTheStoreReview() {
        inUseLongEnough();
        MainActivity sample = openSample();
        // With the conditions set, the first question shows on the sample page.
        assertTrue(shown(sample.findViewById(R.id.review_first)));

        click(sample.findViewById(R.id.review_first_yes));
        assertFalse(shown(sample.findViewById(R.id.review_first)));
        assertTrue(shown(sample.findViewById(R.id.review_send)));
        click(sample.findViewById(R.id.review_send_yes));
        Intent store = shadowOf(sample).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + sample.getPackageName(), store.getDataString());
        // After going to the store review, opening another sample no longer shows the prompt.
        assertFalse(prompted());
    }

    @Test
    public void dislikedAppLeadsToTheFeedbackEmail() {
        inUseLongEnough();
        MainActivity sample = openSample();
        // No hides the first question and offers to send feedback instead.
        click(sample.findViewById(R.id.review_first_no));
        assertFalse(shown(sample.findViewById(R.id.review_first)));
        assertTrue(shown(sample.findViewById(R.id.review_message)));

        click(sample.findViewById(R.id.review_message_yes));
        Intent chooser = shadowOf(sample).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose first recipient is the app's email string.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(sample.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void promptShowsOnlyWhenItsConditionsHold() {
        inUseLongEnough();
        // Only the count differs from inUseLongEnough: 3 keeps the prompt hidden, whereas 4 lets
        // the first test see it.
        ReviewFragment.startCount = 3;
        assertFalse("the fourth sample page", prompted());

        // Two minutes since the start is too short; the four minutes set next are enough.
        AppHelper.startDate = new Date(System.currentTimeMillis() - 2 * 60 * 1000);
        assertFalse("two minutes in use", prompted());

        AppHelper.startDate = new Date(System.currentTimeMillis() - 4 * 60 * 1000);
        // An answer saved 23 hours ago still blocks the prompt, and one saved 25 hours ago does
        // not, as the last check shows once the reviewed flag is cleared.
        AppPrefs.saveDate(new Date(System.currentTimeMillis() - 23 * 3600 * 1000), "reviweTimeKey");
        assertFalse("answered 23 hours ago", prompted());

        AppPrefs.saveDate(new Date(System.currentTimeMillis() - 25 * 3600 * 1000), "reviweTimeKey");
        // A true reviewed flag blocks the prompt even when the last answer is older than a day.
        AppPrefs.getPreferences().edit().putBoolean("isReviewOkKey", true).apply();
        assertFalse("reviewed", prompted());

        AppPrefs.getPreferences().edit().putBoolean("isReviewOkKey", false).apply();
        // With the flag cleared and the other conditions as set above, the prompt shows.
        assertTrue(prompted());
    }

    /** Four sample pages seen and more than three minutes since the start. */
    private static void inUseLongEnough() {
        AppHelper.startDate = new Date(System.currentTimeMillis() - 4 * 60 * 1000);
        // These are static fields, so the values stay for every sample the test opens after this.
        ReviewFragment.startCount = 4;
    }

    private static MainActivity openSample() {
        MainActivity main = launch();
        click(row(main, "Hello, Kotlin"));
        return next(main, MainActivity.class);
    }

    /**
     * Each call opens a fresh sample page and reports whether its first review question is
     * visible.
     */
    private static boolean prompted() {
        return shown(openSample().findViewById(R.id.review_first));
    }
}
