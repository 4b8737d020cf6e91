package com.elnoren.mobile.notify.widget;

import android.content.Context;

/**
 * Asks what to do with an unsent class notice on leaving: discard it, save it, or stay.
 */
public class ClazzNoticePopup extends DiscardNoticePopup {

    public interface OnActionListener extends DiscardNoticePopup.OnActionListener {
    }

    public ClazzNoticePopup(Context context) {
        super(context);
    }

    @Override
    protected String[] labels() {
        return new String[]{"不保存", "保存", "取消"};
    }
}
