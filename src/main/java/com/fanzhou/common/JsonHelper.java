package com.fanzhou.common;

import com.google.gson.Gson;

/**
 * The app's one Gson, for mapping JSON text to beans and back.
 */
public class JsonHelper {

    private static final JsonHelper instance = new JsonHelper();

    private final Gson gson = new Gson();

    public static JsonHelper getInstance() {
        return instance;
    }

    /**
     * Null for text that is not JSON of that shape.
     */
    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * For generic types (a TypeToken's type); null as above.
     */
    public <T> T fromJson(String json, java.lang.reflect.Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJson(Object o) {
        return gson.toJson(o);
    }
}
