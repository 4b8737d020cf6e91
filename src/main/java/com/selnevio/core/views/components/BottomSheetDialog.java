/*
 * Builds a dialog from a caller's view, with no title bar, pinned to the bottom of the window. It
 * stretches to the window's width and takes the view's own height.
 */
package com.selnevio.core.views.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that shows a view along the bottom of the screen, the screen's full width.
 */
public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context, View view, boolean cancelable, boolean cancelOnTouchOutside) {
        super(context);
        // Must come before setContentView; the platform refuses to change window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = getWindow();
        // getWindow() is checked for null here, and the gravity and size are applied only when
        // there is a window.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
