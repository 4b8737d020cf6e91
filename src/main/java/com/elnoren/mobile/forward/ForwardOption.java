/*
 * Describes one forwarding choice by two drawable names and a label, plus an availability flag,
 * and can travel in a Parcel. writeToParcel and the Parcel constructor use the same order: icon,
 * disabled icon, label, flag. Changing one without the other mixes the fields up.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One way to forward on the forward screen: its icon, its icon when unavailable (both drawable
 * names) and its label.
 */
public class ForwardOption implements Parcelable {

    private String icon;
    private String disabledIcon;
    private String option;
    /**
     * Starts true, so an option is available until ForwardHeader.setupOptions decides otherwise.
     */
    private boolean available = true;

    public ForwardOption(String icon, String disabledIcon, String option) {
        this.icon = icon;
        this.disabledIcon = disabledIcon;
        this.option = option;
    }

    protected ForwardOption(Parcel in) {
        icon = in.readString();
        disabledIcon = in.readString();
        option = in.readString();
        // The flag is written with writeInt, and only 1 reads back as true.
        available = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(disabledIcon);
        dest.writeString(option);
        dest.writeInt(available ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    public static final Creator<ForwardOption> CREATOR = new Creator<ForwardOption>() {
        @Override
        public ForwardOption createFromParcel(Parcel in) {
            return new ForwardOption(in);
        }

        @Override
        public ForwardOption[] newArray(int size) {
            return new ForwardOption[size];
        }
    };

    public String getIcon() {
        return icon;
    }

    public String getDisabledIcon() {
        return disabledIcon;
    }

    public String getOption() {
        return option;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
