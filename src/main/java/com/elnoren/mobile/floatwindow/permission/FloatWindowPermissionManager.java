package com.elnoren.mobile.floatwindow.permission;

import android.app.AppOpsManager;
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
     * Opens the settings page for the permission; when the user changes it there, the listener
     * hears whether it is held then (on a binder thread).
     */
    public void applyPermission(final Context context, final OnPermissionResultListener listener) {
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOps.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, context.getPackageName(), new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                appOps.stopWatchingMode(this);
                listener.onResult(checkPermission(context));
            }
        });
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
