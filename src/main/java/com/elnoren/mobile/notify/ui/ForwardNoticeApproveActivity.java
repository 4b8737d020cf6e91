/*
 * Reuses the CreateNoticeActivity2 flow but shows attachments through a NoticeApproveAdapter.
 * After the parent prepares the forwarded notice, it marks the notice with source type 4001 and
 * approve status 0.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class ForwardNoticeApproveActivity extends CreateNoticeActivity2 {

    @Override
    protected void initAdapter(List<NoticeInfo> noticeAttachments, Context context) {
        adapter = new NoticeApproveAdapter(noticeAttachments, context);
    }

    @Override
    protected void initForwardIntent() {
        super.initForwardIntent();
        notice.setSourceType(4001);
        notice.setApproveStatus(0);

        // Keeps the activity's own sourceType equal to the value just stored on the notice.
        sourceType = 4001;
    }
}
