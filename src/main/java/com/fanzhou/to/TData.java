package com.fanzhou.to;

/**
 * A backend reply: result 1 is success, errorMsg says why not, data is what it carries.
 */
public class TData<T> {

    private int result;
    private String msg;
    private String errorMsg;
    private T data;
    private String json;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** The raw reply, when the caller keeps it. */
    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
