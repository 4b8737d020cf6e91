package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The view of a topic's attachments.
 */
public class ViewAttachment extends LinearLayout {

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
