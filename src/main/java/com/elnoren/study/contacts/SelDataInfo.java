package com.elnoren.study.contacts;

import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen receivers in the order they were chosen.
 */
public class SelDataInfo {

    private List<SelReceiverInfo> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }

    public void addItem(SelReceiverInfo item) {
        items.add(item);
    }
}
