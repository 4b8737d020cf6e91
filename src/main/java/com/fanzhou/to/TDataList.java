package com.fanzhou.to;

import java.util.ArrayList;
import java.util.List;

/**
 * A backend reply that carries a list: result 1 is success, errorMsg says why not.
 */
public class TDataList<T> {

    private int result;
    private String errorMsg;
    private List<T> list = new ArrayList<T>();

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

    public List<T> getList() {
        return list;
    }
}
