package com.selnevio.recordereditor.callback;

/**
 * The result of a note operation, on the main thread. Failures come to onError, which passes
 * them on to onFailure (screens implement one of the two).
 */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    default void onError(String message) {
        onFailure(message);
    }

    default void onFailure(String message) {
    }
}
