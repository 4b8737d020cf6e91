package com.fanzhou.to;

/**
 * A backend reply whose "msg" is the object it carries: result 1 is success, errorMsg says why not.
 */
public class TMsg<T> {

    private int result;
    private String errorMsg;
    private T msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }
}
