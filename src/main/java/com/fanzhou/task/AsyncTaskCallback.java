package com.fanzhou.task;

/**
 * Hears a background task start, progress and end.
 */
public interface AsyncTaskCallback {

    void onPreExecute();

    void onUpdateProgress(Object progress);

    void onPostExecute(Object result);
}
