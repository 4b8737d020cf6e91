package com.elnoren.reader;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Asks whether to delete a mark together with its note: confirm (tv_confirm) or cancel
 * (tv_cancel) both go to the listener.
 */
public class NoteDialog extends Dialog {

    public NoteDialog(Context context, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.lib_reader_dialog_note_delete);
        TextView confirm = findViewById(R.id.tv_confirm);
        TextView cancel = findViewById(R.id.tv_cancel);
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
    }
}
