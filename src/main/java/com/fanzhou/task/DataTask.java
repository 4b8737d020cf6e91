/*
 * Runs one request as an AsyncTask. execute starts it on the shared thread pool, onPreExecute and
 * onPostExecute tell the callback on the main thread, and doInBackground builds the TData in
 * between. Any failure, from network or parsing, ends in null, which DataCacheTask uses to fall
 * back to its stored reply.
 */
package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Fetches a URL (a GET, or a form POST when params are given) on a background thread and hands a
 * TData to the callback: "data" as the class given (String: its JSON text). A failed request
 * gives null.
 */
public class DataTask<T> extends AsyncTask<String, Object, Object> {

    protected Context context;
    private String url;
    private List<NameValuePair> params;
    private Class<?> dataClass;
    private TaskCallback callback;

    public DataTask(Context context, String url, Class<?> dataClass, TaskCallback callback) {
        this(context, url, null, dataClass, callback);
    }

    public DataTask(Context context, String url, List<NameValuePair> params, Class<?> dataClass, TaskCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.dataClass = dataClass;
        this.callback = callback;
    }

    public void execute() {
        // Uses the thread pool so that several tasks can run at once instead of queuing on the
        // serial default.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Object doInBackground(String... strings) {
        try {
            // Without params this is a GET; otherwise the pairs are posted as a UTF-8 form.
            String body = params == null ? com.fanzhou.util.Http.get(url)
                    : com.fanzhou.util.Http.post(url, new UrlEncodedFormEntity(params, "UTF-8"));
            // A reply that is not a JSON object throws here, so the task gives null.
            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
            TData<Object> data = new TData<>();
            // A missing "result" reads as 0; a value that is not a number throws and makes the
            // whole result null.
            data.setResult(json.has("result") ? json.get("result").getAsInt() : 0);
            // A "msg" or "errorMsg" that is a JSON object cannot be read as a string and makes the
            // whole result null.
            data.setMsg(string(json.get("msg")));
            data.setErrorMsg(string(json.get("errorMsg")));
            JsonElement value = json.get("data");
            if (value != null && !value.isJsonNull()) {
                // For String, "data":"abc" gives abc and "data":{"a":1} gives {"a":1}.
                data.setData(dataClass == String.class ? (value.isJsonPrimitive() ? value.getAsString() : value.toString())
                        : new Gson().fromJson(value, dataClass));
            }
            return data;
        } catch (Exception e) {
            // Returns null rather than a TData with result 0, so callers must check for null.
            e.printStackTrace();
            return null;
        }
    }

    private static String string(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
