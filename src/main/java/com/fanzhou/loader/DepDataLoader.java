package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.to.TData;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONObject;

import java.util.List;

/**
 * Loads the "url" of its arguments (POSTing "nameValuePairs" when given) into a TData: the reply's
 * "result", its "errorMsg" (or "msg") and its "data" as the given class; a String data keeps the
 * JSON text of an object.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {

    private static final Gson gson = new Gson();

    private final Bundle args;
    private final Class<T> clazz;
    private TData<T> data;
    private org.apache.http.HttpEntity entity;

    public DepDataLoader(Context context, Bundle args, Class<T> clazz, boolean isList) {
        super(context);
        this.args = args;
        this.clazz = clazz;
    }

    /** Posts the entity (a multipart form) to the "url" of the arguments. */
    public DepDataLoader(Context context, Bundle args, org.apache.http.HttpEntity entity, Class<T> clazz, boolean isList) {
        this(context, args, clazz, isList);
        this.entity = entity;
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    public TData<T> loadInBackground() {
        TData<T> data = new TData<T>();
        try {
            JSONObject json = entity == null ? load(args)
                    : new JSONObject(com.fanzhou.loader.support.DataLoader.post(args.getString("url"), entity));
            data.setResult(json.optInt("result"));
            data.setErrorMsg(errorMsg(json));
            Object value = json.opt("data");
            if (value != null && value != JSONObject.NULL) {
                data.setData(clazz == String.class ? clazz.cast(value.toString()) : gson.fromJson(value.toString(), clazz));
            }
        } catch (Exception e) {
            data.setResult(0);
        }
        this.data = data;
        return data;
    }

    @SuppressWarnings("unchecked")
    static JSONObject load(Bundle args) throws Exception {
        List<NameValuePair> pairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        String url = args.getString("url");
        String text = pairs == null ? com.fanzhou.loader.support.DataLoader.load(url, null)
                : com.fanzhou.loader.support.DataLoader.post(url, new UrlEncodedFormEntity(pairs, "UTF-8"));
        return new JSONObject(text);
    }

    static String errorMsg(JSONObject json) {
        return json.has("errorMsg") ? json.optString("errorMsg") : json.optString("msg", null);
    }
}
