package com.fanzhou.to;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A backend reply whose data is a list: {"result":1,"data":{"list":[...]}}.
 */
public class TDataList<T> extends TData<TList<T>> {

    /**
     * The generic type of a reply listing items of the given class, for the JSON helper.
     */
    public static Type getType(Class<?> itemClass) {
        return TypeToken.getParameterized(TDataList.class, itemClass).getType();
    }
}
