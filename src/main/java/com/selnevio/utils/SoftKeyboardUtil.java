/*
 * Adds a global layout listener to the activity's window and compares the visible frame's height
 * with the last one it kept. A shrink of over 200 px is reported as the keyboard showing, a growth
 * of over 200 px as it hiding.
 */
package com.selnevio.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard comes up or goes, from the height its window loses.
 */
public final class SoftKeyboardUtil {

    public interface OnKeyboardChangeListener {
        void keyboardShow(int height);

        void keyboardHide(int height);
    }

    private SoftKeyboardUtil() {
    }

    public static void setListener(Activity activity, final OnKeyboardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Kept separately for each listener added; 0 until the first layout.
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                // The first layout only records the starting height and reports nothing.
                if (lastHeight == 0) {
                    lastHeight = height;
                } else if (lastHeight - height > 200) {
                    listener.keyboardShow(lastHeight - height);
                    lastHeight = height;
                } else if (height - lastHeight > 200) {
                    // Changes of 200 px or less report nothing and keep the old height, so small
                    // resizes add up against it.
                    listener.keyboardHide(height - lastHeight);
                    lastHeight = height;
                }
            }
        });
    }
}
