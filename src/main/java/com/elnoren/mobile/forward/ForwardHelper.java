package com.elnoren.mobile.forward;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseCloneJson;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ResourceUtils;
import com.fanzhou.util.StringUtils3;

/**
 * Forwards content to another app or chat through the system's share sheet.
 */
public class ForwardHelper {

    /**
     * A live shared as a web page: its title and the viewer page's address.
     */
    public static Attachment createAttachment(LiveParams liveParams, String title) {
        AttWebPage page = new AttWebPage();
        page.setTitle(title);
        page.setUrl(liveParams.getViewerUrl());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(page);
        return attachment;
    }

    /**
     * Forwards the source of the given type (3: a video) with the attachments it comes from.
     */
    public static void forward(Context context, int sourceType, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        sourceData.setSourceType(sourceType);
        if (!attachments.isEmpty()) {
            sourceData.setChatAttachment(attachments.get(0));
        }
        forward(context, sourceData);
    }

    public static void forward(Context context, SourceData sourceData) {
        StringBuilder text = new StringBuilder();
        CloudDiskFile1 file = sourceData.getCloudDiskFile();
        if (file != null) {
            text.append(file.getName());
            if (!StringUtils3.isEmpty(file.getDownUrl())) {
                text.append('\n').append(file.getDownUrl());
            }
        }
        Attachment attachment = sourceData.getChatAttachment();
        if (attachment != null && attachment.getAttachmentType() == 25 && attachment.getAtt_web() != null) {
            AttWebPage page = attachment.getAtt_web();
            text.append(page.getTitle());
            if (!StringUtils3.isEmpty(page.getUrl())) {
                text.append('\n').append(page.getUrl());
            }
        }
        if (sourceData.getResource() != null) {
            text.append(ResourceUtils.getFolderInfo(sourceData.getResource()).getFolderName());
            if (sourceData.getGroup() != null) {
                text.append(" (").append(sourceData.getGroup().getName()).append(')');
            }
        }
        if (sourceData.getVideoInfoList() != null) {
            for (ForwardVideoInfo video : sourceData.getVideoInfoList()) {
                text.append(text.length() > 0 ? "\n" : "").append(video.getLocalPath());
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        context.startActivity(Intent.createChooser(intent, "转发"));
    }

    /**
     * Forwards a course's invitation: the course name, the class invite code and the QR code's
     * address.
     */
    public static void forwardCourseInvite(Context context, Course course, CourseQrCode qrCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, course.name + "\n邀请码：" + qrCode.getInvitecode() + "\n" + qrCode.getCls2dbcurl());
        context.startActivity(Intent.createChooser(intent, "转发"));
    }

    /**
     * Forwards a course for others to clone: its name and the clone check's address.
     */
    public static void forwardCourse(Context context, Course course, CourseCloneJson cloneJson, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, course.name + "\n" + cloneJson.getVerificationUrl());
        context.startActivity(Intent.createChooser(intent, "转发"));
    }
}
