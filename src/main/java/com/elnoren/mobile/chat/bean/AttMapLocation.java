/*
 * Describes a place by id, name, address, latitude, longitude and a thumbnail URL, and carries it
 * between components as a Parcelable. The Parcel constructor reads the strings and doubles back in
 * the exact order writeToParcel writes them. A mismatch would shift every later value, so a new
 * field has to be added to both methods at the same position.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place sent as an attachment (type 33): name, address, coordinates and a map thumbnail's URL.
 */
public class AttMapLocation implements Parcelable {

    private String id;
    private String name;
    private String address;
    /**
     * Latitude and longitude are primitives, so a location whose setters never ran is parceled as
     * 0.0, 0.0 rather than as missing.
     */
    private double latitude;
    private double longitude;
    private String iconUrl;

    public AttMapLocation() {
    }

    protected AttMapLocation(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        // These are two readDouble calls in a row, so swapping them would silently exchange
        // latitude and longitude.
        latitude = in.readDouble();
        longitude = in.readDouble();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is what Android looks up to rebuild the object, and it only delegates to the Parcel
     * constructor.
     */
    public static final Creator<AttMapLocation> CREATOR = new Creator<AttMapLocation>() {
        @Override
        public AttMapLocation createFromParcel(Parcel in) {
            return new AttMapLocation(in);
        }

        @Override
        public AttMapLocation[] newArray(int size) {
            return new AttMapLocation[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
