package com.fanzhou.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.library.input.KeyboardUtils;

public class ActivityUtils {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder, placeholder);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(error)).into(imageView);
    }

    public static void loadImageResized(Context context, String url, ImageView imageView, int placeholder, int error, int width, int height) {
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
            org.apache.commons.io.FileUtils.copyFile(from, to);
            return true;
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void hideSoftInput(Activity activity, View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    /**
     * The image URL asking for the given width and height (its rw and rh parameters).
     */
    public static String resizeImageUrl(String url, int width, int height, int mode) {
        if (StringUtils3.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("rw") && !name.equals("rh")) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return builder.appendQueryParameter("rw", "" + width).appendQueryParameter("rh", "" + height).build().toString();
    }
}
