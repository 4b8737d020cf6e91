/*
 * Fetches text in the background and keeps the last Result, so onStartLoading redelivers it
 * instead of loading again. loadInBackground either lets an OnLoadingListener fill a new Result or
 * calls loadResult on "apiUrl". Either way, the OnCompleteListener then sees that Result on the
 * same background thread before it is stored and returned. The static load, post and loadResult
 * methods, which DepDataLoader and MsgLoader also call, share one private load that escapes the
 * URL, sends a GET, a form POST or an entity POST, and reads the body as UTF-8.
 */
package com.fanzhou.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.fanzhou.loader.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Loads the text at the "apiUrl" of its arguments. The listener sees the result on the loader's
 * thread, before the loader delivers it.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    private final Bundle args;
    private final HttpEntity entity;
    /**
     * Called after either way of filling the result, so it can change the Result before delivery.
     */
    private OnCompleteListener onCompleteListener;
    private OnLoadingListener onLoadingListener;
    /**
     * Reused by onStartLoading; stays null until the first load ends.
     */
    private Result result;

    public DataLoader(Context context, Bundle args) {
        this(context, args, null);
    }

    /**
     * With an entity, it is POSTed to "apiUrl".
     */
    public DataLoader(Context context, Bundle args, HttpEntity entity) {
        super(context);
        this.args = args;
        this.entity = entity;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * The listener fills the result itself on the loader's thread, in place of loading "apiUrl".
     */
    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public Result loadInBackground() {
        Result result;
        // With this listener, "apiUrl" and the entity are not used at all.
        if (onLoadingListener != null) {
            result = new Result();
            onLoadingListener.onLoadingInBackground(this, result);
        } else {
            result = loadResult(args.getString("apiUrl"), entity);
        }
        // Gets the loader's context and id, and runs off the main thread.
        if (onCompleteListener != null) {
            onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
        }
        this.result = result;
        return result;
    }

    /**
     * The reply's text as a result of status 1, or status 0 with the error when there is none;
     * with an entity, it is POSTed.
     */
    public static Result loadResult(String url, HttpEntity entity) {
        Result result = new Result();
        // Status 1 only means text arrived; whether the reply itself reports success is left to
        // the parsers.
        try {
            result.setRawData(load(url, null, entity));
            result.setStatus(1);
        } catch (IOException e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * POSTs the entity (a multipart form, say) and returns the reply's text.
     */
    public static String post(String url, HttpEntity entity) throws IOException {
        return load(url, null, entity);
    }

    /**
     * GETs the URL, or POSTs the form when there is one, and returns the reply's text.
     */
    public static String load(String url, Map<String, String> form) throws IOException {
        // A null form makes this a plain GET.
        return load(url, form, null);
    }

    private static String load(String url, Map<String, String> form, HttpEntity entity) throws IOException {
        // Waits up to 15 seconds to connect and 30 seconds for each read.
        HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // An entity wins over a form; with neither, nothing is written and the request stays a
            // GET.
            if (entity != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The entity's own content type is sent, e.g. a multipart type that carries its
                // boundary.
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                try (OutputStream out = conn.getOutputStream()) {
                    entity.writeTo(out);
                }
            } else if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    // Null values are left out, not sent empty: {a=1, b=null, c="x y"} gives
                    // "a=1&c=x+y", in the map's own order.
                    if (field.getValue() == null) {
                        continue;
                    }
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            // Sends the request and waits for the status; codes of 400 and up throw, so error
            // bodies are never read.
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The body is read in 8 KB chunks and decoded as UTF-8, whatever charset the
                // server names.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including thrown exceptions.
            conn.disconnect();
        }
    }

    /**
     * Spaces and non-ASCII characters percent-encoded (UTF-8), as the device's HTTP stack sends
     * them.
     */
    private static String escape(String url) throws IOException {
        StringBuilder out = new StringBuilder();
        // Steps by code point, so a surrogate pair is encoded as one character; printable ASCII,
        // including '%', '?' and '#', is kept, so existing escapes survive. Example: "a b/é"
        // becomes "a%20b/%C3%A9".
        for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
            int c = url.codePointAt(i);
            if (c > 0x20 && c < 0x7f) {
                out.append((char) c);
            } else {
                // URLEncoder writes a space as '+'; here it becomes %20. A '+' already in the URL
                // is ASCII and taken by the branch above.
                out.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8").replace("+", "%20"));
            }
        }
        return out.toString();
    }

    /**
     * Called on the loader's background thread.
     */
    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int loaderId, Result result);
    }

    /**
     * Called on the loader's background thread with an empty Result to fill.
     */
    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader loader, Result result);
    }
}
