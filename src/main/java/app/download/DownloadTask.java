/*
 * Downloads a file over HTTP on a background thread, then acts on the UI thread according to how
 * the saved path ends. A downloaded "version.txt" is parsed as a number and compared with the
 * repository's version. If the server's is higher, a second task with the same dbName, settings
 * and repository fetches the zip archive. The archive is unzipped with an "update_" prefix, its
 * data.sqlite is copied to a per-database update_ name, and DataManager is reloaded. The optional
 * dialog is shown in onPreExecute, fed percentages in onProgressUpdate and dismissed in
 * onPostExecute. Callers set dbName, settings and repository before execute and pass a String
 * array holding the URL and then the destination path.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import app.html.AppHelper;
import app.html.DisplayMode;
import app.samples.db.DataManager;
import app.samples.db.ExampleRepository;
import app.ui.theme.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.ixmelin.obraztsov_develop.codesamples.MainActivity;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class DownloadTask extends AsyncTask {

    /**
     * When false, onPreExecute never shows the dialog and onProgressUpdate ignores progress.
     */
    public final boolean showProgress;
    /**
     * Gates the error and no-update dialogs in onPostExecute, and is handed on to the follow-up
     * archive task.
     */
    public final boolean showErrors;
    /**
     * Spliced into the archive name and the data paths, so it must be set before execute when an
     * archive or version file is fetched.
     */
    public String dbName;
    public Config settings;
    public ProgressDialog progressDialog;
    public ExampleRepository repository;
    /**
     * Set only after show() succeeds, so dismiss and progress updates are skipped if showing
     * failed or was never requested.
     */
    public boolean dialogShowing = false;
    /**
     * Set when the version check starts a follow-up download; resetState clears it again.
     */
    public boolean updateFound;

    public DownloadTask(boolean showProgress, boolean showErrors) {

        this.showProgress = showProgress;
        this.showErrors = showErrors;

        // The dialog is built for every task, even with showProgress false; only onPreExecute
        // shows it.
        progressDialog = new ProgressDialog(AppHelper.context);
        progressDialog.setMessage(AppHelper.context.getString(R.string.db_download));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);

        // Canceling the dialog interrupts the task; doInBackground stops at its next isCancelled
        // check, and AsyncTask then calls onCancelled instead of onPostExecute.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
    }

    /**
     * For example, dbName "_en" gives "data_en.zip"; onPostExecute matches the end of the
     * downloaded path against this name to recognise the archive.
     */
    public final String getArchiveName() {
        return "data" + dbName + ".zip";
    }


    @Override
    public Object doInBackground(Object[] sUrl) {

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            // Element 0 is the URL and element 1 the destination file; a malformed URL or a wrong
            // argument type throws, and the catch turns that into a null result.
            URL url = new URL(((String[]) sUrl)[0]);
            String destPath = ((String[]) sUrl)[1];
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A null result sends onPostExecute down its failure branch.
                return null; // server returned error, so no zip downloaded
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            File destFile = new File(destPath);
            // Creates the destination's parent directories before opening the output stream; if
            // that fails, the stream constructor throws and the catch returns null.
            File destDir = new File(destFile.getParent());
            destDir.mkdirs();
            output = new FileOutputStream(destFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    // The input is closed here and null returned; the finally block still closes
                    // the output and disconnects.
                    input.close();
                    return null;
                }
                // The percentage is computed in long before the cast, so large files cannot
                // overflow; 2048 of 8192 bytes publishes 25.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress(new Integer[]{(int) (total * 100 / fileLength)});
                output.write(data, 0, count);
            }

            // This path is what onPostExecute dispatches on.
            return destPath;

        } catch (Exception e) {
            // String.valueOf keeps Log.e from receiving a null message.
            Log.e("ErrDownload", String.valueOf(e.getMessage()));
            return null;
        } finally {
            // Close failures are ignored so that disconnect below still runs.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    public void onPostExecute(Object res) {
        String result = (String) res;
        // dismiss is wrapped because the dialog's window may no longer be attached.
        if (dialogShowing) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        dialogShowing = false;
        if (result == null) {
            resetState();
            if (showErrors && !updateFound)
                AppHelper.showMessageDialog(AppHelper.context.getString(R.string.db_download), AppHelper.context.getString(R.string.internet_problem));
        } else {
            // The result is dispatched on its ending: the archive, the version file, or anything
            // else, such as the image cache downloads started by HtmlBuilder, which return without
            // resetState.
            if (result.endsWith(getArchiveName())) {
                if (new File(result).exists()) {        //если файл скачался и он существует
                    String dbFileName = DataManager.getDataPath("", dbName);
                    // An unzip failure is only printed; the copy step and reload below still run.
                    try {
                        // распаковать архив
                        FileUtils.unzipTo(dbFileName, new FileInputStream(result), "update_");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // переместить распакованный файл data.sqlite на место базы
                    if (dbName.length() != 0) {
                        File sourceFile = new File(DataManager.getDataPath("", dbName) + "update_" + "data.sqlite");
                        File destFile = new File(DataManager.getDataPath("", "") + "update_" + "data" + dbName + ".sqlite");
                        //переместить
                        try {
                            AppHelper.copyFile(sourceFile, destFile);
                            sourceFile.delete();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Reload runs even when the archive file was not found.
                DataManager.reload();
                if (AppHelper.context instanceof MainActivity)
                    ((MainActivity) AppHelper.context).refreshIfStale();

            } else if (result.endsWith("version.txt")) {
                //проверить версию БД на сервере и повторить скачивание, если версия новая
                StringBuilder text = new StringBuilder();
                BufferedReader br;
                try {
                    // Reads the whole version file, appending a newline after each line.
                    br = new BufferedReader(new FileReader(result));
                    String line;
                    while ((line = br.readLine()) != null)
                        text.append(line).append('\n');
                    br.close();
                } catch (IOException e) {
                    // Reusing the failure branch resets state and may show the connection error.
                    onPostExecute(null);
                    return;
                }
                // Double.valueOf ignores surrounding whitespace, so a one-line file such as "1.5"
                // still parses despite the appended newline.
                double versionServer = Double.valueOf(text.toString());
                double versionLocal = repository.getVersion();
                // For example, server 3.2 against local 3.1 starts the archive download, while an
                // equal or lower version reports no update.
                if (versionServer > versionLocal) {
                    updateFound = true;
                    String dbFileName = DataManager.getDataPath("", dbName);
                    // The archive is saved into a directory named after the database path plus
                    // "update".
                    File directory = new File(dbFileName + "update");
                    // The URL is chosen by display mode, falling back to the Universal entry when
                    // that mode has none.
                    String url = Config.updateUrls.get(settings.displayMode);
                    if (url == null) url = Config.updateUrls.get(DisplayMode.Universal);
                    File zipDest = new File(directory, getArchiveName());
                    // The follow-up always shows progress and inherits showErrors; the other
                    // fields are copied because the constructor does not take them.
                    DownloadTask dt = new DownloadTask(true, showErrors);

                    dt.dbName = dbName;
                    dt.settings = settings;
                    dt.repository = repository;
                    dt.execute(new String[]{url, zipDest.getAbsolutePath()});
                    // Returning here skips resetState, so settings.downloading stays set while the
                    // follow-up runs and is reset by that task.
                    return;
                } else {
                    if (showErrors)
                        AppHelper.showMessageDialog("", AppHelper.context.getString(R.string.no_update));
                }
            } else {
                // Other downloads end here without touching the flags.
                return;
            }
            // Reached after archive handling or after a version check that found nothing new.
            resetState();
        }
    }

    @Override
    public void onCancelled() {
        // Called by AsyncTask after cancel in place of onPostExecute.
        resetState();
    }

    @Override
    public void onProgressUpdate(Object[] sprogress) {
        Integer[] progress = (Integer[]) sprogress;
        super.onProgressUpdate(progress);
        // The first percentage switches the dialog from indeterminate to a 0 to 100 bar.
        if (showProgress && dialogShowing) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }
    }

    /**
     * settings may be null, as in the image cache task from HtmlBuilder, which never sets it.
     */
    public final void resetState () {
        if (settings != null)
            settings.downloading = false;

        updateFound = false;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            try {
                // show() can throw if the context cannot host a window; dialogShowing then stays
                // false.
                progressDialog.show();
                dialogShowing = true;
            } catch (Exception ignored) {
            }
        }
    }
}
