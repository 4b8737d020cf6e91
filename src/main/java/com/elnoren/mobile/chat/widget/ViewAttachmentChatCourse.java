package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A course shared in a chat: its title line and an extra line that can be hidden.
 */
public class ViewAttachmentChatCourse extends LinearLayout {

    private final TextView extraInfo;

    public ViewAttachmentChatCourse(Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText("课程");
        addView(title);
        extraInfo = new TextView(context);
        addView(extraInfo);
    }

    public void hideExtraInfo() {
        extraInfo.setVisibility(View.GONE);
    }
}
