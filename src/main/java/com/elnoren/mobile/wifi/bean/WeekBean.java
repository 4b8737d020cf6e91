/*
 * One selectable day of a repeat cycle: a display name, a day-of-week flag and a selection mark.
 * It is Parcelable and writes name, weekFlag and select in the order its Parcel constructor reads
 * them.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 重复周期的一天，weekFlag 同 Calendar.DAY_OF_WEEK
 */
public class WeekBean implements Parcelable {
    private String name;
    /**
     * Holds Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday; the public
     * constructor does not check the range.
     */
    private int weekFlag;
    /**
     * An int rather than a boolean, 0 after the public constructor; it is the only field with a
     * setter.
     */
    private int select;

    public WeekBean(String name, int weekFlag) {
        this.name = name;
        this.weekFlag = weekFlag;
    }

    protected WeekBean(Parcel in) {
        name = in.readString();
        weekFlag = in.readInt();
        select = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(weekFlag);
        dest.writeInt(select);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeekBean> CREATOR = new Creator<WeekBean>() {
        @Override
        public WeekBean createFromParcel(Parcel in) {
            return new WeekBean(in);
        }

        @Override
        public WeekBean[] newArray(int size) {
            return new WeekBean[size];
        }
    };

    public String getName() { return name; }
    public int getWeekFlag() { return weekFlag; }
    public int getSelect() { return select; }
    public void setSelect(int select) { this.select = select; }
}
