/*
 * Holds one attachment as a set of optional payload fields, with the int attachmentType choosing
 * the kind. getTypeLabel turns that type into a short label. AttachmentViewLayout uses the same
 * type to pick a card. Instances come from JSON through JsonHelper, or are filled by setters.
 * Across a Parcel the whole object travels as one JSON string, written by writeToParcel and parsed
 * back by CREATOR. compareTo treats two attachments as the same when their types match and their
 * full JSON forms are equal.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.chat.bean.AttChatMessage;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.elnoren.mobile.group.AttCourseCloneInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.AttBuildSubjectFolder;
import com.fanzhou.common.JsonHelper;

/**
 * Something attached to a message, notice or topic. The type says which of the att_ fields holds
 * it; 25 is a web page (att_web), 18 a cloud disk file, 38 a cloud folder, 26 a voice, 29 a video.
 * It travels in a Parcel as its JSON.
 */
public class Attachment implements Parcelable {

    /**
     * Nothing here checks that the field matching this type is set; a type whose field is null
     * still gets its label from getTypeLabel.
     */
    private int attachmentType;
    private AttWebPage att_web;
    private AttCourse att_course;
    private AttBuildSubjectFolder att_createSpecialResFile;
    private AttClassQRCodeInfo att_class_qrcode_info;
    private AttCourseCloneInfo attCourseCloneInfo;
    private AttRedPacket att_red_packet;
    private AttCloudDiskFile att_clouddisk;
    private CloudDiskFile1 att_cloudFolder;
    private AttVoice att_voice;
    private AttVideo att_video;
    private AttMapLocation att_map_location;
    /**
     * att_chat_course, att_chat_message, att_subject, att_topic, att_region, att_appdownload and
     * att_createSpecialResFile have getters but no setters here, so they are filled only when the
     * object is read from JSON.
     */
    private AttChatCourse att_chat_course;
    private NoticeInfo att_notice;
    private AttChatMessage att_chat_message;
    private AttNote att_note;
    private ScheduleInfo att_schedule;
    private com.elnoren.mobile.group.AttGroupInfo att_group;
    private com.elnoren.mobile.note.bean.AttLinker att_linker;
    private com.elnoren.mobile.note.bean.AttRemind att_remind;
    private com.elnoren.mobile.group.AttSubject att_subject;
    private com.elnoren.mobile.group.AttTopic att_topic;
    private com.elnoren.mobile.resource.Region att_region;
    private com.elnoren.mobile.settings.AppDownLoadObj att_appdownload;
    /** The id of the activity (vote, sign-in...) an attachment stands for. */
    private String id;

    public com.elnoren.mobile.note.bean.AttRemind getAtt_remind() {
        return att_remind;
    }

    public void setAtt_remind(com.elnoren.mobile.note.bean.AttRemind att_remind) {
        this.att_remind = att_remind;
    }

    /**
     * No setter is declared, so id is set only when the attachment is read from JSON.
     */
    public String getId() {
        return id;
    }

    /**
     * The attachment in the JSON text; null for text that is not one.
     */
    public static Attachment getAttachmentFromJson(String json) {
        // Uses the shared JsonHelper instance; Parcel reading in CREATOR goes through the same
        // parse.
        return JsonHelper.getInstance().fromJson(json, Attachment.class);
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    public AttCourse getAtt_course() {
        return att_course;
    }

    public AttBuildSubjectFolder getAtt_createSpecialResFile() {
        return att_createSpecialResFile;
    }

    public AttClassQRCodeInfo getAtt_class_qrcode_info() {
        return att_class_qrcode_info;
    }

    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return attCourseCloneInfo;
    }

    public void setAtt_red_packet(AttRedPacket att_red_packet) {
        this.att_red_packet = att_red_packet;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    public void setAtt_clouddisk(AttCloudDiskFile att_clouddisk) {
        this.att_clouddisk = att_clouddisk;
    }

    public AttCloudDiskFile getAtt_clouddisk() {
        return att_clouddisk;
    }

    public CloudDiskFile1 getAtt_cloudFolder() {
        return att_cloudFolder;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    /**
     * What the attachment is, in a word, as a chat shows it in brackets.
     */
    public String getTypeLabel() {
        // The switch tests the type first, so a type-15 attachment gets the course label even if
        // att_notice is also set. Types 18 and 38 share the cloud-disk label.
        switch (attachmentType) {
            case 15:
                return "课程";
            case 18:
            case 38:
                return "云盘";
            case 25:
                return "链接";
            case 26:
                return "语音";
            case 29:
                return "视频";
            case 33:
                return "位置";
            default:
                // For any type not listed, a set att_notice gives the notice label; otherwise the
                // generic attachment label is returned. For example, type 23 with no notice gets
                // the generic label.
                return att_notice != null ? "通知" : "附件";
        }
    }

    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    public NoticeInfo getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(NoticeInfo att_notice) {
        this.att_notice = att_notice;
    }

    public AttChatMessage getAtt_chat_message() {
        return att_chat_message;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    /**
     * att_schedule has a setter but no getter here; it is read back only through the JSON form.
     */
    public void setAtt_schedule(ScheduleInfo att_schedule) {
        this.att_schedule = att_schedule;
    }

    public com.elnoren.mobile.group.AttGroupInfo getAtt_group() {
        return att_group;
    }

    public void setAtt_group(com.elnoren.mobile.group.AttGroupInfo att_group) {
        this.att_group = att_group;
    }

    public com.elnoren.mobile.note.bean.AttLinker getAtt_linker() {
        return att_linker;
    }

    public void setAtt_linker(com.elnoren.mobile.note.bean.AttLinker att_linker) {
        this.att_linker = att_linker;
    }

    public void setAtt_course(AttCourse att_course) {
        this.att_course = att_course;
    }

    public void setAtt_cloudFolder(CloudDiskFile1 att_cloudFolder) {
        this.att_cloudFolder = att_cloudFolder;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo attCourseCloneInfo) {
        this.attCourseCloneInfo = attCourseCloneInfo;
    }

    public void setAtt_class_qrcode_info(AttClassQRCodeInfo att_class_qrcode_info) {
        this.att_class_qrcode_info = att_class_qrcode_info;
    }

    /** A chat group's card (type 23). */
    private com.elnoren.mobile.chat.bean.AttChatGroup att_chat_group;

    /**
     * Setter only; the card reaches readers through toJson, as in writeToParcel and compareTo.
     */
    public void setAtt_chat_group(com.elnoren.mobile.chat.bean.AttChatGroup att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public com.elnoren.mobile.group.AttSubject getAtt_subject() {
        return att_subject;
    }

    public com.elnoren.mobile.group.AttTopic getAtt_topic() {
        return att_topic;
    }

    public com.elnoren.mobile.resource.Region getAtt_region() {
        return att_region;
    }

    public com.elnoren.mobile.settings.AppDownLoadObj getAtt_appdownload() {
        return att_appdownload;
    }

    /** The same attachment: same type and same content. */
    public boolean compareTo(Attachment other) {
        // A null other gives false. The type test runs first as a cheap check; then both objects
        // are serialized, so any differing field, id included, makes the result false. This is not
        // equals, so lists of attachments still match by identity.
        return other != null && other.attachmentType == attachmentType
                && JsonHelper.getInstance().toJson(other).equals(JsonHelper.getInstance().toJson(this));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the whole object as one string means nested payloads need not be Parcelable
        // themselves. There is also no field-by-field write order that has to match a read order;
        // flags are ignored.
        dest.writeString(JsonHelper.getInstance().toJson(this));
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote and parses it with the same
            // helper.
            return JsonHelper.getInstance().fromJson(in.readString(), Attachment.class);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
