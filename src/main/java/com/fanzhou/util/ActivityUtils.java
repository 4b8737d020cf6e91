/*
 * Static helpers shared by screens: Glide image loading into views, size parameters appended to
 * image addresses, bitmaps and files written to disk, activity liveness checks, and showing or
 * hiding the soft keyboard. The methods keep no state. The overloads feed into a fuller form, so
 * loadImage with one drawable id uses it as both placeholder and error image, and saveBitmap
 * without a format writes JPEG at quality 100. The disk helpers report failure by returning false
 * instead of throwing.
 */
package com.fanzhou.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.library.input.KeyboardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityUtils {

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with ties the load to the context's lifecycle, and Glide refuses a destroyed
        // activity; isDestroyed below can be checked before calling from an activity.
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder, placeholder);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(error)).into(imageView);
    }

    /**
     * The address of the image scaled to width x height (mode 1 crops to fill); empty stays empty.
     */
    public static String buildImageUrl(String url, int width, int height, int mode) {
        if (StringUtils3.isEmpty(url)) {
            return url;
        }
        // The separator depends on whether a query is already there: "a.jpg" with 100, 50, 1 gives
        // "a.jpg?w=100&h=50&mode=1", and "a.jpg?v=2" gives "a.jpg?v=2&w=100&h=50&mode=1". Existing
        // w or h parameters are not replaced, so a second call appends a second set.
        return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height + "&mode=" + mode;
    }

    /**
     * Writes the bitmap to the path (its folder made when missing); false when it can't be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        // A bare file name has no parent, so no folder is made. The result of mkdirs is ignored: a
        // folder that can't be made surfaces as the IOException below.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // try-with-resources closes the stream on both paths. When compress returns false, that
        // false is passed straight through.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
    }

    public static void loadImageResized(Context context, String url, ImageView imageView, int placeholder, int error, int width, int height) {
        // override makes Glide decode at width x height pixels instead of sizing the image to the
        // view.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(error).override(width, height)).into(imageView);
    }

    /**
     * Whether the activity is finishing or already destroyed, so its views are not to be touched.
     */
    /**
     * Whether the file was copied to the target.
     */
    public static boolean copyFile(java.io.File from, java.io.File to) {
        try {
            // Any IOException from commons-io, such as a missing source or an unwritable target,
            // becomes false after its stack trace is printed.
            org.apache.commons.io.FileUtils.copyFile(from, to);
            return true;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isDestroyed(Activity activity) {
        // A null activity counts as destroyed, so one check covers both cases.
        return activity == null || activity.isDestroyed();
    }

    public static boolean isFinishing(Activity activity) {
        // This is also true once the activity is destroyed, which makes it the broader of the two
        // checks.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void hideSoftInput(Activity activity, View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    /**
     * "?k1=v1&k2=v2" with the values URL-encoded; "" without keys.
     */
    public static String buildQuery(String[] keys, Object[] values) {
        // Keys are appended as given and only the values are encoded; URLEncoder turns a space
        // into "+". Keys {"q","n"} with values {"a b", 3} give "?q=a+b&n=3". values must be at
        // least as long as keys, and a null value becomes the text "null".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            sb.append(i == 0 ? "?" : "&").append(keys[i]).append("=");
            try {
                sb.append(java.net.URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }

    public static void showKeyboard(Activity activity, View view) {
        // The view takes focus first because the input method attaches to the focused view.
        // SHOW_IMPLICIT is only a hint, so the system may still not show the keyboard.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    public static String resizeImageUrl(String url, int width, int height, int mode) {
        return buildImageUrl(url, width, height, mode);
    }
}
