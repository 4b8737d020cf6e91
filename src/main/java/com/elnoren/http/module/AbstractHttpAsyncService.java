/*
 * A bound service that runs HTTP requests on a thread pool and hands callers an AsyncRequestClient
 * through its binder. Subclasses supply the HttpClient and the ExecutorService. onCreate builds
 * both and onDestroy shuts both down. The client reads both fields, so it works only between those
 * two calls. A request either reports to a callback on a pool thread or returns a Future.
 */
package com.elnoren.http.module;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.core.AsyncRequestClient;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * 在线程池中执行http请求的服务，绑定后通过LocalBinder取得客户端
 */
public abstract class AbstractHttpAsyncService extends Service {

    /**
     * Binder for callers in the same process. getClient returns the single client instance that
     * every binding shares.
     */
    public class LocalBinder extends Binder {
        public AsyncRequestClient getClient() {
            return client;
        }
    }

    private final IBinder binder = new LocalBinder();
    private HttpClient httpClient;
    private ExecutorService executor;

    protected abstract HttpClient createHttpClient();

    protected abstract ExecutorService createExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        httpClient = createHttpClient();
        executor = createExecutor();
    }

    @Override
    public void onDestroy() {
        // Stops the executor from accepting new requests before the connection manager releases
        // its connections.
        executor.shutdown();
        httpClient.getConnectionManager().shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final AsyncRequestClient client = new AsyncRequestClient() {
        @Override
        public boolean isConnected() {
            // True once onCreate has built the client, and until onDestroy shuts the executor
            // down.
            return httpClient != null && !executor.isShutdown();
        }

        @Override
        public void execute(HttpUriRequest request, Callback callback) {
            execute(request, null, null, callback);
        }

        @Override
        public void execute(HttpUriRequest request, Object tag, Callback callback) {
            execute(request, null, tag, callback);
        }

        // The body runs on a pool thread. A failed request reaches the callback with a null
        // response and the IOException. A successful one reaches it with the response and a null
        // error.
        @Override
        public void execute(final HttpUriRequest request, final HttpContext context, final Object tag, final Callback callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpResponse response = null;
                    IOException err = null;
                    try {
                        response = httpClient.execute(request, context);
                    } catch (IOException e) {
                        err = e;
                    }
                    // An IOException thrown by the callback, such as one raised while reading the
                    // body, is only printed, so the pool task does not end with it.
                    try {
                        callback.onCompleted(request, response, tag, err);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public Future<HttpResponse> execute(HttpUriRequest request) {
            return execute(request, (HttpContext) null);
        }

        @Override
        public Future<HttpResponse> execute(final HttpUriRequest request, final HttpContext context) {
            // In this Future form, an IOException from the request surfaces from Future.get
            // wrapped in an ExecutionException.
            return executor.submit(new Callable<HttpResponse>() {
                @Override
                public HttpResponse call() throws IOException {
                    return httpClient.execute(request, context);
                }
            });
        }
    };
}
