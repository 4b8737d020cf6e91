/*
 * Client side of the HTTP async service. Once bound, it takes the AsyncRequestClient out of the
 * service's local binder and forwards every execute() overload to it unchanged. Callers bind() and
 * then awaitConnection() before executing, because the delegate is set only in
 * onServiceConnected().
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.os.IBinder;

import com.elnoren.core.AsyncRequestClient;
import com.elnoren.http.module.AbstractHttpAsyncService;
import com.elnoren.util.StoragePaths;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class HttpAsyncClientService extends AbstractServiceProvider implements AsyncRequestClient {

    private static final String TAG = "httpAsyncClientProvider";

    private AsyncRequestClient client;

    @Override
    public boolean isConnected() {
        // Reports connected only when the binding is up, the delegate has been received and the
        // delegate itself says it is connected.
        return super.isConnected() && client != null && client.isConnected();
    }

    @Override
    public void execute(HttpUriRequest request, AsyncRequestClient.Callback callback) {
        client.execute(request, callback);
    }

    @Override
    public void execute(HttpUriRequest request, Object tag, AsyncRequestClient.Callback callback) {
        client.execute(request, tag, callback);
    }

    @Override
    public void execute(HttpUriRequest request, HttpContext context, Object tag, AsyncRequestClient.Callback callback) {
        client.execute(request, context, tag, callback);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest request) {
        return client.execute(request);
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest request, HttpContext context) {
        return client.execute(request, context);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be the service's LocalBinder, which is handed over only for a service in
        // the same process; any other binder type throws ClassCastException here.
        client = ((AbstractHttpAsyncService.LocalBinder)binder).getClient();
        // Set before the superclass wakes awaitConnection().
        super.onServiceConnected(name, binder);
    }

    @Override
    protected String getServiceAction() {
        // The action string that bind() puts in the intent to locate the service.
        return StoragePaths.httpAsyncServiceAction;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
    }
}
