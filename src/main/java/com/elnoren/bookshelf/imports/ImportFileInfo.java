/*
 * A File that also carries an upload state and a type, and can be passed in a Parcel.
 * writeToParcel writes path, upload and type in that order, and CREATOR reads them back in the
 * same order.
 */
package com.elnoren.bookshelf.imports;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A local file picked for import or upload, with its upload state: 0 pending, 1 uploaded,
 * 2 failed; and its kind (0 a media file).
 */
public class ImportFileInfo extends File implements Parcelable {

    private int upload;
    private int type;

    public ImportFileInfo(String path) {
        super(path);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel; swapping two writeInt calls would store
        // upload as type.
        dest.writeString(getPath());
        dest.writeInt(upload);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<ImportFileInfo> CREATOR = new Creator<ImportFileInfo>() {
        @Override
        public ImportFileInfo createFromParcel(Parcel in) {
            // Rebuilt from the path alone, so all other File state follows from that path.
            ImportFileInfo info = new ImportFileInfo(in.readString());
            info.upload = in.readInt();
            info.type = in.readInt();
            return info;
        }

        @Override
        public ImportFileInfo[] newArray(int size) {
            return new ImportFileInfo[size];
        }
    };

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public void setType(int type) {
        this.type = type;
    }
}
