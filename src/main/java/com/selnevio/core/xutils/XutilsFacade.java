package com.selnevio.core.xutils;

import android.os.Handler;
import android.os.Looper;

import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP client: sends a request on a worker thread and gives the reply text to the callback on
 * the main thread.
 */
public final class XutilsFacade {
    private static final XutilsFacade HTTP = new XutilsFacade();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private XutilsFacade() {
    }

    public static XutilsFacade http() {
        return HTTP;
    }

    public void get(HttpRequest request, Callback.CommonCallback callback) {
        request(HttpMethod.GET, request, callback);
    }

    public void post(HttpRequest request, Callback.CommonCallback callback) {
        request(HttpMethod.POST, request, callback);
    }

    @SuppressWarnings("unchecked")
    public void request(final HttpMethod method, final HttpRequest request, final Callback.CommonCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Throwable error = null;
                try {
                    result = send(method, request);
                } catch (IOException e) {
                    error = e;
                }
                final String r = result;
                final Throwable ex = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ex == null) {
                                callback.onSuccess(r);
                            } else {
                                callback.onError(ex, false);
                            }
                        } catch (RuntimeException e) {
                            callback.onError(e, true);
                        }
                        callback.onFinished();
                    }
                });
            }
        });
    }

    private static String send(HttpMethod method, HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.buildUri(method)).openConnection();
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (method != HttpMethod.GET) {
            byte[] body = request.buildBody().getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = conn.getResponseCode();
        if (code >= 400) {
            throw new IOException("HTTP " + code + " " + request.getUri());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
