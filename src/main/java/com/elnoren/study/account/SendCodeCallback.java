/*
 * Follows a verification-code request; onStart and onComplete may stay no-ops.
 */
package com.elnoren.study.account;

public interface SendCodeCallback {

    default void onStart() {
    }

    default void onComplete() {
    }

    void onFailure(String msg);

    void onSuccess(String message);
}
