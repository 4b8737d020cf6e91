/*
 * Bundles the forwarding user and every kind of source that can be forwarded into one Parcelable
 * passed between screens. Readers such as the resource builder test each field for null rather
 * than switching on sourceType. Crossing a Parcel goes through one Gson JSON string, so every
 * field, nested beans and lists included, is rebuilt by Gson on the other side.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.JsonHelper;

import java.util.List;

/**
 * What is forwarded, and by whom. Source type 18 is a cloud disk file, 9 a chat attachment.
 */
public class SourceData implements Parcelable {

    /**
     * A number naming the kind of source. The class and field comments give the values; nothing in
     * this class checks that the matching field is set.
     */
    private int sourceType;
    private CloudDiskFile1 cloudDiskFile;
    /**
     * The account doing the forward. Its setter and getter sit apart in the class but read and
     * write this one field.
     */
    private Account user;
    private Attachment chatAttachment;
    private Resource resource;
    private Group group;
    /**
     * Both lists hold Parcelable beans, but here they are written into the JSON by Gson's
     * reflection, so their own writeToParcel is not used on this path.
     */
    private List<ForwardVideoInfo> videoInfoList;
    private List<ForwardPictureInfo> pictureInfoList;
    private com.elnoren.mobile.chat.bean.AttChatGroup attChatGroup;
    /** Set from the source's JSON: a topic (1), note (2), notebook (10), notice (8), web page (25), course clone (40), class QR (44), topic folder (47); subject (3-6, 16, 41) and course (17) JSON. */
    private com.elnoren.mobile.group.Topic topic;
    private com.elnoren.mobile.note.Note noteInfo;
    private com.elnoren.mobile.note.NoteBook noteBook;
    private com.elnoren.mobile.notify.NoticeInfo noticeInfo;
    private com.elnoren.mobile.note.bean.AttWebPage attWebPage;
    private com.elnoren.mobile.group.AttCourseCloneInfo attCourseCloneInfo;
    private com.elnoren.mobile.group.AttClassQRCodeInfo attClassQRCodeInfo;
    private com.elnoren.mobile.group.TopicFolder topicFolder;
    /**
     * Subject and course are kept as raw JSON strings, so they travel as string values inside the
     * outer JSON and a reader must parse them again.
     */
    private String subjectJson;
    private String courseJson;
    /** A user's card (20) and a study room (22), shared as pages; a course's page (21); a reminder (27). */
    private com.elnoren.mobile.note.bean.AttWebPage userForwordInfo;
    /**
     * Held apart from courseJson; nothing in this class keeps the two in step.
     */
    private com.elnoren.fanya.common.model.AttCourse courseInfoBean;
    /**
     * The resource builder treats this, attWebPage and userForwordInfo alike, turning each into a
     * web resource only when its URL is non-empty.
     */
    private com.elnoren.mobile.note.bean.AttWebPage attStudyRoom;
    private com.elnoren.mobile.note.bean.AttRemind reminder;
    private com.elnoren.mobile.settings.AppDownLoadObj appDownLoadObj;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public CloudDiskFile1 getCloudDiskFile() {
        return cloudDiskFile;
    }

    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        this.cloudDiskFile = cloudDiskFile;
    }

    public void setUser(Account user) {
        this.user = user;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public Resource getResource() {
        return resource;
    }

    /** A resource forwarded (source type 48 is a group's folder). */
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public List<ForwardVideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<ForwardVideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public List<ForwardPictureInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    public void setPictureInfoList(List<ForwardPictureInfo> pictureInfoList) {
        this.pictureInfoList = pictureInfoList;
    }

    /** Parcelled as its JSON. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested beans go into this string by Gson's field reflection, whatever Parcelable code
        // they have.
        dest.writeString(JsonHelper.getGson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel in) {
            // Fields absent from the JSON keep Java defaults: null for objects and 0 for
            // sourceType.
            return JsonHelper.getGson().fromJson(in.readString(), SourceData.class);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
    public com.elnoren.mobile.chat.bean.AttChatGroup getAttChatGroup() {
        return attChatGroup;
    }

    public void setAttChatGroup(com.elnoren.mobile.chat.bean.AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public Account getUser() {
        return user;
    }

    /**
     * This getter and every one below it have no setter in this class. These fields are filled
     * only by Gson from JSON, as in createFromParcel.
     */
    public com.elnoren.mobile.group.Topic getTopic() {
        return topic;
    }

    public com.elnoren.mobile.note.Note getNoteInfo() {
        return noteInfo;
    }

    public com.elnoren.mobile.note.NoteBook getNoteBook() {
        return noteBook;
    }

    public com.elnoren.mobile.notify.NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public com.elnoren.mobile.note.bean.AttWebPage getAttWebPage() {
        return attWebPage;
    }

    public com.elnoren.mobile.group.AttCourseCloneInfo getAttCourseCloneInfo() {
        return attCourseCloneInfo;
    }

    public com.elnoren.mobile.group.AttClassQRCodeInfo getAttClassQRCodeInfo() {
        return attClassQRCodeInfo;
    }

    public com.elnoren.mobile.group.TopicFolder getTopicFolder() {
        return topicFolder;
    }

    public String getSubjectJson() {
        return subjectJson;
    }

    public String getCourseJson() {
        return courseJson;
    }

    public com.elnoren.mobile.note.bean.AttWebPage getUserForwordInfo() {
        return userForwordInfo;
    }

    public com.elnoren.fanya.common.model.AttCourse getCourseInfoBean() {
        return courseInfoBean;
    }

    public com.elnoren.mobile.note.bean.AttWebPage getAttStudyRoom() {
        return attStudyRoom;
    }

    public com.elnoren.mobile.note.bean.AttRemind getReminder() {
        return reminder;
    }

    public com.elnoren.mobile.settings.AppDownLoadObj getAppDownLoadObj() {
        return appDownLoadObj;
    }
}
