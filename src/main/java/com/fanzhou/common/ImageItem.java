/*
 * Carries one picked image between screens, with its local path, remote address, thumbnail, a long
 * token time and optional preview settings. It is written to a Parcel by writeToParcel and read
 * back by the protected constructor through CREATOR. It also implements Serializable, so
 * PreviewConfig must stay serializable too.
 */
package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image on the device.
 */
public class ImageItem implements Parcelable, java.io.Serializable {

    private String imagePath;
    private String imgUrl;
    private boolean fromServer;
    private String thumbnailPath;
    private long tokenTime;
    private PreviewConfig config;

    public ImageItem() {
    }

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a field added to one must go in the same
     * place in the other.
     */
    protected ImageItem(Parcel in) {
        imagePath = in.readString();
        imgUrl = in.readString();
        // The boolean travels as an int: 1 is true and anything else is false.
        fromServer = in.readInt() == 1;
        thumbnailPath = in.readString();
        tokenTime = in.readLong();
        // Config is read with PreviewConfig's own class loader and may come back null.
        config = in.readParcelable(PreviewConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(imgUrl);
        // Written as 1 or 0 to match the read above.
        dest.writeInt(fromServer ? 1 : 0);
        dest.writeString(thumbnailPath);
        dest.writeLong(tokenTime);
        dest.writeParcelable(config, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild items and arrays from a Parcel.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /** When the picture was taken, in ms. */
    /** The picture's size, and whether it is sent at full size. */
    private int width;
    private int height;
    private boolean uploadOriginal;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }
}
