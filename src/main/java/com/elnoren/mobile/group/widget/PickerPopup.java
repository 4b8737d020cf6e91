/*
 * Builds an AlertDialog with two list entries and routes the choice to a PickerListener: the first
 * entry goes to onCamera, the second to onAlbum, and a cancel by back or outside tap goes to
 * onCancel. setListener must be called before show, because every callback dereferences the
 * listener.
 */
package com.elnoren.mobile.group.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Asks where a picture comes from: the camera or the album.
 */
public class PickerPopup {

    public interface PickerListener {
        void onCamera();

        void onAlbum();

        void onCancel();
    }

    private final Context context;
    private PickerListener listener;
    /**
     * Kept so dismiss can close the latest dialog; each show builds a new one and replaces this
     * reference.
     */
    private AlertDialog dialog;

    public PickerPopup(Context context) {
        this.context = context;
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == 0) {
                            listener.onCamera();
                        } else {
                            listener.onAlbum();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /**
     * Does nothing before the first show or when the dialog is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
