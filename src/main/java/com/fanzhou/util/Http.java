package com.fanzhou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;

/**
 * The device's network state, and plain blocking requests for background threads.
 */
public class Http {

    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) ElnoRenStudy";

    /**
     * Puts the app's common headers on a request, and the system's proxy for its address, which
     * the Apache client does not look up itself.
     */
    public static void setupRequest(HttpUriRequest request) {
        request.setHeader("User-Agent", USER_AGENT);
        java.net.Proxy proxy = java.net.ProxySelector.getDefault().select(request.getURI()).get(0);
        if (proxy.type() == java.net.Proxy.Type.HTTP) {
            InetSocketAddress address = (InetSocketAddress) proxy.address();
            ConnRouteParams.setDefaultProxy(request.getParams(), new HttpHost(address.getHostString(), address.getPort()));
        }
    }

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
     * The bytes of a GET of the url (an image, say).
     */
    public static byte[] readBytes(String url) throws IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return org.apache.commons.io.IOUtils.toByteArray(in);
        }
    }

    /**
     * The body of a POST of the entity to the url.
     */
    public static String post(String url, HttpEntity entity) throws IOException {
        return com.fanzhou.loader.support.DataLoader.post(url, entity);
    }

    /**
     * The body of a form POST of the pairs to the url; null when the request fails.
     */
    public static String post(String url, List<NameValuePair> pairs) {
        try {
            return post(url, new UrlEncodedFormEntity(pairs, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The value of the URL's query parameter, or null.
     */
    public static String getUrlParam(String url, String name) {
        return android.net.Uri.parse(url).getQueryParameter(name);
    }

    /**
     * Keeps the reply's Set-Cookie headers for the url in the web cookie store.
     */
    public static void saveCookies(String url, org.apache.http.HttpResponse response) {
        android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
        for (org.apache.http.Header header : response.getHeaders("Set-Cookie")) {
            manager.setCookie(url, header.getValue());
        }
        manager.flush();
    }

    /**
     * Hands a reply to its reader: status 1 for a successful (2xx) reply, else 0.
     */
    public interface ResponseHandler {
        Object handle(int status, HttpEntity entity);
    }

    /**
     * Requests the url (GET, or an empty POST when get is false) waiting timeoutMs at most, and
     * returns what the handler makes of the reply.
     */
    public static Object fetch(String url, boolean get, int timeoutMs, ResponseHandler handler) throws IOException {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setRequestProperty("User-Agent", USER_AGENT);
        try {
            if (!get) {
                conn.setRequestMethod("POST");
            }
            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            java.io.InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
            return handler.handle(ok ? 1 : 0, in == null ? null : new org.apache.http.entity.InputStreamEntity(in, -1));
        } finally {
            conn.disconnect();
        }
    }
}
