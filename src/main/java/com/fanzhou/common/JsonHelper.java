package com.fanzhou.common;

import com.elnoren.mobile.notify.SelPersonInfoDeserializer;
import com.elnoren.study.contacts.SelPersonInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

/**
 * The app's one Gson, for mapping JSON text to beans and back.
 */
public class JsonHelper {

    private static final JsonHelper instance = new JsonHelper();

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(SelPersonInfo.class, new SelPersonInfoDeserializer()).create();

    public static JsonHelper getInstance() {
        return instance;
    }

    public static Gson getGson() {
        return instance.gson;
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

    public <T> T fromJson(JsonElement json, Class<T> clazz) {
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
