/*
 * Declares the generic success-or-failure result callback that models use to report outcomes.
 */
package com.selnevio.recordereditor.activity.model;

/**
 * Callbacks of the models.
 */
public interface ModelCallbacks {

    interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(String message);
    }
}
