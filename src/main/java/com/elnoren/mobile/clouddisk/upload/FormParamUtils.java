package com.elnoren.mobile.clouddisk.upload;

import java.util.Map;

public class FormParamUtils {

    /**
     * Puts the value unless it is null, so a form never carries a null field.
     */
    public static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
