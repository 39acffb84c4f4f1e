/*
 * Keeps the static list of sample databases, each a DatabaseEntry holding its repository and
 * download state, and treats the first entry as the current one for languages, locales and paths.
 * initialize must run first: it builds a single entry from the app's sample type and sets the
 * archive URL. load opens each database and restores the last topic. update starts one
 * DownloadTask per entry that is not already downloading. reload closes each database and moves a
 * downloaded "update_" file over it.
 */
package app.samples.db;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import app.download.Config;
import app.download.DownloadTask;
import app.html.AppHelper;
import app.html.AppPrefs;
import app.html.DisplayMode;
import app.sample.view.model.Category;
import app.sample.view.model.Language;
import app.ui.theme.FileUtils;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * The sample databases of the app and the one being shown.
 */
public class DataManager {

    // topic ids waiting to be opened
    public static final Queue<Integer> pendingTopicIds = new ArrayDeque<>();
    /**
     * Null until initialize runs; every other method iterates over it or indexes it.
     */
    public static List<DatabaseEntry> entries;
    public static boolean loaded;

    public static class DatabaseEntry {
        public final DisplayMode mode;
        public final ExampleRepository repository;
        public final String label;
        // the part of the database's file name between "data" and ".sqlite"
        public final String name;
        /**
         * Download state for each entry; its downloading flag keeps update from starting a second
         * task for the same database.
         */
        public final Config config = new Config();

        public DatabaseEntry(DisplayMode mode, ExampleRepository repository, String label, String name) {
            this.mode = mode;
            this.repository = repository;
            this.label = label;
            this.name = name;
            config.displayMode = mode;
        }
    }

    public static void initialize() {
        if (entries != null) {
            // Only the first call builds the entries.
            return;
        }
        DisplayMode mode = AppHelper.getSampleType();
        ExampleRepository repository = new ExampleRepository(AppHelper.context.getApplicationContext(), "data.sqlite", mode, null);
        // the database numbers languages as AppHelper does
        repository.offset = 1;
        entries = new ArrayList<>();
        // The empty name makes the file name "data" + "" + ".sqlite", which matches the
        // repository's "data.sqlite".
        entries.add(new DatabaseEntry(mode, repository, mode.name(), ""));
        Config.updateUrls.put(DisplayMode.Universal, AppHelper.getString(R.string.update_server_url) + "data.zip");
    }

    /**
     * Opens the databases once, and goes to the last topic when that setting is on.
     */
    public static void load(boolean force) {
        if (loaded && !force) {
            return;
        }
        // Set before the databases are opened, so a repeat call without force returns at once.
        loaded = true;
        for (DatabaseEntry entry : entries) {
            entry.repository.getDatabase();
        }
        // The default of -1 for an unset id fails this test, so nothing is restored.
        if (AppPrefs.getLastTopicId() > 0) {
            getCurrent().parentId = AppPrefs.getLastTopicId();
        }
    }

    public static void loadCache() {
        for (DatabaseEntry entry : entries) {
            entry.repository.getLanguages();
            entry.repository.getLocales();
        }
    }

    /**
     * Puts downloaded databases in place of the old ones.
     */
    public static void reload() {
        for (DatabaseEntry entry : entries) {
            // Each database is closed and its caches cleared first, so the file can be swapped and
            // the languages and locales are read again from the new data.
            close(entry.repository, true);
            // getDataPath("", "") is the databases folder with a trailing "/", so for
            // "data.sqlite" this looks for "update_data.sqlite" beside it.
            File update = new File(getDataPath("", "") + "update_" + entry.repository.databaseName);
            if (update.exists()) {
                update.renameTo(new File(getDataPath("", ""), entry.repository.databaseName));
            }
        }
    }

    public static void close(ExampleRepository repository, boolean clearCache) {
        if (repository.database != null) {
            repository.database.close();
            repository.database = null;
        }
        if (clearCache) {
            repository.languages = null;
            repository.locales = null;
            repository.translations = null;
        }
    }

    /**
     * Asks the server for a newer version of each database; DownloadTask does the rest.
     */
    public static void update(boolean showErrors) {
        String url = AppHelper.getString(R.string.update_server_url) + "version.txt";
        for (DatabaseEntry entry : entries) {
            if (entry.config.downloading) {
                continue;
            }
            // Marked before the task starts, so a second update call skips this entry.
            entry.config.downloading = true;
            DownloadTask task = new DownloadTask(false, showErrors);
            task.dbName = entry.name;
            task.settings = entry.config;
            task.repository = entry.repository;
            task.execute(new String[]{url, FileUtils.getCachedFilePath(url)});
        }
    }

    // a folder beside the databases, ending with "/"
    public static String getDataPath(String folder, String name) {
        File databases = AppHelper.context.getDatabasePath(getCurrent().databaseName).getParentFile();
        // folder and name are joined without a separator: ("fonts/", "a") gives
        // ".../databases/fonts/a/".
        return new File(databases, folder + name).getPath() + "/";
    }

    public static List<DatabaseEntry> getEntries() {
        return entries;
    }

    public static ExampleRepository getCurrent() {
        // Always the first entry; because initialize builds one entry, it is the only one.
        return entries.get(0).repository;
    }

    public static List<Category> getCategories() {
        return getCurrent().getLocales();
    }

    public static List<Language> getLanguages() {
        return getCurrent().getLanguages();
    }
}
