/*
 * Carries one topic image between components: its address, its preview config and the small
 * image's address. Width and height can be set but are not written to the parcel, so an image read
 * back from a parcel has 0 for both. The Parcel constructor and writeToParcel keep the same order:
 * imgUrl, config, litimg.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.fanzhou.common.PreviewConfig;

/**
 * An image of a topic: its address and what its preview may offer.
 */
public class TopicImage implements Parcelable {

    private String imgUrl;
    private PreviewConfig config;
    private String litimg;
    private int width;
    private int height;

    public TopicImage() {
    }

    protected TopicImage(Parcel in) {
        imgUrl = in.readString();
        // The config is a nested Parcelable. PreviewConfig's class loader is passed so the parcel
        // can resolve its class.
        config = in.readParcelable(PreviewConfig.class.getClassLoader());
        litimg = in.readString();
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        // Written with the caller's flags, and read back through PreviewConfig's class loader.
        dest.writeParcelable(config, flags);
        dest.writeString(litimg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicImage> CREATOR = new Creator<TopicImage>() {
        @Override
        public TopicImage createFromParcel(Parcel in) {
            return new TopicImage(in);
        }

        @Override
        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };

    /** The small image's address. */
    public String getLitimg() {
        return litimg;
    }
}
