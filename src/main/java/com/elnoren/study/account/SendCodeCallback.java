package com.elnoren.study.account;

public interface SendCodeCallback {

    void onComplete();

    void onFailure(String msg);

    void onSuccess(String message);
}
