/*
 * Shows short toasts from text or from a string resource, whose id is resolved first, and a fixed
 * message for a lost network.
 */
package com.fanzhou.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showNoNetworkToast(Context context) {
        showToast(context, "网络连接不可用");
    }
}
