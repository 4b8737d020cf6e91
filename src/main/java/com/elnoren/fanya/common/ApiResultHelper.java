package com.elnoren.fanya.common;

import android.content.Context;

import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

/**
 * Tells the user why a course call failed: the reply's msg, or a general error.
 */
public class ApiResultHelper {

    public static void handleResult(Context context, JSONObject json, boolean isSuccess) {
        if (isSuccess) {
            return;
        }
        String msg = json == null ? "" : json.optString("msg", json.optString("errorMsg"));
        ToastUtil.showToast(context, msg.isEmpty() ? context.getString(com.elnoren.mobile.R.string.common_error) : msg);
    }
}
