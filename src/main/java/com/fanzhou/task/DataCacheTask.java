package com.fanzhou.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.fanzhou.to.TData;

/**
 * A DataTask whose address's last good reply is kept: when the network fails, that reply is used;
 * with none, a TData that says so (never null).
 */
public class DataCacheTask<T> extends DataTask<T> {

    private final String url;
    private final SharedPreferences cache;
    private final Class<?> dataClass;

    public DataCacheTask(Context context, String url, Class<?> dataClass, TaskCallback callback) {
        super(context, url, dataClass, callback);
        this.url = url;
        this.dataClass = dataClass;
        this.cache = context.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
    }

    @Override
    protected Object doInBackground(String... strings) {
        Object result = super.doInBackground(strings);
        if (result != null) {
            cache.edit().putString(url, com.fanzhou.common.JsonHelper.getInstance().toJson(result)).apply();
            return result;
        }
        String kept = cache.getString(url, null);
        if (kept != null) {
            return com.fanzhou.common.JsonHelper.getInstance().fromJson(kept,
                    com.google.gson.reflect.TypeToken.getParameterized(TData.class, dataClass).getType());
        }
        TData<T> none = new TData<>();
        none.setErrorMsg("网络异常，请稍后再试");
        return none;
    }
}
