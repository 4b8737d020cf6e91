/*
 * Eager singleton that builds a NoteDialog with one listener for both buttons, shows it and
 * returns it for the caller to dismiss.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.view.View;

public class NoteDialogFactory {

    private static final NoteDialogFactory instance = new NoteDialogFactory();

    public static NoteDialogFactory get() {
        return instance;
    }

    public NoteDialog showDeleteDialog(Activity activity, View.OnClickListener listener) {
        NoteDialog dialog = new NoteDialog(activity, listener);
        dialog.show();
        return dialog;
    }
}
