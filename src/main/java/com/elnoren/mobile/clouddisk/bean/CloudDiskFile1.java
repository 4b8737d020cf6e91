/*
 * Holds one listed entry of the cloud disk, a folder or a file, with its ids, size as text, links
 * and optional share info, and carries it between screens as a Parcelable. The parcel constructor
 * and writeToParcel handle the same fourteen fields in the same order: ten strings, isfile as an
 * int, shareInfo as a Serializable, restype, then isempty as an int. A new field must be added at
 * the same place in both.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder of the cloud disk, as the server lists it.
 */
public class CloudDiskFile1 implements Parcelable {

    private String name;
    /**
     * Kept as the server's text, not a number; code that compares sizes must parse it first.
     */
    private String size;
    private String puid;
    private String resid;
    private String objectId;
    private String parentPath;
    private String downUrl;
    private String thumbnail;
    private String crc;
    private String local_path;
    private boolean isfile;
    /**
     * Passing this to writeSerializable compiles only because FolderShare is Serializable, and the
     * whole object graph is serialized into the parcel.
     */
    private FolderShare shareInfo;
    private String restype;
    /**
     * Set on an item a screen changed, so lists redraw it.
     */
    private boolean isempty;

    /**
     * Kinds of folder ("restype").
     */
    public enum FOLDER_TYPE {
        RES_TYPE_YUNPAN_SHARED_RWFOLDER
    }

    /**
     * Lets code build an empty entry and fill it through the setters.
     */
    public CloudDiskFile1() {
    }

    protected CloudDiskFile1(Parcel in) {
        name = in.readString();
        size = in.readString();
        puid = in.readString();
        resid = in.readString();
        objectId = in.readString();
        parentPath = in.readString();
        downUrl = in.readString();
        thumbnail = in.readString();
        crc = in.readString();
        local_path = in.readString();
        // Booleans travel as 1 or 0; any other int reads back as false.
        isfile = in.readInt() == 1;
        // A null shareInfo comes back as null; the cast relies on the writer having stored a
        // FolderShare.
        shareInfo = (FolderShare) in.readSerializable();
        restype = in.readString();
        isempty = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(puid);
        dest.writeString(resid);
        dest.writeString(objectId);
        dest.writeString(parentPath);
        dest.writeString(downUrl);
        dest.writeString(thumbnail);
        dest.writeString(crc);
        dest.writeString(local_path);
        dest.writeInt(isfile ? 1 : 0);
        dest.writeSerializable(shareInfo);
        dest.writeString(restype);
        dest.writeInt(isempty ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name when unparcelling, and newArray provides typed
     * arrays of entries.
     */
    public static final Creator<CloudDiskFile1> CREATOR = new Creator<CloudDiskFile1>() {
        @Override
        public CloudDiskFile1 createFromParcel(Parcel in) {
            return new CloudDiskFile1(in);
        }

        @Override
        public CloudDiskFile1[] newArray(int size) {
            return new CloudDiskFile1[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public boolean isIsfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getRestype() {
        return restype;
    }

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
    }
}
