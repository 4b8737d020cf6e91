/*
 * Carries one country's dialing code and names between screens as a Parcelable; an instance built
 * with no code but with an indicator stands for a section header in a list.
 */
package com.elnoren.mobile.study.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country's dialing code with its Chinese and English names; an entry without a code is the
 * header of a section, named by its indicator.
 */
public class NationalCode implements Parcelable {

    private String code;
    private String zh;
    private String en;
    private String indicator;

    public NationalCode() {
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; changing one order
     * without the other mixes up the fields.
     */
    protected NationalCode(Parcel in) {
        code = in.readString();
        zh = in.readString();
        en = in.readString();
        indicator = in.readString();
    }

    public String getCode() {
        return code;
    }

    public String getZh() {
        return zh;
    }

    public String getEn() {
        return en;
    }

    public String getIndicator() {
        return indicator;
    }

    /**
     * The indicator is the only field with a setter, and header entries are made through it.
     */
    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(zh);
        dest.writeString(en);
        dest.writeString(indicator);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild instances and arrays from a
     * parcel.
     */
    public static final Creator<NationalCode> CREATOR = new Creator<NationalCode>() {
        @Override
        public NationalCode createFromParcel(Parcel in) {
            return new NationalCode(in);
        }

        @Override
        public NationalCode[] newArray(int size) {
            return new NationalCode[size];
        }
    };
}
