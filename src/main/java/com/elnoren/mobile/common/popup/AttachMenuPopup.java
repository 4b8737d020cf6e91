/*
 * Shows a list of strings as an AlertDialog, either as a plain list or as a single-choice list
 * with the current index checked, and reports the outcome to one listener. Callers call an init
 * overload first, may set the selected index and listener, then call show. The picked flag is
 * reset on each show and set by the click handler, which lets the dismiss handler tell a pick from
 * any other close.
 */
package com.elnoren.mobile.common.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

/**
 * A menu of text items attached to a view; the picked one is marked and handed to the listener.
 */
public class AttachMenuPopup {

    /**
     * Every callback has an empty default, so an implementer overrides only what it needs;
     * onItemSelected forwards to onItemClick unless it is overridden.
     */
    public interface AttachMenuListener {
        default void onDismiss() {
        }

        default void onItemSelected(String item) {
            onItemClick(item);
        }

        default void onItemClick(String item) {
        }

        /** Closed without an item picked. */
        default void onCancel() {
        }
    }

    private Context context;
    private List<String> items;
    private boolean checkable;
    /**
     * -1 means no item is checked. Each pick overwrites it, so showing a checkable menu again
     * checks the last pick.
     */
    private int selectedIndex = -1;
    private AttachMenuListener listener;
    private String title;
    /**
     * Written by the click handler and read by the dismiss handler. A pick leads to onItemSelected
     * and onDismiss but not onCancel.
     */
    private boolean picked;

    public void init(Context context, List<String> items, boolean checkable) {
        this.context = context;
        this.items = items;
        this.checkable = checkable;
    }

    public void init(Context context, List<String> items) {
        init(context, items, false);
    }

    public void init(Context context, List<String> items, String title) {
        init(context, items, false);
        this.title = title;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setAttachMenuListener(AttachMenuListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                picked = true;
                // A single-choice list does not close the dialog when an item is tapped, so the
                // handler closes it here.
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemSelected(items.get(which));
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        picked = false;
        String[] texts = items.toArray(new String[0]);
        // Checkable menus show radio items with selectedIndex checked. Otherwise a plain list is
        // shown.
        if (checkable) {
            builder.setSingleChoiceItems(texts, selectedIndex, onClick);
        } else {
            builder.setItems(texts, onClick);
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                    // Back, an outside tap or any other close without a pick reports onCancel
                    // after onDismiss.
                    if (!picked) {
                        listener.onCancel();
                    }
                }
            }
        }).show();
    }
}
