/*
 * Offers static checks for the GPS provider and the fine-location permission, and opens the system
 * location settings.
 */
package com.elnoren.mobile.study.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Whether the device's GPS is on and the app may use it.
 */
public class GpsUtils {

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasLocationPermission(Context context) {
        // Only fine location is checked, so coarse permission alone returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openGpsSettings(Activity activity, int requestCode) {
        // The result comes back to the activity's onActivityResult under requestCode, where
        // isGpsEnabled can be asked again.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
