package com.elnoren.reader;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the three cloud syncs share: calls to the reader's web backend on one background thread.
 * A reply is {"result":1,...}; a fetch gives its items in "list", a sent item its cloud "id".
 */
class CloudSync {

    static final String BASE = "http://reader.readerhub.example/api/epub/";

    static final Gson GSON = new Gson();

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    static void run(Runnable task) {
        executor.execute(task);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The reply as JSON, or null when the call failed or the result is not 1. */
    static JsonObject call(String url, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
            }
            JsonObject json = GSON.fromJson(buf.toString("UTF-8"), JsonObject.class);
            return json != null && json.has("result") && json.get("result").getAsInt() == 1 ? json : null;
        } catch (Exception e) {
            return null;
        }
    }

    static JsonArray list(JsonObject json) {
        return json != null && json.has("list") && json.get("list").isJsonArray() ? json.getAsJsonArray("list") : new JsonArray();
    }

    /** Tells the handler about an item: arg1 0 accepted, 1 refused, 3 list changed. */
    static void notify(Handler handler, Object item, int arg1) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = item;
            message.arg1 = arg1;
            handler.sendMessage(message);
        }
    }
}
