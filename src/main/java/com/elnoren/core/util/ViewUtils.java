package com.elnoren.core.util;

import android.view.View;

/**
 * Finding views without casts.
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
