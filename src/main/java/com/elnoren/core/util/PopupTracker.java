package com.elnoren.core.util;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the popups shown, so that they can all be closed at once.
 */
public class PopupTracker {

    private static final PopupTracker instance = new PopupTracker();
    private final List<WeakReference<PopupWindow>> popups = new ArrayList<>();

    public static PopupTracker getInstance() {
        return instance;
    }

    public void track(PopupWindow popup) {
        popups.add(new WeakReference<>(popup));
    }

    public void dismissAll() {
        Iterator<WeakReference<PopupWindow>> iterator = popups.iterator();
        while (iterator.hasNext()) {
            PopupWindow popup = iterator.next().get();
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            iterator.remove();
        }
    }
}
