/*
 * Keeps the result of its first load, so a restarted loader delivers that result again instead of
 * fetching. loadInBackground builds the body, fetches through the support loader's static
 * loadResult, and calls the loading listener and then the complete listener. It stores the result
 * last.
 */
package com.fanzhou.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import org.apache.http.HttpEntity;

/**
 * The framework loaders' twin of support.DataLoader: loads the text at the "apiUrl" of its
 * arguments, POSTing the entity when it has one (else the "parameters" list as a form). The listeners see the result on the loader's
 * thread, before the loader delivers it.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    private final Bundle args;
    private final HttpEntity entity;
    private OnCompleteListener onCompleteListener;
    private OnLoadingListener onLoadingListener;
    private Result result;

    public DataLoader(Context context, Bundle args) {
        this(context, args, null);
    }

    public DataLoader(Context context, Bundle args, HttpEntity entity) {
        super(context);
        this.args = args;
        this.entity = entity;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    @Override
    protected void onStartLoading() {
        // A kept result is handed back at once; only a loader with no result yet starts a
        // background load.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public Result loadInBackground() {
        HttpEntity body = entity;
        java.util.List<org.apache.http.NameValuePair> parameters = (java.util.List<org.apache.http.NameValuePair>) args.getSerializable("parameters");
        // A given entity wins; the "parameters" list is form-encoded as UTF-8 only when there is
        // none, and with neither, no body is passed.
        if (body == null && parameters != null) {
            body = new org.apache.http.client.entity.UrlEncodedFormEntity(parameters, java.nio.charset.StandardCharsets.UTF_8);
        }
        Result result = com.fanzhou.loader.support.DataLoader.loadResult(args.getString("apiUrl"), body);
        if (onLoadingListener != null) {
            onLoadingListener.onLoadingInBackground(this, result);
        }
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        // Keeping the result is what lets onStartLoading reuse it.
        this.result = result;
        return result;
    }

    public interface OnCompleteListener {
        /**
         * The default drops the context and forwards to the two-argument form, so implementers may
         * override either; if they override neither, nothing happens.
         */
        default void onCompleteInBackground(Context context, int loaderId, Result result) {
            onCompleteInBackground(loaderId, result);
        }

        default void onCompleteInBackground(int loaderId, Result result) {
        }
    }

    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader loader, Result result);
    }
}
