package com.elnoren.library.network.support;

/**
 * Told the outcome of a request: its result, or the error that stopped it.
 */
public interface ResultCallback<T> {

    void onResult(T result);

    void onError(Throwable throwable);
}
