// Part of the plain stand-in for the Baidu map and location SDKs (not served here): what they would
// ask their servers (network positioning, reverse geocoding) they ask the app's backend stand-in at
// http://api.map.example/, on a worker thread, answering on the main thread.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MapServer {

    public interface Answer {
        void onAnswer(JsonObject json);
    }

    /** Gets the JSON at the path and query; the answer is null when the server gives none. */
    public static void get(final String pathAndQuery, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject json = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL("http://api.map.example/" + pathAndQuery).openConnection();
                    if (conn.getResponseCode() == 200) {
                        try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                            json = JsonParser.parseReader(in).getAsJsonObject();
                        }
                    }
                } catch (Exception e) {
                    json = null;
                }
                final JsonObject result = json;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result);
                    }
                });
            }
        }).start();
    }
}
