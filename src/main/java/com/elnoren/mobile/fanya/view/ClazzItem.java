/*
 * Holds one row of the class switcher and passes it between components as a Parcelable. The Parcel
 * constructor and writeToParcel form a pair: they read and write itemId, title, subtitle and then
 * select in the same order. select travels as one byte, 1 for true and 0 for false. CREATOR
 * rebuilds items from a parcel through that constructor.
 */
package com.elnoren.mobile.fanya.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the class switcher: a class ("name", "N人") or the create row.
 */
public class ClazzItem implements Parcelable {

    private String itemId;
    private String title;
    private String subtitle;
    private boolean select;

    public ClazzItem() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; adding or reordering a
     * field on one side alone shifts every later value.
     */
    protected ClazzItem(Parcel in) {
        itemId = in.readString();
        title = in.readString();
        subtitle = in.readString();
        select = in.readByte() != 0;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        // For example, title "A" and subtitle "30人" give "A / 30人"; a null subtitle gives just the
        // title.
        return subtitle == null ? title : title + " / " + subtitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClazzItem> CREATOR = new Creator<ClazzItem>() {
        @Override
        public ClazzItem createFromParcel(Parcel in) {
            return new ClazzItem(in);
        }

        @Override
        public ClazzItem[] newArray(int size) {
            return new ClazzItem[size];
        }
    };
}
