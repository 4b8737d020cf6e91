package com.elnoren.core.util;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the popups that are showing, so they can be closed together.
 */
public class PopupTracker {

    private static final PopupTracker instance = new PopupTracker();

    private final List<PopupWindow> popups = new ArrayList<PopupWindow>();

    public static PopupTracker getInstance() {
        return instance;
    }

    public void addPopup(final PopupWindow popup) {
        popups.add(popup);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popups.remove(popup);
            }
        });
    }
}
