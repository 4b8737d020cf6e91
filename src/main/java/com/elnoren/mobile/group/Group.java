/*
 * Holds one group's identity, join and review flags, folder placement, creator, logo, member count
 * and the user's GroupAuth, and passes between screens as a Parcelable. writeToParcel and the
 * parcel constructor walk the fields in one fixed order, so both must change together. In the
 * parcel, the logo is flattened to its litimg string and groupAuth goes through Java
 * serialization.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Group implements Parcelable {

    private String id;
    private String name;
    private String bbsid;
    private int status_join;
    private int isCheck;
    private int check;
    private int isShow;
    private int isFolder;
    private String folderId;
    private String createRealName;
    private String introduce;
    private LogoImage logo_img;
    private GroupAuth groupAuth;
    private int topicIndex;
    private String createrId;
    private int isCreater;
    private int deptId;
    private String groupChatId;
    private int mem_count;

    public Group() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getBbsid() {
        return bbsid;
    }

    public int getStatus_join() {
        return status_join;
    }

    /**
     * Writes status_join, which getStatus_join reads back under its own name.
     */
    public void setJoinState(int joinState) {
        this.status_join = joinState;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public int getIsShow() {
        return isShow;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getCreateRealName() {
        return createRealName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public LogoImage getLogo_img() {
        // Never returns null. With no logo it returns a new empty LogoImage whose litimg is null,
        // so callers may chain getLitimg without a check. That placeholder is not stored.
        return logo_img == null ? new LogoImage() : logo_img;
    }

    public void setTopicIndex(int topicIndex) {
        this.topicIndex = topicIndex;
    }

    public String getCreaterId() {
        return createrId;
    }

    public int getIsCreater() {
        return isCreater;
    }

    public void setIsCreater(int isCreater) {
        this.isCreater = isCreater;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public int getMem_count() {
        return mem_count;
    }

    /**
     * Only litimg is kept, and in a parcel the whole LogoImage is reduced to that string.
     */
    public static class LogoImage {
        private String litimg;

        public String getLitimg() {
            return litimg;
        }
    }

    /**
     * topicIndex is not part of the parcel, so it reads back as 0.
     */
    protected Group(Parcel in) {
        id = in.readString();
        name = in.readString();
        bbsid = in.readString();
        status_join = in.readInt();
        isCheck = in.readInt();
        check = in.readInt();
        isShow = in.readInt();
        isFolder = in.readInt();
        folderId = in.readString();
        createRealName = in.readString();
        introduce = in.readString();
        // A null string means the sender had no logo_img, so logo_img stays null here rather than
        // becoming an empty LogoImage. A non-null litimg rebuilds the holder.
        String logo = in.readString();
        if (logo != null) {
            logo_img = new LogoImage();
            logo_img.litimg = logo;
        }
        // This needs GroupAuth to stay Serializable. A null groupAuth written by writeSerializable
        // reads back as null.
        groupAuth = (GroupAuth) in.readSerializable();
        createrId = in.readString();
        isCreater = in.readInt();
        deptId = in.readInt();
        groupChatId = in.readString();
        mem_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(bbsid);
        dest.writeInt(status_join);
        dest.writeInt(isCheck);
        dest.writeInt(check);
        dest.writeInt(isShow);
        dest.writeInt(isFolder);
        dest.writeString(folderId);
        dest.writeString(createRealName);
        dest.writeString(introduce);
        // A LogoImage whose litimg is null is written the same way as no logo, so it comes back as
        // a null logo_img.
        dest.writeString(logo_img == null ? null : logo_img.litimg);
        dest.writeSerializable(groupAuth);
        dest.writeString(createrId);
        dest.writeInt(isCreater);
        dest.writeInt(deptId);
        dest.writeString(groupChatId);
        dest.writeInt(mem_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this. It rebuilds a Group through the parcel constructor.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
