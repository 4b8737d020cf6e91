package com.elnoren.mobile.study.api;

/**
 * The service's envelope: result 1 is success, msg says why not, data is the answer.
 */
public class Data<T> {

    private int result;
    private String msg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
