package com.elnoren.mobile.floatwindow.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps, and asking for it in the system settings.
 */
public class FloatWindowPermissionManager {

    public interface OnPermissionResultListener {
        void onResult(boolean grant);
    }

    private static final FloatWindowPermissionManager instance = new FloatWindowPermissionManager();

    public static FloatWindowPermissionManager getInstance() {
        return instance;
    }

    public boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the settings page for the permission; the listener hears whether it is held now.
     */
    public void applyPermission(Context context, OnPermissionResultListener listener) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        listener.onResult(checkPermission(context));
    }
}
