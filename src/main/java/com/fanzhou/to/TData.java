package com.fanzhou.to;

/**
 * A backend reply: result 1 on success, msg or errorMsg on failure, and its data.
 */
public class TData<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
