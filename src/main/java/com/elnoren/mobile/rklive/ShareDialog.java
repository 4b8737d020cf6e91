/*
 * Builds the AlertDialog once in the constructor, and show() displays it. The positive button
 * wraps the share parameter as the address of a web-page attachment, puts that into source data
 * and hands it to ForwardHelper; the negative button only dismisses the dialog.
 */
package com.elnoren.mobile.rklive;

import android.app.AlertDialog;
import android.content.Context;

import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;

/**
 * Asks whether to share the live; sharing forwards it (source type 9) as a web page whose address
 * is the room's share parameter.
 */
class ShareDialog {

    private final AlertDialog dialog;

    /**
     * The share parameter is fixed here, so every show() reuses the same dialog and the same
     * address.
     */
    ShareDialog(final Context context, final String shareParams) {
        dialog = new AlertDialog.Builder(context)
            .setTitle("分享")
            .setPositiveButton("转发", (d, which) -> {
                AttWebPage page = new AttWebPage();
                page.setTitle("直播回放");
                page.setUrl(shareParams);
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(25);
                attachment.setAtt_web(page);
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(9);
                sourceData.setChatAttachment(attachment);
                ForwardHelper.forward(context, sourceData);
            })
            .setNegativeButton("取消", null)
            .create();
    }

    void show() {
        dialog.show();
    }
}
