/*
 * Runs one BackgroundWork on the thread pool. The setters must be called before executeTask. The
 * listener then hears onPreExecute, and after doWork it hears onPostExecute with null.
 */
package com.fanzhou.task;

import android.os.AsyncTask;

/**
 * Runs a piece of work off the main thread and tells its listener before and after.
 */
public class SimpleAsyncTask extends AsyncTask<Void, Void, Object> {

    private BackgroundWork backgroundWork;
    private TaskListener taskListener;

    public void setBackgroundWork(BackgroundWork backgroundWork) {
        this.backgroundWork = backgroundWork;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public void executeTask(Void... params) {
        // Uses the thread pool so tasks run side by side rather than one after another.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPreExecute() {
        if (taskListener != null) {
            taskListener.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        if (backgroundWork != null) {
            backgroundWork.doWork();
        }
        // The listener always gets null; work that has a result must keep it elsewhere.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (taskListener != null) {
            taskListener.onPostExecute(result);
        }
    }

    public interface BackgroundWork {
        void doWork();
    }
}
