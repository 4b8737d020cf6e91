/*
 * Fetches an address in the background and hands a TMsg to the listener. doInBackground turns its
 * arguments into strings and calls loadData, and onPostExecute hands the result to onLoaded, which
 * tells the listener; subclasses can replace either hook. loadData catches every exception, so the
 * listener always gets a TMsg; on failure its result is 0 and errorMsg holds the exception's
 * message.
 */
package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.Http;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * Gets (or posts the values to) an address and reads the reply {result, errorMsg, data} as a TMsg
 * whose msg is data read as the class; the listener hears the result.
 */
public class HttpTask<T> extends AsyncTask<Object, Object, Object> {

    private final String url;
    private final List<NameValuePair> values;
    private final Class<T> cls;
    private final TaskListener listener;

    public HttpTask(Context context, String url, Class<T> cls, TaskListener listener) {
        this(context, url, null, cls, listener);
    }

    public HttpTask(Context context, String url, List<NameValuePair> values, Class<T> cls, TaskListener listener) {
        this.url = url;
        this.values = values;
        this.cls = cls;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    protected TMsg<T> loadData(String... params) {
        TMsg<T> msg = new TMsg<>();
        try {
            // Without values this is a GET; otherwise the pairs are posted.
            String reply = values == null ? Http.get(url) : Http.post(url, values);
            JSONObject json = new JSONObject(reply);
            msg.setResult(json.optInt("result"));
            msg.setErrorMsg(json.optString("errorMsg", null));
            Object data = json.opt("data");
            // With no class given, the reply only gives its result and errorMsg.
            if (data != null && data != JSONObject.NULL && cls != null) {
                msg.setMsg(JsonHelper.getInstance().fromJson(data.toString(), cls));
            }
        } catch (Exception e) {
            // This replaces any errorMsg already read from the reply.
            msg.setResult(0);
            msg.setErrorMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * Runs on the main thread.
     */
    protected void onLoaded(TMsg<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        String[] args = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            // A null argument becomes the text "null".
            args[i] = String.valueOf(params[i]);
        }
        return loadData(args);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        // doInBackground only returns what loadData returns, so the cast holds unless a subclass
        // changes that.
        onLoaded((TMsg<T>) result);
    }
}
