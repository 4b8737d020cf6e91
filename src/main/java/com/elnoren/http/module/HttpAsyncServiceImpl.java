/*
 * Completes the abstract service with the HttpClient and ExecutorService bound in HttpModule. Both
 * come from one Guice injector, which is built on first use.
 */
package com.elnoren.http.module;

import com.elnoren.http.HttpModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.net.ProxySelector;
import java.util.concurrent.ExecutorService;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * 使用HttpModule配置的HttpClient和线程池的http服务
 */
public class HttpAsyncServiceImpl extends AbstractHttpAsyncService {

    private Injector injector;

    /**
     * Built lazily so that both create methods, called one after the other from onCreate, share
     * the same injector.
     */
    private Injector injector() {
        if (injector == null) {
            injector = Guice.createInjector(new HttpModule());
        }
        return injector;
    }

    @Override
    protected HttpClient createHttpClient() {
        HttpClient client = injector().getInstance(HttpClient.class);
        // 与系统一样按系统代理设置连接
        if (client instanceof DefaultHttpClient) {
            DefaultHttpClient defaultClient = (DefaultHttpClient) client;
            defaultClient.setRoutePlanner(new ProxySelectorRoutePlanner(
                    defaultClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        }
        return client;
    }

    @Override
    protected ExecutorService createExecutor() {
        return injector().getInstance(ExecutorService.class);
    }
}
