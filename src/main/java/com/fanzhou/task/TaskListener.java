package com.fanzhou.task;

/**
 * Hears a background task: before it starts, each piece it turns out, and its end (all on the
 * main thread).
 */
public class TaskListener {

    public void onPreExecute() {
    }

    public void onUpdateProgress(Object data) {
    }

    public void onPostExecute(Object result) {
    }
}
