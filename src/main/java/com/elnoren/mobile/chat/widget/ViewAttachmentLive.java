package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A live course shared in a chat: its title line and an extra line.
 */
public class ViewAttachmentLive extends LinearLayout {

    public final TextView extraInfoView;

    public ViewAttachmentLive(Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText("直播");
        addView(title);
        extraInfoView = new TextView(context);
        addView(extraInfoView);
    }
}
