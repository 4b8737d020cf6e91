/*
 * Holds everything one forward needs and carries it between components as a Parcelable. Callers
 * fill it through the setters. writeToParcel and CREATOR are a matched pair, both using the shared
 * Gson from JsonHelper, so each must read what the other writes.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.fanzhou.common.JsonHelper;

import java.util.List;

/**
 * What the forward screen hands its target editors: the source, its type, the forward mode (2:
 * pictures) and the attachments to send. Parcelled as its JSON.
 */
public class ForwardParams implements Parcelable {

    private int sourceType;
    private int forwardMode;
    private SourceData sourceData;
    private List<Attachment> attachmentList;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getForwardMode() {
        return forwardMode;
    }

    public void setForwardMode(int forwardMode) {
        this.forwardMode = forwardMode;
    }

    public SourceData getSourceData() {
        return sourceData;
    }

    public void setSourceData(SourceData sourceData) {
        this.sourceData = sourceData;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested SourceData and the attachment list go into the same string through Gson's
        // field reflection. Their own Parcelable code is not used on this path, and a new field
        // here is carried without changing this method.
        dest.writeString(JsonHelper.getGson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardParams> CREATOR = new Creator<ForwardParams>() {
        @Override
        public ForwardParams createFromParcel(Parcel in) {
            // Reads the one string written above. The result is a fresh instance built by Gson,
            // not the object that was written.
            return JsonHelper.getGson().fromJson(in.readString(), ForwardParams.class);
        }

        @Override
        public ForwardParams[] newArray(int size) {
            return new ForwardParams[size];
        }
    };
}
