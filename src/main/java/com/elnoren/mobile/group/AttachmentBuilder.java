package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.notify.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments that stand for a sent notice where it is shared (a topic, a chat).
 */
public class AttachmentBuilder {

    public static List<Attachment> fromNotice(Context context, NoticeInfo notice) {
        List<Attachment> list = new ArrayList<>();
        if (notice != null) {
            list.add(ForwardHelper.createNoticeAttachment(notice));
        }
        return list;
    }
}
