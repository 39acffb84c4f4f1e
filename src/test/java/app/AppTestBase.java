/*
 * Base for Robolectric tests that start the app as a launcher would and drive it through its
 * views. newProcess sets the listed statics back to the values of a fresh process before each
 * test, and endBackgroundWork waits after each test until AsyncTasks are done. start, launch and
 * next build activities from intents and then idle the paused main looper; rows, row, click, text
 * and shown read and tap views. Work posted to the main looper runs only when idle is called, so
 * every helper that acts ends with idle, and waitFor alternates sleeping and idling while
 * AsyncTasks run on real threads.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClientImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.html.AppHelper;
import app.html.AppPrefs;
import app.sample.view.AdFragment;
import app.sample.view.HtmlSampleFragment;
import app.sample.view.ReviewFragment;
import app.samples.db.DataManager;
import ru.ixmelin.obraztsov_develop.codesamples.MainActivity;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * Runs the app in Robolectric as Android starts it; the app keeps its state in statics, which
 * a new process would start empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Also called in the middle of a test to imitate a restart of the app: the statics start again
     * while SharedPreferences written so far stay.
     */
    @Before
    public void newProcess() {
        AppHelper.context = null;
        AppHelper.selectedLanguage = -1;
        AppHelper.selectedCategory = "-";
        AppHelper.catalog = null;
        AppHelper.startDate = new Date();
        DataManager.entries = null;
        DataManager.loaded = false;
        DataManager.pendingTopicIds.clear();
        AppPrefs.viewedSamples.clear();
        AdFragment.interstitialAd = null;
        AdFragment.rewardedAd = null;
        AdFragment.adRequestCount = 0;
        AdFragment.rewardRequestCount = 0;
        AdFragment.pendingRunnable = null;
        AdFragment.pendingFlag = false;
        HtmlSampleFragment.resumeCounter = 0;
        ReviewFragment.startCount = 0;
        ReviewFragment.shownCount = 0;
        // The billing test store starts with its flag off and with empty lists; tests that need
        // offers or purchases call setTestStore again.
        BillingClientImpl.setTestStore(false, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
    }

    /** Lets the AsyncTasks still running end here, so that none posts into the next test. */
    @After
    public void endBackgroundWork() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Ended means no pool thread is running a task and nothing waits in the queue.
        Callable<Boolean> ended = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        // The pool must look ended both before and after idle: a main-thread callback run by idle
        // can start a new task, so one check alone could pass while work is just starting.
        waitFor(() -> {
            boolean endedBefore = ended.call();
            idle();
            return endedBefore && ended.call();
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; AsyncTasks run on real threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Limit of ten seconds; the condition is checked before any sleep, so one that already
        // holds returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The 20 ms pause gives background threads time to progress before idle runs what they
            // posted to the main thread.
            Thread.sleep(20);
            idle();
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible; idle
        // then runs what those steps posted, such as list loads.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static MainActivity launch() {
        // Sends the action, category and component a home-screen launcher would send.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ru.ixmelin.obraztsov_develop.codesamples_kotlin", MainActivity.class.getName());
        return start(MainActivity.class, intent);
    }

    /** Starts the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent out of the queue, so each started activity can
        // be followed once; it is null when nothing was started, and a different class also fails,
        // naming the intent found.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
        }
        return start(type, intent);
    }

    /** The titles of the topic rows shown in the left pane. */
    public static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.topic_recycler_view);
        List<String> titles = new ArrayList<>();
        // Only the children currently laid out are read, so rows scrolled out of view are not
        // included.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.topic_title_text_view)).getText().toString());
        }
        return titles;
    }

    public static View row(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.topic_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.topic_title_text_view)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(activity));
    }

    public static void click(View view) {
        // performClick runs the listeners at once; idle then runs what they posted.
        view.performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(View view) {
        // Walks up the parents while they are Views, so the walk stops at the view root; the view
        // counts as shown only if it and each ancestor on the way are VISIBLE.
        for (View v = view; v != null; v = v.getParent() instanceof ViewGroup ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
