/*
 * Lists one directory on a background thread and passes each shown entry to the listener through
 * publishProgress, one entry per progress call. The listener then gets onPreExecute, one
 * onUpdateProgress per entry and onPostExecute, all on the main thread. finished becomes true
 * after normal completion or after cancellation.
 */
package com.elnoren.bookshelf.imports;

import android.os.AsyncTask;

import com.fanzhou.task.TaskListener;

import java.io.File;
import java.util.Arrays;

/**
 * Scans a directory in the background: its folders first, then its files, each by name; every
 * entry goes to the listener as progress. Hidden entries are skipped unless the config shows them.
 */
public class FileImportTask extends AsyncTask<String, ImportFileInfo, Void> {

    private TaskListener taskListener;
    /**
     * A default config from a fresh builder, so hidden entries are skipped unless setConfig
     * supplies one with showHidden set.
     */
    private ImportConfigBuilder.ImportConfig config = new ImportConfigBuilder().build();
    private boolean finished;

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public void setConfig(ImportConfigBuilder.ImportConfig config) {
        this.config = config;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected void onPreExecute() {
        if (taskListener != null) {
            taskListener.onPreExecute();
        }
    }

    @Override
    protected Void doInBackground(String... dirs) {
        // Only the first path is used. listFiles returns null for a path that is not a readable
        // directory, and the task then ends without any progress.
        File[] entries = new File(dirs[0]).listFiles();
        if (entries == null) {
            return null;
        }
        // Directories sort before files, and names within each group compare ignoring case; e.g.
        // folder "b" with files "c.txt" and "A.txt" sorts as b, A.txt, c.txt.
        Arrays.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        for (File entry : entries) {
            // Checked before each entry, so publishing stops soon after cancel.
            if (isCancelled()) {
                break;
            }
            // A name that starts with "." counts as hidden.
            if (config.showHidden || !entry.getName().startsWith(".")) {
                publishProgress(new ImportFileInfo(entry.getAbsolutePath()));
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(ImportFileInfo... values) {
        if (taskListener != null) {
            taskListener.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        finished = true;
        if (taskListener != null) {
            taskListener.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so finished is also
        // set here.
        finished = true;
    }
}
