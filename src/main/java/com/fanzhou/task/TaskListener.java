package com.fanzhou.task;

/**
 * Told on the main thread before a task's work and with its result after.
 */
public interface TaskListener {
    void onPreExecute();

    void onPostExecute(Object result);
}
