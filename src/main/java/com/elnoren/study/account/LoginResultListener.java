/*
 * Hears how a third-party sign-in ended: failed with a message, or cancelled.
 */
package com.elnoren.study.account;

public interface LoginResultListener {

    void onFailure(String message);

    void onCancel();
}
