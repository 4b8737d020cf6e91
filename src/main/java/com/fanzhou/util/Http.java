package com.fanzhou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * The device's network state, and plain blocking requests for background threads.
 */
public class Http {

    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) ElnoRenStudy";

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Whether the device has a connected network of any kind.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == type && info.isConnected();
    }

    /**
     * The body of a GET of the url.
     */
    public static String get(String url) throws IOException {
        return com.fanzhou.loader.support.DataLoader.load(url, null);
    }

    /**
     * The body of a POST of the entity to the url.
     */
    public static String post(String url, HttpEntity entity) throws IOException {
        return com.fanzhou.loader.support.DataLoader.post(url, entity);
    }
}
