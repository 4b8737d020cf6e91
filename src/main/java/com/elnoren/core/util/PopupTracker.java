/*
 * Holds one shared registry of the popup windows and dialogs handed to it, so they can be closed
 * together. Each one is added to its list when registered and removes itself when dismissed,
 * through a dismiss listener installed at registration.
 */
package com.elnoren.core.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the popups that are showing, so they can be closed together.
 */
public class PopupTracker {

    private static final PopupTracker instance = new PopupTracker();

    private final List<PopupWindow> popups = new ArrayList<PopupWindow>();
    private final List<Dialog> dialogs = new ArrayList<Dialog>();

    public static PopupTracker getInstance() {
        return instance;
    }

    public void addPopup(final PopupWindow popup) {
        popups.add(popup);
        // This call replaces any dismiss listener the popup already had. A listener set on the
        // popup after this call would replace this one instead, and the popup would then stay in
        // the list.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popups.remove(popup);
            }
        });
    }

    public void track(final Dialog dialog) {
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialogs.remove(dialog);
            }
        });
    }
}
