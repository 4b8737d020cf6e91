// Part of the plain stand-in for the Hyphenate IM SDK (not served here): what the SDK would ask its
// IM server for (groups, read receipts) it asks the app's backend stand-in at http://im.example/.
package com.hyphenate.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class ImServer {

    /** The JSON object at the path; null when the server has none. */
    static JsonObject get(String path) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://im.example/" + path).openConnection();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
