/*
 * Sends HTTP requests with HttpURLConnection on a shared cached thread pool and delivers the
 * outcome on the main thread. request hands the work to a worker, which runs send and then posts
 * either onSuccess with the reply or onError with the failure. The returned Cancelable and the
 * result delivery share two flags. finishOnce runs on the main thread for both and lets only the
 * first of them report, so onFinished follows once. A ProgressCallback also receives onWaiting,
 * onStarted and one upload onLoading.
 */
package com.selnevio.core.xutils;

import android.os.Handler;
import android.os.Looper;

import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.RequestParams;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP client (also reached as {@link x#http()} and {@link XutilsFacade#http()}): sends a request
 * on a worker thread and gives the reply text, or the saved file, to the callback on the main thread.
 */
public final class HttpManager {
    /**
     * Single shared instance; the constructor is private.
     */
    static final HttpManager HTTP = new HttpManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Posts to the main looper so that callbacks run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpManager() {
    }

    public Callback.Cancelable get(RequestParams request, Callback.CommonCallback callback) {
        return request(HttpMethod.GET, request, callback);
    }

    public Callback.Cancelable post(RequestParams request, Callback.CommonCallback callback) {
        return request(HttpMethod.POST, request, callback);
    }

    @SuppressWarnings("unchecked")
    public Callback.Cancelable request(final HttpMethod method, final RequestParams request, final Callback.CommonCallback callback) {
        final Callback.ProgressCallback progress = callback instanceof Callback.ProgressCallback
                ? (Callback.ProgressCallback) callback : null;
        if (progress != null) {
            // onWaiting runs on the calling thread, before the task is queued.
            progress.onWaiting();
        }
        // One-element arrays so that the worker, the main-thread runnables and the Cancelable can
        // share and change these flags.
        final boolean[] cancelled = {false};
        final boolean[] finished = {false};
        final java.util.concurrent.Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                try {
                    if (progress != null) {
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                progress.onStarted();
                            }
                        });
                    }
                    result = send(method, request, progress);
                } catch (Exception e) {
                    error = e;
                }
                final Object r = result;
                final Throwable ex = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // Stops here when a cancel was already reported, or reports the cancel now
                        // if it was requested but not yet handled.
                        if (finishOnce(finished, cancelled[0], callback)) {
                            return;
                        }
                        try {
                            if (ex == null) {
                                callback.onSuccess(r);
                            } else {
                                callback.onError(ex, false);
                            }
                        } catch (RuntimeException e) {
                            // A throw from the callback's own onSuccess or onError is passed back
                            // as onError with isOnCallback set to true.
                            callback.onError(e, true);
                        }
                        callback.onFinished();
                    }
                });
            }
        });
        return new Callback.Cancelable() {
            @Override
            public void cancel() {
                cancelled[0] = true;
                // Interrupts the worker if it is running; the cancel report is posted to the main
                // thread.
                task.cancel(true);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        finishOnce(finished, true, callback);
                    }
                });
            }

            @Override
            public boolean isCancelled() {
                return cancelled[0];
            }
        };
    }

    /** Marks the request finished; true when it already was, or when it is cancelled (reported here). */
    private static boolean finishOnce(boolean[] finished, boolean cancelled, Callback.CommonCallback callback) {
        // Both the result path and cancel call this, and whichever runs first on the main thread
        // wins; the other one then returns true and does nothing.
        if (finished[0]) {
            return true;
        }
        finished[0] = true;
        if (cancelled) {
            callback.onCancelled(new Callback.CancelledException("cancelled"));
            callback.onFinished();
        }
        return cancelled;
    }

    private void onMain(Runnable r) {
        mainHandler.post(r);
    }

    private Object send(HttpMethod method, RequestParams request, final Callback.ProgressCallback progress) throws IOException {
        // The address comes from the request, built for the given method.
        HttpURLConnection conn = (HttpURLConnection) new URL(request.buildUri(method)).openConnection();
        conn.setRequestMethod(method.name());
        // Connecting and reading each time out after 15 seconds.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        // Only non-GET requests send a body, along with its content type.
        if (method != HttpMethod.GET) {
            HttpEntity body = request.buildBody();
            final long total = body.getContentLength();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", body.getContentType().getValue());
            OutputStream out = conn.getOutputStream();
            body.writeTo(out);
            out.close();
            if (progress != null) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the whole body as sent at once, after writing it, with total
                        // passed as both the total and the current count.
                        progress.onLoading(total, total, true);
                    }
                });
            }
        }
        int code = conn.getResponseCode();
        // Statuses of 400 and up become an IOException, which reaches the callback as onError.
        if (code >= 400) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + request.getUri());
        }
        InputStream in = conn.getInputStream();
        OutputStream sink = null;
        // ok stays false if reading or writing fails, and the finally block then disconnects.
        boolean ok = false;
        try {
            // With a save path the reply goes to that file; otherwise it goes to memory.
            sink = request.getSaveFilePath() != null
                    ? new FileOutputStream(request.getSaveFilePath()) : new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Copies in 4096-byte chunks until read returns no more bytes.
            for (int n; (n = in.read(b)) > 0; ) {
                sink.write(b, 0, n);
            }
            ok = true;
        } finally {
            if (!ok) {
                conn.disconnect();
            }
            try {
                in.close();
            } finally {
                if (sink != null) {
                    sink.close();
                }
            }
        }
        if (request.getSaveFilePath() != null) {
            return new File(request.getSaveFilePath());
        }
        // The in-memory reply is decoded as UTF-8 text.
        return ((ByteArrayOutputStream) sink).toString("UTF-8");
    }
}
