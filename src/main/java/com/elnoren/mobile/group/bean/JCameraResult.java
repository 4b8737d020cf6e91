/*
 * Collects what a camera screen hands back (the photo uris, a video uri and the mode) and passes
 * it between components as a Parcelable. Fields are read in the same order writeToParcel writes
 * them.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera screen returns: the photos (or a video's first frame) and the video, with the
 * mode (1 photos, 2 video).
 */
public class JCameraResult implements Parcelable {

    /**
     * Starts as an empty list, so a result with no photos gives an empty list rather than null
     * unless setImageUris stores null.
     */
    private List<Uri> imageUris = new ArrayList<>();
    private int optMode;
    private Uri videoUri;

    public JCameraResult() {
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public void setImageUris(List<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public int getOptMode() {
        return optMode;
    }

    public void setOptMode(int optMode) {
        this.optMode = optMode;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    protected JCameraResult(Parcel in) {
        // Fills the list created by the field initializer, which runs before this constructor
        // body.
        in.readTypedList(imageUris, Uri.CREATOR);
        optMode = in.readInt();
        videoUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(imageUris);
        dest.writeInt(optMode);
        // writeParcelable records the class with the uri, so a null videoUri is written and read
        // back as null.
        dest.writeParcelable(videoUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel in) {
            return new JCameraResult(in);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
}
