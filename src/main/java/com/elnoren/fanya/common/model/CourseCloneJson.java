/*
 * Holds the two addresses for cloning a course, a verification one and a clone one, and carries
 * them between screens as a Parcelable.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a course may be cloned: the address that checks the clone is allowed and the one that
 * clones it.
 */
public class CourseCloneJson implements Parcelable {

    private String verificationUrl;
    private String cloneCourseUrl;

    public CourseCloneJson() {
    }

    /**
     * Reads verificationUrl and then cloneCourseUrl, the order writeToParcel uses. Both are
     * strings, so swapping them would not fail; it would only exchange the addresses.
     */
    protected CourseCloneJson(Parcel in) {
        verificationUrl = in.readString();
        cloneCourseUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(verificationUrl);
        dest.writeString(cloneCourseUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseCloneJson> CREATOR = new Creator<CourseCloneJson>() {
        @Override
        public CourseCloneJson createFromParcel(Parcel in) {
            return new CourseCloneJson(in);
        }

        @Override
        public CourseCloneJson[] newArray(int size) {
            return new CourseCloneJson[size];
        }
    };

    public String getVerificationUrl() {
        return verificationUrl;
    }

    public String getCloneCourseUrl() {
        return cloneCourseUrl;
    }
}
