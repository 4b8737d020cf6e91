package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseCloneJson;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.StringUtils3;

/**
 * Makes attachments of what is forwarded and opens the forward screen on them; a course's clone
 * goes through the system's share sheet.
 */
public class ForwardHelper {

    /**
     * The address a shared attachment links to, as its mail has it: a web page's, topic's, note's,
     * notice's, group's or class invitation's own, a subject's or chapter's link, a course's
     * knowledge page, a live's viewer page, a cloud file's viewer, an app's download; null when
     * it has none.
     */
    public static String getShareUrl(Attachment attachment) {
        if (attachment.getAtt_web() != null) {
            return attachment.getAtt_web().getUrl();
        } else if (attachment.getAtt_topic() != null) {
            return attachment.getAtt_topic().getShareUrl();
        } else if (attachment.getAtt_note() != null) {
            return attachment.getAtt_note().getShareUrl();
        } else if (attachment.getAtt_notice() != null) {
            return attachment.getAtt_notice().getShareUrl();
        } else if (attachment.getAtt_group() != null) {
            return attachment.getAtt_group().getShareUrl();
        } else if (attachment.getAtt_class_qrcode_info() != null) {
            return attachment.getAtt_class_qrcode_info().getUrl();
        } else if (attachment.getAtt_subject() != null) {
            com.elnoren.mobile.group.AttSubject subject = attachment.getAtt_subject();
            return subject.getCategory() == 0 ? subject.getSubjectLink() : subject.getCategory() == 1 ? subject.getChapterLink() : null;
        } else if (attachment.getAtt_course() != null) {
            return attachment.getAtt_course().getKnowledgeUrl();
        } else if (attachment.getAtt_chat_course() != null) {
            return getLiveShareUrl(attachment);
        } else if (attachment.getAtt_clouddisk() != null) {
            return "http://cloud.studyhub.example/view/fileview?objectid=" + attachment.getAtt_clouddisk().getFileId();
        } else if (attachment.getAtt_appdownload() != null) {
            return attachment.getAtt_appdownload().getDownloadUrl();
        }
        return null;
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
     * Opens the forward screen on the source, in the forward mode (2: pictures; 1 and 3 send the
     * attachments as given), with the attachments it comes from.
     */
    public static void forward(Context context, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(context, ForwardActivity.class);
        intent.putExtra(ForwardActivity.FORWARD_MODE_KEY, forwardMode);
        intent.putExtra(ForwardActivity.SOURCE_DATA_KEY, sourceData);
        intent.putParcelableArrayListExtra(ForwardActivity.ATTACHMENTS_KEY, attachments);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Opens the forward screen on the source; its attachment is made from the source. */
    public static void forward(Context context, SourceData sourceData) {
        forward(context, 0, sourceData, new ArrayList<Attachment>(), 0);
    }

    /**
     * Forwards a course's invitation on the forward screen: a class invitation card (type 44) of
     * the course's name, teacher and cover, linking to the QR code's address.
     */
    public static void forwardCourseInvite(Context context, Course course, CourseQrCode qrCode) {
        com.google.gson.JsonObject info = new com.google.gson.JsonObject();
        info.addProperty("courseName", course.name);
        info.addProperty("courseTeacher", course.teacherfactor);
        info.addProperty("courseLogo", course.imageurl);
        info.addProperty("url", qrCode.getCls2dbcurl());
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(44);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(fromJson(44, "att_class_qrcode_info", info.toString()));
        forward(context, 0, sourceData, attachments, 0);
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

    /** A live's share link: the viewer page of a live course (type 15, course type 4); else null. */
    public static String getLiveShareUrl(Attachment attachment) {
        com.elnoren.mobile.chat.AttChatCourse course = attachment.getAtt_chat_course();
        return course == null || course.getLiveParams() == null ? null : course.getLiveParams().getViewerUrl();
    }

    public static Attachment createAttachment(com.elnoren.mobile.group.Group group) {
        return toAttachment(group);
    }

    public static Attachment createAttachment(Context context, com.elnoren.mobile.note.Note note) {
        return toAttachment(context, note, AccountManager.getInstance().getAccount());
    }

    public static Attachment createAttachment(com.elnoren.mobile.note.NoteBook noteBook) {
        return toAttachment(noteBook);
    }

    public static Attachment createAttachment(com.elnoren.mobile.notify.NoticeInfo notice) {
        return createNoticeAttachment(notice);
    }

    public static Attachment createAttachment(com.elnoren.mobile.resource.Resource resource, com.elnoren.study.account.model.Account account) {
        return toAttachment(resource, account);
    }

    public static Attachment createAttachment(com.elnoren.study.account.model.Account account, com.elnoren.mobile.resource.Resource resource) {
        return toAttachment(resource, account);
    }

    /** A cloud disk file (type 18). */
    public static Attachment createAttachment(com.elnoren.mobile.clouddisk.bean.CloudDiskFile1 file) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(18);
        attachment.setAtt_clouddisk(com.elnoren.mobile.clouddisk.AttCloudDiskFile.from(file));
        return attachment;
    }

    /** A group's cloud folder (type 38). */
    public static Attachment createGroupCloudAttachment(com.elnoren.mobile.clouddisk.bean.CloudDiskFile1 folder) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(38);
        attachment.setAtt_cloudFolder(folder);
        return attachment;
    }

    /** A web page (type 25). */
    public static Attachment createAttachment(AttWebPage page) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(page);
        return attachment;
    }

    /** A course's page (type 21). */
    public static Attachment createAttachment(com.elnoren.fanya.common.model.AttCourse course) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(21);
        attachment.setAtt_course(course);
        return attachment;
    }

    /** A chat group's card (type 23). */
    public static Attachment createAttachment(com.elnoren.mobile.chat.bean.AttChatGroup group) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(23);
        attachment.setAtt_chat_group(group);
        return attachment;
    }

    /** A reminder (type 27). */
    public static Attachment createAttachment(com.elnoren.mobile.note.bean.AttRemind remind) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(27);
        attachment.setAtt_remind(remind);
        return attachment;
    }

    /** A course to clone (type 40). */
    public static Attachment createAttachment(com.elnoren.mobile.group.AttCourseCloneInfo info) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(40);
        attachment.setAttCourseCloneInfo(info);
        return attachment;
    }

    /** A class invitation card (type 44). */
    public static Attachment createAttachment(com.elnoren.mobile.group.AttClassQRCodeInfo info) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(44);
        attachment.setAtt_class_qrcode_info(info);
        return attachment;
    }

    /** A group's data folder (type 48): the group's card named after the folder. */
    public static Attachment createAttachment(com.elnoren.mobile.resource.Resource folder, com.elnoren.mobile.group.Group group) {
        return groupFolder(48, ResourceUtils.getTitle(folder), group);
    }

    /** A group's topic folder (type 47): the group's card named after the folder. */
    public static Attachment createAttachment(com.elnoren.mobile.group.TopicFolder folder, com.elnoren.mobile.group.Group group) {
        return groupFolder(47, folder.getName(), group);
    }

    private static Attachment groupFolder(int type, String name, com.elnoren.mobile.group.Group group) {
        Attachment attachment = toAttachment(group);
        attachment.setAttachmentType(type);
        attachment.getAtt_group().setName(name);
        return attachment;
    }

    /** A topic (type 1). */
    public static Attachment createAttachment(com.elnoren.mobile.group.Topic topic) {
        return fromJson(1, "att_topic", com.fanzhou.common.JsonHelper.getGson().toJson(topic));
    }

    /** A subject, book or magazine (3-6, 16) from its JSON; a course (17) from its JSON. */
    public static Attachment createAttachment(String json, int type) {
        return fromJson(type, type == 17 ? "att_course" : "att_subject", json);
    }

    /** A subject (type 41) from its JSON. */
    public static Attachment createAttachment(String subjectJson) {
        return createAttachment(subjectJson, 41);
    }

    /** An app to download (type 24). */
    public static Attachment createAttachment(com.elnoren.mobile.settings.AppDownLoadObj app) {
        return fromJson(24, "att_appdownload", com.fanzhou.common.JsonHelper.getGson().toJson(app));
    }

    private static Attachment fromJson(int type, String field, String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        com.google.gson.JsonObject object = new com.google.gson.JsonObject();
        object.addProperty("attachmentType", type);
        object.add(field, com.fanzhou.common.JsonHelper.getGson().fromJson(json, com.google.gson.JsonElement.class));
        return Attachment.getAttachmentFromJson(object.toString());
    }
}
