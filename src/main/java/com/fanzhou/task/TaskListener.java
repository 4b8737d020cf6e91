package com.fanzhou.task;

/**
 * Told on the main thread when a background task starts and ends.
 */
public interface TaskListener {

    void onPreExecute();

    void onPostExecute(Object result);
}
