package com.fanzhou.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.to.TMsg;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Loads the "url" of its arguments (POSTing "nameValuePairs" when given) into a TMsg whose "msg"
 * object is read as the given class; a reply that fails carries its "errorMsg".
 */
public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>> {

    private final Bundle args;
    private final Class<T> clazz;
    private TMsg<T> data;

    public MsgLoader(Context context, Bundle args, Class<T> clazz, boolean isList) {
        super(context);
        this.args = args;
        this.clazz = clazz;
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
    public TMsg<T> loadInBackground() {
        TMsg<T> data = new TMsg<T>();
        try {
            JSONObject json = DepDataLoader.load(args);
            data.setResult(json.optInt("result"));
            JSONObject msg = json.optJSONObject("msg");
            if (msg != null) {
                data.setMsg(new Gson().fromJson(msg.toString(), clazz));
            }
            data.setErrorMsg(msg != null ? json.optString("errorMsg", null) : DepDataLoader.errorMsg(json));
        } catch (Exception e) {
            data.setResult(0);
        }
        this.data = data;
        return data;
    }
}
