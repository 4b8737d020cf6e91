/*
 * Shows a plain list dialog whose entries come from the add_resource_menu array, and maps the
 * tapped index to one listener call. The listener must be set before show, because taps call it
 * without a check.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.elnoren.mobile.R;

/**
 * The kinds of resource a user can add to a group folder: local resources, notes, cloud files and
 * web pages.
 */
public class AddResourceMenu {

    private final Activity activity;
    private AddResourceMenuListener listener;

    public AddResourceMenu(Activity activity, View anchor) {
        this.activity = activity;
    }

    public void setListener(AddResourceMenuListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(R.array.add_resource_menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 goes to local resources, 1 to notes and 2 to cloud files. Every
                        // other index goes to onWebCloudClick, including any entry past the
                        // fourth, so the array's order has to match these branches.
                        if (which == 0) {
                            listener.onLocalResourceClick();
                        } else if (which == 1) {
                            listener.onNoteClick();
                        } else if (which == 2) {
                            listener.onCloudFileClick();
                        } else {
                            listener.onWebCloudClick();
                        }
                    }
                })
                .show();
    }

    public interface AddResourceMenuListener {
        void onLocalResourceClick();

        void onWebCloudClick();

        void onNoteClick();

        void onCloudFileClick();
    }
}
