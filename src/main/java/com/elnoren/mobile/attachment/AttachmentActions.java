package com.elnoren.mobile.attachment;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.util.StringUtils3;

/**
 * What the host of an attachment card does with it: open it on a tap, drop it on remove.
 */
public interface AttachmentActions extends AttachmentClickListener {

    void onAttachmentRemove(Attachment attachment);

    /**
     * Opens the page of a course card's knowledge.
     */
    static void openKnowledge(Context context, Attachment attachment) {
        if (attachment.getAtt_course() == null || StringUtils3.isEmpty(attachment.getAtt_course().getUrl())) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(attachment.getAtt_course().getUrl());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /**
     * Opens the notice of a notice card.
     */
    static void openNotice(Context context, Attachment attachment) {
        if (attachment.getAtt_notice() == null) {
            return;
        }
        Intent intent = new Intent(context, com.elnoren.mobile.notify.ui.NoticeBodyActivity.class);
        intent.putExtra("noticeId", attachment.getAtt_notice().getId());
        intent.putExtra("s_noticeId", attachment.getAtt_notice().getIdCode());
        context.startActivity(intent);
    }
}
