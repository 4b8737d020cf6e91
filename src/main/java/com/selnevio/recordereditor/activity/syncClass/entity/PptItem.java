/*
 * Holds one slide's picture address, number, operate time and picked flag, and moves it between
 * Android components as a Parcelable. The parcel constructor reads the fields in the order
 * writeToParcel writes them: a string, an int, a string, then the flag as an int.
 */
package com.selnevio.recordereditor.activity.syncClass.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slide sent to the class: its picture address, number and time, and whether it is picked.
 */
public class PptItem implements Parcelable {
    private String pptpicsrc;
    private int index;
    private String operatetime;
    private boolean selected;

    public PptItem() {
    }

    /**
     * The read order must match writeToParcel exactly. A new field has to be added at the same
     * place in both, or every later value is read from the wrong slot.
     */
    protected PptItem(Parcel in) {
        pptpicsrc = in.readString();
        index = in.readInt();
        operatetime = in.readString();
        // The flag travels as 1 or 0 because it is written with writeInt. Any value other than 1
        // reads back as false.
        selected = in.readInt() == 1;
    }

    public static final Creator<PptItem> CREATOR = new Creator<PptItem>() {
        @Override
        public PptItem createFromParcel(Parcel in) {
            return new PptItem(in);
        }

        @Override
        public PptItem[] newArray(int size) {
            return new PptItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pptpicsrc);
        dest.writeInt(index);
        dest.writeString(operatetime);
        dest.writeInt(selected ? 1 : 0);
    }

    public String getPptpicsrc() {
        return pptpicsrc;
    }

    public void setPptpicsrc(String pptpicsrc) {
        this.pptpicsrc = pptpicsrc;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getOperatetime() {
        return operatetime;
    }

    public void setOperatetime(String operatetime) {
        this.operatetime = operatetime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
