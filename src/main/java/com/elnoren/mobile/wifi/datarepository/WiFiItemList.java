/*
 * Holds LiveDataLoader items and, after each add or remove, tells every registered non-null
 * listener the list's new size.
 */
package com.elnoren.mobile.wifi.datarepository;

import java.util.ArrayList;
import java.util.List;

public class WiFiItemList {

    public interface OnSizeChangedListener{
        void onSizeChanged(WiFiItemList obj, int size);
    }

    private List<LiveDataLoader> items = new ArrayList<>();

    private List<OnSizeChangedListener> listeners = new ArrayList<>();

    public void addItem(LiveDataLoader item) {
        items.add(item);

        // Each listener is given the size after the change; for example, adding to an empty list
        // reports 1.
        for(OnSizeChangedListener listener:listeners) {
            if (listener != null) {
                listener.onSizeChanged(this, items.size());
            }
        }

    }

    public void removeItem(LiveDataLoader item) {
        // Listeners are notified even when the item was not in the list, in which case they
        // receive the unchanged size.
        items.remove(item);

        for(OnSizeChangedListener listener:listeners) {
            if (listener != null) {
                listener.onSizeChanged(this, items.size());
            }
        }
    }

    /**
     * Duplicates are allowed, and a listener added twice is notified twice.
     */
    public void addListener(OnSizeChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnSizeChangedListener listener) {
        listeners.remove(listener);
    }

    public int getSize() {
        return items.size();
    }



}
