/*
 * Describes a book passed between components as a Parcelable: ssid, path, title and format. The
 * parcel order is ssid, path, title, then the format's name, and it is read back in that order. A
 * null format travels as a null string.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book handed to a reader: its ssid and file path, with title and format.
 */
public class CBook implements Parcelable {
    private String ssid;
    private String path;
    private String title;
    private BookFormat format;

    public CBook() {
    }

    public CBook(String ssid, String path) {
        this.ssid = ssid;
        this.path = path;
    }

    /** The book's id: its ssid, or for a local file its path. */
    public String getId() {
        // For example, a book with ssid "x" has the id "x", and a local file with no ssid uses its
        // path.
        return ssid != null ? ssid : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFormat(BookFormat format) {
        this.format = format;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(path);
        dest.writeString(title);
        // The format goes by constant name so valueOf can rebuild it; valueOf throws on a name
        // that is not in BookFormat.
        dest.writeString(format == null ? null : format.name());
    }

    public static final Creator<CBook> CREATOR = new Creator<CBook>() {
        @Override
        public CBook createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes ssid and
            // the second becomes path, matching writeToParcel.
            CBook book = new CBook(in.readString(), in.readString());
            book.title = in.readString();
            String format = in.readString();
            book.format = format == null ? null : BookFormat.valueOf(format);
            return book;
        }

        @Override
        public CBook[] newArray(int size) {
            return new CBook[size];
        }
    };
}
