package com.fanzhou.task;

/**
 * A task callback that handles every step.
 */
public interface AsyncTaskCallback extends TaskCallback {

    void onPreExecute();

    void onPostExecute(Object result);

    void onUpdateProgress(Object progress);
}
