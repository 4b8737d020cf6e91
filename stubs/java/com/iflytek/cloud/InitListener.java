package com.iflytek.cloud;

/** Stand-in for the speech SDK (not served): told the recognizer's start-up code. */
public interface InitListener {
    void onInit(int code);
}
