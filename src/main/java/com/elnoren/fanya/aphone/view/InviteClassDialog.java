/*
 * Builds a dialog entirely in code that shows a course name, a class name, an invite code and a QR
 * image, with rename and forward buttons below them. The setters fill the views and can be called
 * at any time, because each one writes straight to its view. setClazz also keeps the class so that
 * a rename tap can report its name. Each button closes the dialog first and only then calls the
 * listener, if one is set.
 */
package com.elnoren.fanya.aphone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;

/**
 * Invites to a class: the course and class names, the invite code and its QR code, with rename
 * and forward.
 */
public class InviteClassDialog extends Dialog {

    /**
     * Callbacks for the two buttons; onRename receives the class name held at the moment of the
     * tap.
     */
    public interface InviteClassDialogListener {
        void onRename(String className);

        void onForward();
    }

    private final TextView courseNameView;
    private final TextView classNameView;
    private final TextView inviteCodeView;
    private final ImageView qrCodeView;
    /**
     * Kept only so the rename button can read its name; it stays null until setClazz is called.
     */
    private Clazz clazz;
    private InviteClassDialogListener listener;

    public InviteClassDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        courseNameView = new TextView(context);
        classNameView = new TextView(context);
        inviteCodeView = new TextView(context);
        qrCodeView = new ImageView(context);
        Button renameButton = new Button(context);
        renameButton.setText("重命名");
        Button forwardButton = new Button(context);
        forwardButton.setText("转发");
        layout.addView(courseNameView);
        layout.addView(classNameView);
        layout.addView(inviteCodeView);
        // LayoutParams sizes are in raw pixels, so the QR image is 400 by 400 pixels on every
        // screen density.
        layout.addView(qrCodeView, new LinearLayout.LayoutParams(400, 400));
        layout.addView(renameButton);
        layout.addView(forwardButton);
        setContentView(layout);
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is already gone even
                // when no listener is set.
                dismiss();
                if (listener != null) {
                    // A null name is passed when setClazz was never called or was given null.
                    listener.onRename(clazz == null ? null : clazz.name);
                }
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onForward();
                }
            }
        });
    }

    public void setInviteInfo(String inviteCode, String qrCodeUrl) {
        inviteCodeView.setText("邀请码：" + inviteCode);
        // Glide loads the image asynchronously for this dialog's context, so the QR image appears
        // only once the load finishes.
        Glide.with(getContext()).load(qrCodeUrl).into(qrCodeView);
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
        // A null class sets empty text, which clears any name shown before.
        classNameView.setText(clazz == null ? "" : clazz.name);
    }

    public void setCourseName(String courseName) {
        courseNameView.setText(courseName);
    }

    public void setListener(InviteClassDialogListener listener) {
        this.listener = listener;
    }
}
