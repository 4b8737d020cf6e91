package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notebook, a folder of notes or resources: its name, id, how it is shared (openedState; 0
 * private, -1 unknown); canSync 1 marks one changed here and not yet sent; editStatus 2 marks one
 * deleted, operable 0 one the user may not write into.
 */
public class NoteBook implements Parcelable {

    private String cid;
    private String name;
    private int canSync;
    private int openedState;
    private int editStatus;
    private int operable;

    public NoteBook() {
    }

    protected NoteBook(Parcel in) {
        cid = in.readString();
        name = in.readString();
        canSync = in.readInt();
        openedState = in.readInt();
        editStatus = in.readInt();
        operable = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(name);
        dest.writeInt(canSync);
        dest.writeInt(openedState);
        dest.writeInt(editStatus);
        dest.writeInt(operable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel in) {
            return new NoteBook(in);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getCanSync() {
        return canSync;
    }

    public void setCanSync(int canSync) {
        this.canSync = canSync;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    /**
     * Shared folders show the public folder icon.
     */
    public boolean isShowIcon() {
        return openedState > 0;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public int getOperable() {
        return operable;
    }

    /** Its name, as a list row shows it. */
    @Override
    public String toString() {
        return name;
    }
}
