package com.fanzhou.loader;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

public class DataParser {

    private static final Gson gson = new Gson();

    /**
     * Parses the raw JSON object of the result into the given class. A reply whose "result" field
     * is not 1 is a failure that carries its "msg"; so is text that is not a JSON object.
     */
    public static void parseObject(Context context, Result result, Class<?> clazz) {
        String raw = result.getRawData();
        result.setStatus(0);
        result.setData(null);
        if (raw == null || raw.trim().isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(raw);
            if (json.has("result") && json.optInt("result") != 1) {
                result.setMessage(json.optString("msg", null));
                return;
            }
            result.setData(gson.fromJson(raw, clazz));
            result.setStatus(1);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
    }

    /**
     * A reply {"result":1,"msg":...,"list":[...]} gives a ListData whose list holds the class, with
     * the msg; any other is a failure with its msg.
     */
    public static void parseList(Context context, Result result, Class<?> clazz) {
        String raw = result.getRawData();
        result.setStatus(0);
        result.setData(null);
        if (raw == null || raw.trim().isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(raw);
            result.setMessage(json.optString("msg", null));
            if (json.optInt("result") != 1) {
                return;
            }
            ListData data = gson.fromJson(raw, ListData.class);
            java.util.List<Object> list = data.getList();
            for (int i = 0; list != null && i < list.size(); i++) {
                list.set(i, gson.fromJson(gson.toJsonTree(list.get(i)), clazz));
            }
            result.setData(data);
            result.setStatus(1);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
    }

    /**
     * A reply {"result":1,"msg":...,"data":[...]} gives its list of the class as data, with the msg;
     * any other is a failure with its msg.
     */
    public static void parseList3(Context context, Result result, Class<?> clazz) {
        String raw = result.getRawData();
        result.setStatus(0);
        result.setData(null);
        if (raw == null || raw.trim().isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(raw);
            result.setMessage(json.optString("msg", null));
            if (json.optInt("result") != 1) {
                return;
            }
            java.util.List<Object> list = new java.util.ArrayList<>();
            org.json.JSONArray data = json.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                list.add(gson.fromJson(clazz == String.class && data.get(i) instanceof String ? JSONObject.quote((String) data.get(i)) : data.get(i).toString(), clazz));
            }
            result.setData(list);
            result.setStatus(1);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
    }

    /**
     * Status 1 when the reply's "result" is 1; otherwise 0 with its "msg".
     */
    public static void parseResultStatus(Context context, Result result) {
        String raw = result.getRawData();
        result.setStatus(0);
        if (raw == null || raw.trim().isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(raw);
            result.setStatus(json.optInt("result") == 1 ? 1 : 0);
            result.setMessage(json.optString("msg", null));
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
    }

    /**
     * The generic type raw<args>, for Gson.
     */
    public static java.lang.reflect.ParameterizedType type(Class<?> raw, java.lang.reflect.Type... args) {
        return (java.lang.reflect.ParameterizedType) com.google.gson.reflect.TypeToken.getParameterized(raw, args).getType();
    }
}
