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

    private int sourceType;
    private CloudDiskFile1 cloudDiskFile;
    private Account user;
    private Attachment chatAttachment;
    private Resource resource;
    private Group group;
    private List<ForwardVideoInfo> videoInfoList;
    private List<ForwardPictureInfo> pictureInfoList;
    private com.elnoren.mobile.chat.bean.AttChatGroup attChatGroup;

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
        dest.writeString(JsonHelper.getGson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel in) {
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
}
