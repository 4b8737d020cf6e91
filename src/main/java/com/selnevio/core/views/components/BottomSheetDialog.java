package com.selnevio.core.views.components;

import android.content.Context;
import android.view.View;

/**
 * A sheet from the bottom of the screen showing the given view.
 */
public class BottomSheetDialog extends android.support.design.widget.BottomSheetDialog {
    public BottomSheetDialog(Context context, View view, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context);
        setContentView(view);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
