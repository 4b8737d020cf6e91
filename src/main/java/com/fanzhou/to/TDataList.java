package com.fanzhou.to;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A backend reply that carries a list: result 1 is success, errorMsg says why not. The list comes
 * as "list" or, in some replies, as data's "list".
 */
public class TDataList<T> {

    private int result;
    private String errorMsg;
    private List<T> list = new ArrayList<T>();
    private TList<T> data;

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

    public TList<T> getData() {
        return data;
    }

    public void setData(TList<T> data) {
        this.data = data;
    }

    /**
     * The generic type of a reply listing items of the given class, for the JSON helper.
     */
    public static Type getType(Class<?> itemClass) {
        return TypeToken.getParameterized(TDataList.class, itemClass).getType();
    }
}
