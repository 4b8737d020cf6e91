package com.fanzhou.task;

/**
 * Told on the main thread when a background task starts, makes progress and ends.
 */
public interface AsyncTaskCallback extends TaskCallback {

    void onPreExecute();

    void onPostExecute(Object result);

    void onUpdateProgress(Object progress);
}
