package com.elnoren.mobile.mobileoa.schedule;

import com.google.gson.JsonElement;

/**
 * The to-do server's reply: result 1 for success, data any JSON (an id, a list or an object).
 */
public class ScheduleServerResult {

    public int result;
    public JsonElement data;

    public int getResult() {
        return result;
    }

    /**
     * The data as text: a string or number as it is, anything else as its JSON.
     */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }
}
