/*
 * Lets a TaskListener drive a GET DataTask: its start and end are passed on to the listener, while
 * progress calls go to TaskCallback's empty default.
 */
package com.fanzhou.task;

import android.content.Context;

/**
 * A data task (GET) told to a TaskListener.
 */
public class DataLoadTask<T> extends DataTask<T> {

    public DataLoadTask(Context context, String url, Class<?> dataClass, final TaskListener listener) {
        super(context, url, dataClass, new TaskCallback() {
            @Override
            public void onPreExecute() {
                listener.onPreExecute();
            }

            @Override
            public void onPostExecute(Object result) {
                listener.onPostExecute(result);
            }
        });
    }
}
