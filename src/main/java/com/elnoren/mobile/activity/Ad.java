/*
 * Carries one start-up ad between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * is how the platform rebuilds an Ad, or an array of them, from a Parcel.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad of the start-up page: its images, when it expires (epoch ms), and what a tap opens, by
 * adType: 0 a web link, 1 a group topic, 2 a note.
 */
public class Ad implements Parcelable {

    private List<String> imgs;
    private long expire;
    private int adType;
    private String link;
    private String title;
    private String groupId;
    private String topicId;
    private String noteUid;
    private String noteCid;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Moving or adding a field on
     * one side only would shift every later value, for example putting link into title.
     */
    protected Ad(Parcel in) {
        imgs = in.createStringArrayList();
        expire = in.readLong();
        adType = in.readInt();
        link = in.readString();
        title = in.readString();
        groupId = in.readString();
        topicId = in.readString();
        noteUid = in.readString();
        noteCid = in.readString();
    }

    public List<String> getImgs() {
        return imgs;
    }

    public long getExpire() {
        return expire;
    }

    public int getAdType() {
        return adType;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getNoteUid() {
        return noteUid;
    }

    public String getNoteCid() {
        return noteCid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list stays null, so createStringArrayList on the reading side gives back null
        // rather than an empty list.
        dest.writeStringList(imgs == null ? null : new ArrayList<>(imgs));
        dest.writeLong(expire);
        dest.writeInt(adType);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(groupId);
        dest.writeString(topicId);
        dest.writeString(noteUid);
        dest.writeString(noteCid);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    /**
     * Android looks up a static field named CREATOR to unparcel an Ad. It must keep that name and
     * stay public static final.
     */
    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
}
