/*
 * Carries the settings of a web viewer screen (its page address, title, toolbar kind, behaviour
 * flags and optional form body) between screens as a Parcelable. The parcel constructor and
 * writeToParcel must handle the same fields in the same order, so any field added to one must be
 * added to the other at the same position. CREATOR rebuilds an instance from a parcel through the
 * protected constructor.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a web viewer screen shows: the page, its title, the kind of toolbar and the page's options.
 */
public class WebViewerParams implements Parcelable {

    private String url;
    private String title;
    private String extras;
    private int useClientTool;
    private int toolbarType;
    private int systemBtnCanBack;
    private int volumeEnable;
    private int autoRotateFlag;
    /**
     * Starts at 1 while every other int option starts at 0, so a new instance has this option on
     * unless it is set to something else.
     */
    private int showCloseBtnOnForwardPage = 1;
    private int isOffline;
    private int loadType;
    private String postData;
    private boolean canPull;

    public WebViewerParams() {
    }

    /**
     * Reads twelve values in exactly the order writeToParcel writes them (three strings, eight
     * ints, one string); a value read out of order would land in the wrong field without any
     * error.
     */
    protected WebViewerParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        extras = in.readString();
        useClientTool = in.readInt();
        toolbarType = in.readInt();
        systemBtnCanBack = in.readInt();
        volumeEnable = in.readInt();
        autoRotateFlag = in.readInt();
        showCloseBtnOnForwardPage = in.readInt();
        isOffline = in.readInt();
        loadType = in.readInt();
        postData = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getSystemBtnCanBack() {
        return systemBtnCanBack;
    }

    public int getVolumeEnable() {
        return volumeEnable;
    }

    public int getAutoRotateFlag() {
        return autoRotateFlag;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    /** A form body the page is opened with (posted instead of a plain load). */
    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    /**
     * Writes postData last, after the eight ints, and that position must match the last read in
     * the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(extras);
        dest.writeInt(useClientTool);
        dest.writeInt(toolbarType);
        dest.writeInt(systemBtnCanBack);
        dest.writeInt(volumeEnable);
        dest.writeInt(autoRotateFlag);
        dest.writeInt(showCloseBtnOnForwardPage);
        dest.writeInt(isOffline);
        dest.writeInt(loadType);
        dest.writeString(postData);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and ints are written, so the parcel holds no file
        // descriptors.
        return 0;
    }

    /**
     * Android finds this field by its name to rebuild the object after it crosses an Intent or
     * Bundle; newArray only sizes an empty array.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };
}
