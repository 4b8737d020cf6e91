/*
 * Helpers for the scanner screens: status bar colour and height, dp-to-pixel conversion, and
 * loading a picture from a URI as a Bitmap.
 */
package com.elnoren.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * Window and size helpers of the scanner screens.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    public static void applyStatusBarStyle(Activity activity) {
        // The scanner screens use a black status bar.
        applyStatusBarColor(activity, Color.BLACK);
    }

    public static void applyStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists from API 21 and takes an ARGB colour.
        activity.getWindow().setStatusBarColor(color);
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the framework dimension by name; a missing resource gives 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension returns a float, which the cast truncates. For example, 3 dp at density
        // 2.625 is 7.875 and gives 7, where ScreenUtil.dpToPx rounds it to 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static Bitmap toBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data that is not an image, so that case becomes an
            // IOException like a failed read. try-with-resources closes the stream in both cases.
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return bitmap;
        }
    }
}
