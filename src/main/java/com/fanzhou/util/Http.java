package com.fanzhou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fanzhou.loader.support.DataLoader;

import java.io.IOException;

import org.apache.http.HttpEntity;

public class Http {

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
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
     * POSTs the entity (a multipart form, say) on the calling thread and returns the reply's text.
     */
    public static String post(String url, HttpEntity entity) throws IOException {
        return DataLoader.post(url, entity);
    }
}
