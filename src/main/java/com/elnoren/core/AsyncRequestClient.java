/*
 * The contract for running Apache HTTP requests asynchronously. A request either reports through a
 * Callback or returns a Future of its response, optionally with an HttpContext and a tag.
 */
package com.elnoren.core;

import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * 异步执行http请求的客户端
 */
public interface AsyncRequestClient {

    interface Callback {
        /**
         * err carries an I/O failure of the request; the callback may itself throw IOException.
         */
        void onCompleted(HttpUriRequest request, HttpResponse response, Object att, IOException err) throws IOException;
    }

    boolean isConnected();

    void execute(HttpUriRequest request, Callback callback);

    void execute(HttpUriRequest request, Object tag, Callback callback);

    void execute(HttpUriRequest request, HttpContext context, Object tag, Callback callback);

    Future<HttpResponse> execute(HttpUriRequest request);

    Future<HttpResponse> execute(HttpUriRequest request, HttpContext context);
}
