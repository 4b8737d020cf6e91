/*
 * Generic wrappers around findViewById that cast the result to whatever view type the caller's
 * variable expects.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.view.View;

/**
 * Finding views without casts.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
