/*
 * Guice module that builds one shared Apache HttpClient and one thread pool and binds them for
 * injection. configure() keeps both in static fields so that onTerminate() can shut them down when
 * the app ends. If configure() runs again, the fields point at the newest instances.
 * HttpAsyncClientService and RequestHandlerSelector are bound as plain types for Guice to
 * construct.
 */
package com.elnoren.http;

import com.elnoren.core.RequestHandlerSelector;
import com.elnoren.core.util.PriorityRunnable;
import com.elnoren.util.StoragePaths;
import com.google.inject.AbstractModule;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpModule extends AbstractModule {

    public static final int DEFAULT_CONNECTION_TIMEOUT = 30000; // ms
    public static final int DEFAULT_SO_TIMEOUT = 30000; // ms
    public static final int OPDS_CONNECTION_TIMEOUT = 60000; 
    public static final int OPDS_SO_TIMEOUT = 90000; 

    private static HttpClient httpClient;
    public static ExecutorService executorService;

    @Override
    protected void configure() {
        final HttpParams httpParams = new BasicHttpParams();

        // Allows 64 connections in total and up to 32 to any one route, shared by all threads that
        // use the client.
        ConnManagerParams.setMaxTotalConnections(httpParams, 8*8);//maxConnectionsPerRoute*2
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(32));
        HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(httpParams, StoragePaths.userAgent);

        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        // Both the connect timeout and the socket read timeout are 30 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setLinger(httpParams, 8000);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SO_TIMEOUT);

        //区别http和https
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain sockets serve http on port 80, and the library's default SSL socket factory serves
        // https on port 443.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe connection manager lets the single client be used by many pool threads
        // at once.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(cm, httpParams);

        /* 
         * 此线程池的关键参数如下：
         * corePoolSize 0
         * maximumPoolSize 256
         * keepAliveTime 300s
         */
        executorService = new ThreadPoolExecutor(0, 256, 300000L, TimeUnit.MILLISECONDS,
                    new SynchronousQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable runnable) {
                            // Each thread is created in a new thread group of its own, and all of
                            // these groups have the same name.
                            Thread th = new Thread(new ThreadGroup("ssreader-thread-pool"), runnable);
                            // Daemon flag and priority come from the runnable when it is a
                            // PriorityRunnable; any other runnable gets a daemon thread at normal
                            // priority.
                            if (runnable instanceof PriorityRunnable) {
                                PriorityRunnable util = (PriorityRunnable)runnable;
                                th.setDaemon(util.isDaemon());
                                th.setPriority(util.getPriority());
                            } else {
                                th.setDaemon(true);
                                th.setPriority(Thread.NORM_PRIORITY);
                            }
                            return th;
                        }

                    });
        // A SynchronousQueue holds no tasks. Each task goes to an idle thread or a new one, and
        // once 256 threads are busy a further submit is rejected with RejectedExecutionException.
        // The same pool is bound as both ExecutorService and Executor.
        bind(ExecutorService.class).toInstance(executorService);

        bind(Executor.class).toInstance(executorService);

        bind(HttpAsyncClientService.class);

        bind(HttpClient.class).toInstance(httpClient);

        bind(RequestHandlerSelector.class);

    }

    /**
     * 关闭线程池和连接管理器
     */
    public static void onTerminate() {
        // The null checks skip whichever of the two configure() has not built yet.
        if (executorService != null) {
            // shutdown() rejects new tasks and lets running ones finish, without waiting for them.
            executorService.shutdown();
        }
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

}
