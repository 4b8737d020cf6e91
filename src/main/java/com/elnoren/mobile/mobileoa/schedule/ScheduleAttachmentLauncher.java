/*
 * Sends an attachment of type 8 to AttachmentActions.openNotice and shows a toast instead for
 * every other type.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentActions;
import com.fanzhou.util.ToastUtil;

/**
 * Opens the source a schedule was made from.
 */
public class ScheduleAttachmentLauncher {

    public static void open(Activity activity, Attachment attachment) {
        if (attachment.getAttachmentType() == 8) {
            AttachmentActions.openNotice(activity, attachment);
        } else {
            ToastUtil.showToast(activity, "无法打开该来源");
        }
    }
}
