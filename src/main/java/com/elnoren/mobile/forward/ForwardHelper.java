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

    /** The address a shared attachment links to: a web page's own; null when it has none. */
    public static String getShareUrl(Attachment attachment) {
        AttWebPage page = attachment.getAtt_web();
        return page == null ? null : page.getUrl();
    }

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

    /** An image message of the item's local file; null when there is no such file. */
    public static com.elnoren.mobile.chat.bean.ChatMessageBody createImageMessageBody(com.fanzhou.common.ImageItem item) {
        if (StringUtils3.isEmpty(item.getImagePath()) || !new java.io.File(item.getImagePath()).exists()) {
            return null;
        }
        com.elnoren.mobile.chat.bean.ChatMessageBody body = new com.elnoren.mobile.chat.bean.ChatMessageBody();
        body.setMessageBody(new com.hyphenate.chat.EMImageMessageBody(new java.io.File(item.getImagePath())));
        body.setType(com.hyphenate.chat.EMMessage.Type.IMAGE);
        return body;
    }

    public static com.elnoren.mobile.chat.bean.ChatMessageBody createTextMessageBody(String text) {
        com.elnoren.mobile.chat.bean.ChatMessageBody body = new com.elnoren.mobile.chat.bean.ChatMessageBody();
        body.setMessageBody(new com.hyphenate.chat.EMTextMessageBody(text));
        body.setType(com.hyphenate.chat.EMMessage.Type.TXT);
        return body;
    }

    /** A chat group (type 10). */
    public static Attachment toAttachment(com.elnoren.mobile.chat.ConversationInfo info) {
        com.elnoren.mobile.group.AttGroupInfo group = new com.elnoren.mobile.group.AttGroupInfo();
        group.setGroupId(info.getId());
        group.setName(info.getContent() == null ? info.getId() : info.getContent().toString());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(10);
        attachment.setAtt_group(group);
        return attachment;
    }

    /** A notice (type 14). */
    public static Attachment createNoticeAttachment(com.elnoren.mobile.notify.NoticeInfo notice) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(14);
        attachment.setAtt_notice(notice);
        return attachment;
    }

    /** A group (type 9). */
    public static Attachment toAttachment(com.elnoren.mobile.group.Group group) {
        com.elnoren.mobile.group.AttGroupInfo info = new com.elnoren.mobile.group.AttGroupInfo();
        info.setGroupId(group.getId());
        info.setBbsId(group.getBbsid());
        info.setName(group.getName());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(9);
        attachment.setAtt_group(info);
        return attachment;
    }

    /** A note (type 2) by the account. */
    public static Attachment toAttachment(Context context, com.elnoren.mobile.note.Note note, com.elnoren.study.account.model.Account account) {
        com.elnoren.mobile.note.AttNote att = new com.elnoren.mobile.note.AttNote();
        att.setCid(note.getCid());
        att.setTitle(note.getTitle());
        att.setCreatorName(account.getName());
        att.setNoteBookCid(note.getNotebookCid());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        attachment.setAtt_note(att);
        return attachment;
    }

    /** A notebook (type 2, no note id). */
    public static Attachment toAttachment(com.elnoren.mobile.note.NoteBook noteBook) {
        com.elnoren.mobile.note.AttNote att = new com.elnoren.mobile.note.AttNote();
        att.setTitle(noteBook.getName());
        att.setNoteBookCid(noteBook.getCid());
        att.setNoteBookName(noteBook.getName());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(2);
        attachment.setAtt_note(att);
        return attachment;
    }

    /** A resource as a link (type 25) to its content's url; null for a folder. */
    public static Attachment toAttachment(com.elnoren.mobile.resource.Resource resource, com.elnoren.study.account.model.Account account) {
        if (com.elnoren.mobile.resource.ResourceContentParser.CATA_FOLDER.equals(resource.getCataid())) {
            return null;
        }
        AttWebPage page = new AttWebPage();
        page.setTitle(ResourceUtils.getTitle(resource));
        page.setUrl(com.elnoren.mobile.resource.ResourceContentParser.optString(resource.getContent(), "url"));
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(page);
        return attachment;
    }
}
