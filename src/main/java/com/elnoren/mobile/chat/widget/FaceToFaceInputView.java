package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The four-digit code of a face-to-face group as it is typed; unfilled places show as "_".
 */
public class FaceToFaceInputView extends TextView {

    private static final int LENGTH = 4;

    private final StringBuilder input = new StringBuilder();

    public FaceToFaceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show();
    }

    /**
     * Adds a digit; true when the code is complete.
     */
    public boolean appendInput(String digit) {
        if (input.length() >= LENGTH) {
            return false;
        }
        input.append(digit);
        show();
        return input.length() == LENGTH;
    }

    public void clearInput() {
        input.setLength(0);
        show();
    }

    public String getInputText() {
        return input.toString();
    }

    private void show() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            shown.append(i < input.length() ? input.charAt(i) : '_').append(' ');
        }
        setText(shown.toString().trim());
    }
}
