/*
 * A plain EditText that only passes its context and XML attributes to the framework constructor.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The topic editor's text field.
 */
public class AtToInBlueEditText extends EditText {

    public AtToInBlueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
