/*
 * Carries one reply between Android components as a Parcelable. writeToParcel writes the id,
 * author name, text and image list in that order, and the Parcel constructor, called through
 * CREATOR, reads them back in the same order.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply or comment: who wrote it, its text and images.
 */
public class Reply implements Parcelable {

    private int id;
    private String creater_name;
    private String content;
    private List<TopicImage> img_data;

    public Reply() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding or moving a field on
     * one side but not the other would shift every later value.
     */
    protected Reply(Parcel in) {
        id = in.readInt();
        creater_name = in.readString();
        content = in.readString();
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(creater_name);
        dest.writeString(content);
        // A null list is written as a marker that createTypedArrayList turns back into null, so a
        // reply without an image list still has none after the round trip.
        dest.writeTypedList(img_data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Reply> CREATOR = new Creator<Reply>() {
        @Override
        public Reply createFromParcel(Parcel in) {
            return new Reply(in);
        }

        @Override
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }
}
