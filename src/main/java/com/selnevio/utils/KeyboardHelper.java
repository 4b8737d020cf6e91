/*
 * Wraps SoftKeyboardUtil.setListener, forwarding its show and hide calls with the same height to a
 * KeyboardListener.
 */
package com.selnevio.utils;

import android.app.Activity;

/**
 * Another name of SoftKeyboardUtil, with its listener's other method names.
 */
public final class KeyboardHelper {

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    private KeyboardHelper() {
    }

    /**
     * The height is how many pixels the visible window shrank or grew, as SoftKeyboardUtil
     * measures it.
     */
    public static void addListener(Activity activity, final KeyboardListener listener) {
        SoftKeyboardUtil.setListener(activity, new SoftKeyboardUtil.OnKeyboardChangeListener() {
            @Override
            public void keyboardShow(int height) {
                listener.onKeyboardShown(height);
            }

            @Override
            public void keyboardHide(int height) {
                listener.onKeyboardHidden(height);
            }
        });
    }
}
