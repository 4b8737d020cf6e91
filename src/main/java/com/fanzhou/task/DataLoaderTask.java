package com.fanzhou.task;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A data task that posts its form to the URL.
 */
public class DataLoaderTask<T> extends DataTask<T> {

    public DataLoaderTask(Context context, String url, List<NameValuePair> params, Class<?> dataClass, TaskCallback callback) {
        super(context, url, params, dataClass, callback);
    }
}
