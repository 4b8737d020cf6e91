/*
 * Holds one notice as a flat bean of strings and ints, plus the replies, images, attachments and
 * approved notice that come with it, and carries it between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must handle the fields in the same order with matching
 * read and write calls, and CREATOR is how the platform rebuilds the object. The getters and
 * setters only store and return values, with no checks.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * A notice: received, sent or a draft, as the backend and the local notice database keep it.
 */
public class NoticeInfo implements Parcelable {

    /**
     * uu_id starts as an empty string rather than null, so a fresh bean has it non-null; every
     * other reference field starts as null.
     */
    private String uu_id = "";
    private int id;
    private String logo;
    private String title;
    private String content;
    private String imgStr;
    private int createrPuid;
    /**
     * insertTime is the only long among the flat fields, so it goes through writeLong and readLong
     * rather than the int calls.
     */
    private long insertTime;
    private String createrName;
    private String toNamesStr;
    private String toclazzs;
    private String attachment;
    private int sourceType;
    private String tag;
    private String shareUrl;
    private String replyStr;
    private String receiverArrayStr;
    private String toccStr;
    private String sourceUrl;
    private String idCode;
    private String selPersonInfo;
    private String selPersonInfoCs;
    private String type_notice;
    private String letterMode;
    private int send_sign;
    private int top;
    private int count_all;
    private int count_read;
    private int isread;
    private int folderId;

    public NoticeInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
     * shifts every later read and corrupts the rest of the object.
     */
    protected NoticeInfo(Parcel in) {
        uu_id = in.readString();
        id = in.readInt();
        logo = in.readString();
        title = in.readString();
        content = in.readString();
        imgStr = in.readString();
        createrPuid = in.readInt();
        insertTime = in.readLong();
        createrName = in.readString();
        toNamesStr = in.readString();
        toclazzs = in.readString();
        attachment = in.readString();
        sourceType = in.readInt();
        tag = in.readString();
        shareUrl = in.readString();
        replyStr = in.readString();
        receiverArrayStr = in.readString();
        toccStr = in.readString();
        sourceUrl = in.readString();
        idCode = in.readString();
        selPersonInfo = in.readString();
        selPersonInfoCs = in.readString();
        type_notice = in.readString();
        letterMode = in.readString();
        send_sign = in.readInt();
        top = in.readInt();
        count_all = in.readInt();
        count_read = in.readInt();
        isread = in.readInt();
        folderId = in.readInt();
        // The nested notice and the three lists are read last, after the flat fields, to match the
        // tail of writeToParcel. A null that was written for any of them comes back as null.
        approveNotice = in.readParcelable(NoticeInfo.class.getClassLoader());
        approveStatus = in.readInt();
        // Replies are notices themselves, so each one is rebuilt through this same CREATOR,
        // together with its own replies.
        reply = in.createTypedArrayList(NoticeInfo.CREATOR);
        // writeList stores each element with its class name, so reading it back needs a class
        // loader that can find TopicImage and Attachment; this class's own loader is used for
        // that.
        imgs = in.readArrayList(NoticeInfo.class.getClassLoader());
        list_attachment = in.readArrayList(NoticeInfo.class.getClassLoader());
    }

    /**
     * Writes the flat fields first and then the nested notice and lists, and passes flags on to
     * the nested approveNotice.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uu_id);
        dest.writeInt(id);
        dest.writeString(logo);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgStr);
        dest.writeInt(createrPuid);
        dest.writeLong(insertTime);
        dest.writeString(createrName);
        dest.writeString(toNamesStr);
        dest.writeString(toclazzs);
        dest.writeString(attachment);
        dest.writeInt(sourceType);
        dest.writeString(tag);
        dest.writeString(shareUrl);
        dest.writeString(replyStr);
        dest.writeString(receiverArrayStr);
        dest.writeString(toccStr);
        dest.writeString(sourceUrl);
        dest.writeString(idCode);
        dest.writeString(selPersonInfo);
        dest.writeString(selPersonInfoCs);
        dest.writeString(type_notice);
        dest.writeString(letterMode);
        dest.writeInt(send_sign);
        dest.writeInt(top);
        dest.writeInt(count_all);
        dest.writeInt(count_read);
        dest.writeInt(isread);
        dest.writeInt(folderId);
        dest.writeParcelable(approveNotice, flags);
        dest.writeInt(approveStatus);
        // writeTypedList stores each reply without its class name, which is why the reading side
        // must name NoticeInfo.CREATOR directly.
        dest.writeTypedList(reply);
        // Unlike writeTypedList, writeList tags each element with its type, so these lists can be
        // read back with only a class loader.
        dest.writeList(imgs);
        dest.writeList(list_attachment);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * The platform uses this to rebuild notices from a Parcel, and so does the reply list reading
     * in the Parcel constructor.
     */
    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };

    public String getUu_id() {
        return uu_id;
    }

    /**
     * Accepts null, which replaces the non-null starting value; writeString and readString carry a
     * null through a Parcel unchanged.
     */
    public void setUu_id(String uu_id) {
        this.uu_id = uu_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getToNamesStr() {
        return toNamesStr;
    }

    public void setToNamesStr(String toNamesStr) {
        this.toNamesStr = toNamesStr;
    }

    public String getToclazzs() {
        return toclazzs;
    }

    public void setToclazzs(String toclazzs) {
        this.toclazzs = toclazzs;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getReplyStr() {
        return replyStr;
    }

    public void setReplyStr(String replyStr) {
        this.replyStr = replyStr;
    }

    public String getReceiverArrayStr() {
        return receiverArrayStr;
    }

    public void setReceiverArrayStr(String receiverArrayStr) {
        this.receiverArrayStr = receiverArrayStr;
    }

    public String getToccStr() {
        return toccStr;
    }

    public void setToccStr(String toccStr) {
        this.toccStr = toccStr;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getSelPersonInfo() {
        return selPersonInfo;
    }

    public void setSelPersonInfo(String selPersonInfo) {
        this.selPersonInfo = selPersonInfo;
    }

    public String getSelPersonInfoCs() {
        return selPersonInfoCs;
    }

    public void setSelPersonInfoCs(String selPersonInfoCs) {
        this.selPersonInfoCs = selPersonInfoCs;
    }

    public String getType_notice() {
        return type_notice;
    }

    public void setType_notice(String type_notice) {
        this.type_notice = type_notice;
    }

    public String getLetterMode() {
        return letterMode;
    }

    public void setLetterMode(String letterMode) {
        this.letterMode = letterMode;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    /** Images and attachments come with the backend's notice only; they are not kept locally. */
    private List<com.elnoren.mobile.group.TopicImage> imgs;
    private java.util.ArrayList<Attachment> list_attachment;
    /** The replies of a notice and, for an approval (4001, 4002), the notice approved. */
    private List<NoticeInfo> reply;
    /**
     * Written with writeParcelable, so its class name goes into the Parcel with it and the value
     * may be null.
     */
    private NoticeInfo approveNotice;
    /** An approval's state: 0 waiting. */
    private int approveStatus;

    /**
     * An int field defaults to 0, so a bean made with the no-argument constructor starts out as
     * waiting.
     */
    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    public List<com.elnoren.mobile.group.TopicImage> getImgs() {
        return imgs;
    }

    /**
     * The list is stored as passed, so a caller that later changes it also changes this notice.
     */
    public void setImgs(List<com.elnoren.mobile.group.TopicImage> imgs) {
        this.imgs = imgs;
    }

    /**
     * Null unless it was set or read from a Parcel that carried replies.
     */
    public List<NoticeInfo> getReply() {
        return reply;
    }

    public void setReply(List<NoticeInfo> reply) {
        this.reply = reply;
    }

    /**
     * There is no setter. Within this class, approveNotice is only filled by the Parcel
     * constructor.
     */
    public NoticeInfo getApproveNotice() {
        return approveNotice;
    }

    /**
     * Returns the list itself, so changes made by the caller change this notice. Within this class
     * it is filled only from a Parcel.
     */
    public java.util.ArrayList<Attachment> getList_attachment() {
        return list_attachment;
    }
}
