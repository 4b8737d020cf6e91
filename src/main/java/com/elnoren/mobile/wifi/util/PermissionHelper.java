/*
 * Requests one runtime permission for an activity. The check comes first: if the permission is
 * already granted, onGranted runs at once on the caller's thread and nothing is asked of the
 * system. Otherwise onRequest runs before the system request is made with the given request code,
 * so the activity must match that code when the result comes back.
 */
package com.elnoren.mobile.wifi.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 申请一项权限：已有时直接回调，否则向系统申请，结果回到 Activity 的 onRequestPermissionsResult
 */
public class PermissionHelper {

    public interface PermissionCallback {
        default void onRequest() {
        }

        void onGranted(String permission);

        default void onRefused() {
        }

        void onDenied(String permission);
    }

    public static void requestPermission(Activity activity, String permission, String rationale, int requestCode,
                                         PermissionCallback callback) {
        requestPermission(activity, permission, rationale, requestCode, callback, false, false);
    }

    public static void requestPermission(Activity activity, String permission, String rationale, int requestCode,
                                         PermissionCallback callback, boolean background, boolean needToSettings) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // Returning here means onRequest is never called for a permission that is already
            // granted.
            callback.onGranted(permission);
            return;
        }
        callback.onRequest();
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
