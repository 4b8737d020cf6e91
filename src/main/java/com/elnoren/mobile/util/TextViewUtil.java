package com.elnoren.mobile.util;

import android.widget.TextView;

public class TextViewUtil {

    /**
     * Sets the text, or clears it for null.
     */
    public static void setText(TextView textView, String text) {
        textView.setText(text == null ? "" : text);
    }
}
