/*
 * Keeps receiver entries in the order they were added; callers add them, read them by index and
 * prune them. contains and retain match receivers by reference identity, so an equal but distinct
 * object counts as absent.
 */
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

    public int size() {
        return items.size();
    }

    public SelReceiverInfo get(int index) {
        return items.get(index);
    }

    boolean contains(Object obj) {
        for (SelReceiverInfo item : items) {
            if (item.getObj() == obj) {
                return true;
            }
        }
        return false;
    }

    /** Drops the entries whose receiver is not one of these. */
    void retain(List<Object> objs) {
        // Walks backwards so that removing index i doesn't shift the entries still to check; e.g.
        // with items A,B,C and objs [A,C], i=1 removes B and i=0 still reaches A.
        for (int i = items.size() - 1; i >= 0; i--) {
            boolean kept = false;
            for (Object o : objs) {
                kept |= o == items.get(i).getObj();
            }
            if (!kept) {
                items.remove(i);
            }
        }
    }
}
