/*
 * Checks the About screen's database update against stubs/update_server.py, a Python server
 * started as a child process by startServer and stopped after each test by stopServer. Its options
 * set what it serves: with --version 2.5 the database version becomes 2.5, and with --extra a
 * topic is added. Tests cover a newer, an equal and a missing server, a missing archive, an
 * unreadable version file, a cancelled download and the caching of an example image. Where the
 * order of background steps matters, AsyncTask's executor is replaced by a PausedExecutorService,
 * so held tasks run only at runAll, and idle then delivers their results on the main thread.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.AppTestBase;
import app.html.AppHelper;
import app.html.DisplayMode;
import app.samples.db.DataManager;
import app.ui.theme.FileUtils;
import ru.ixmelin.obraztsov_develop.codesamples.AboutActivity;
import ru.ixmelin.obraztsov_develop.codesamples.MainActivity;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class UpdateTest extends AppTestBase {

    /**
     * Null when the test starts no server; stopServer then has nothing to stop.
     */
    private Process server;

    /** Starts stubs/update_server.py on the port of the app's update_server_url. */
    private void startServer(String... args) throws Exception {
        // The port comes from the update_server_url resource, so the stub listens where the app
        // connects.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.update_server_url)).getPort();
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/update_server.py", "--port", "" + port));
        command.addAll(Arrays.asList(args));
        // Started in the project directory so the relative stub paths resolve; stderr is merged
        // into stdout, so an error printed at start becomes the line shown by the assertion.
        server = new ProcessBuilder(command).directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).start();
        // the server prints its first line once the port is bound
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("server did not start: " + line, line != null && line.startsWith("update server on"));
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            // destroy asks the process to end; if it has not ended within 5 seconds it is killed,
            // and the wait keeps the port from being still bound when the next test starts.
            server.destroy();
            if (!server.waitFor(5, TimeUnit.SECONDS)) {
                server.destroyForcibly().waitFor();
            }
        }
    }

    /**
     * Opens About from the menu, taps update and waits, at most waitFor's ten seconds, until the
     * first entry's config.downloading is false; unreadableVersionFileEndsTheCheck shows
     * onPostExecute clearing that flag.
     */
    private static AboutActivity tapUpdate(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_info);
        AboutActivity about = next(main, AboutActivity.class);
        click(about.findViewById(R.id.update_button));
        DataManager.DatabaseEntry entry = DataManager.getEntries().get(0);
        waitFor(() -> !entry.config.downloading);
        return about;
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String html(MainActivity sample) {
        return shadowOf((WebView) sample.findViewById(R.id.html_web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newerVersionOnServerReplacesTheDatabase() throws Exception {
        startServer("--version", "2.5", "--extra", "src/test/resources/update_extra.sql");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ru.ixmelin.obraztsov_develop.codesamples_kotlin", MainActivity.class.getName());
        // Built through a controller rather than launch, so the test can stop MainActivity while
        // About is open and bring it back later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity main = controller.get();
        idle();
        assertEquals(Arrays.asList("Basics", "Collections", "Hello, Kotlin"), rows(main));
        // Paused and stopped as when About covers it; restart and resume at the end of the test
        // make it show the list again.
        controller.pause().stop();

        AboutActivity about = tapUpdate(main);
        // The tab at index 2 holds the database version, which must end with the 2.5 the stub
        // served.
        click(about.tabHost.getTabWidget().getChildTabViewAt(2));
        assertTrue(text(about, R.id.db_version_text_view), text(about, R.id.db_version_text_view).endsWith(": 2.5"));

        controller.restart().resume();
        // The list reloads in the background after resume, so the test waits for the fourth row,
        // Classes, added by update_extra.sql.
        waitFor(() -> rows(main).size() == 4);
        assertEquals(Arrays.asList("Basics", "Classes", "Collections", "Hello, Kotlin"), rows(main));
    }

    @Test
    public void sameVersionOnServerSaysNoUpdate() throws Exception {
        startServer("--version", "1");
        MainActivity main = launch();
        tapUpdate(main);

        assertEquals(AppHelper.getString(R.string.no_update), dialogMessage());
        // 1.0 is the version of the bundled database, so nothing was replaced.
        assertEquals(1.0, DataManager.getCurrent().getVersion(), 0);
    }

    @Test
    public void noServerSaysInternetProblem() throws Exception {
        // No server is started, so the connection fails and the app reports an internet problem.
        MainActivity main = launch();
        tapUpdate(main);

        assertEquals(AppHelper.getString(R.string.internet_problem), dialogMessage());
        assertEquals(1.0, DataManager.getCurrent().getVersion(), 0);
    }

    @Test
    public void exampleImageIsCachedThenEmbedded() throws Exception {
        startServer();
        PausedExecutorService background = new PausedExecutorService();
        // Holding AsyncTasks lets the first page be read before the image download has run.
        ShadowPausedAsyncTask.overrideExecutor(background);
        byte[] png = Files.readAllBytes(new File("stubs/files/sample.png").toPath());

        MainActivity main = launch();
        click(row(main, "Collections"));
        MainActivity collections = next(main, MainActivity.class);
        click(row(collections, "Lists"));
        MainActivity first = next(collections, MainActivity.class);
        // On the first visit the page still points the image at the stub's URL.
        assertTrue(html(first), html(first).contains("src=\"http://localhost:8765/sample.png\""));
        // Runs the held download, then idle delivers its result; the cached file, at the path
        // FileUtils derives from the URL, must hold the same bytes.
        background.runAll();
        idle();
        File cached = new File(FileUtils.getCachedFilePath("http://localhost:8765/sample.png"));
        assertTrue(Arrays.equals(png, Files.readAllBytes(cached.toPath())));

        click(row(collections, "Lists"));
        MainActivity again = next(collections, MainActivity.class);
        // On the second visit the cached image is embedded as a data URI; Base64.DEFAULT adds line
        // breaks, so the page must carry the encoding with them.
        assertTrue(html(again), html(again).contains("src=\"data:image/jpg;base64," + Base64.encodeToString(png, Base64.DEFAULT) + "\""));
    }

    @Test
    public void unreadableVersionFileEndsTheCheck() {
        launch();
        // The task is built directly and onPostExecute is called on the main thread with the path
        // of a file that does not exist, so no network is used.
        DownloadTask task = new DownloadTask(false, true);
        task.settings = DataManager.getEntries().get(0).config;
        // Set as it would be during a check, so the assertion shows onPostExecute clearing it.
        task.settings.downloading = true;
        task.onPostExecute(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone/version.txt").getPath());

        assertFalse(task.settings.downloading);
        assertEquals(AppHelper.getString(R.string.internet_problem), dialogMessage());
    }

    @Test
    public void missingArchiveLeavesTheDatabase() throws Exception {
        startServer();
        MainActivity main = launch();
        // Points the Universal mode's update URL at an archive name the stub does not serve; the
        // update then reports an internet problem and keeps version 1.0.
        Config.updateUrls.put(DisplayMode.Universal, AppHelper.getString(R.string.update_server_url) + "missing.zip");
        tapUpdate(main);

        assertEquals(AppHelper.getString(R.string.internet_problem), dialogMessage());
        assertEquals(1.0, DataManager.getCurrent().getVersion(), 0);
    }

    @Test
    public void cancelledDownloadCanBeStartedAgain() throws Exception {
        startServer();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_info);
        AboutActivity about = next(main, AboutActivity.class);
        click(about.findViewById(R.id.update_button));
        background.runAll();
        idle();

        // The first runAll and idle leave the progress dialog open; cancelling it and running the
        // remaining held work must not change the database.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.cancel();
        idle();
        background.runAll();
        idle();
        assertEquals(1.0, DataManager.getCurrent().getVersion(), 0);

        click(about.findViewById(R.id.update_button));
        // Two rounds of runAll and idle: tasks started by main-thread callbacks during the first
        // idle run only in the second, after which the version is 2.0, served without --version.
        for (int i = 0; i < 2; i++) {
            background.runAll();
            idle();
        }
        assertEquals(2.0, DataManager.getCurrent().getVersion(), 0);
    }
}
