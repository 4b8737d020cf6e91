package com.fanzhou.task;

/**
 * Told of a background task's progress on the main thread; each step is optional.
 */
public interface TaskCallback {

    default void onPreExecute() {
    }

    default void onPostExecute(Object result) {
    }

    default void onUpdateProgress(Object progress) {
    }
}
