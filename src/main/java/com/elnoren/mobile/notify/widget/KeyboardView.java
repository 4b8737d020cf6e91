/*
 * Builds a three-column grid of eleven buttons in code. Each tap reports the key's text to the
 * listener, except the clear key, which calls onInputCleared instead.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * A number pad: each digit key reports its digit, the clear key clears the input.
 */
public class KeyboardView extends GridLayout {

    public interface OnInputChangedListener {
        void onInputChanged(String keycodeStr);

        void onInputCleared();
    }

    private static final String CLEAR = "清空";

    private OnInputChangedListener listener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        // Keys 1–9 fill three rows; the clear key and 0 share the fourth row, whose last cell
        // stays empty.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", CLEAR, "0"};
        for (final String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setOnInputChanged are dropped.
                    if (listener == null) {
                        return;
                    }
                    if (CLEAR.equals(key)) {
                        listener.onInputCleared();
                    } else {
                        // Reports only the tapped digit, not an accumulated input string.
                        listener.onInputChanged(key);
                    }
                }
            });
            addView(button);
        }
    }

    public void setOnInputChanged(OnInputChangedListener listener) {
        this.listener = listener;
    }
}
