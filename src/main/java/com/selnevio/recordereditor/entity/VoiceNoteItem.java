/*
 * Holds one note item and passes it between components either as a Parcelable or through Java
 * serialization, and the two paths carry different fields. The parcel holds only id, content,
 * type, resource id, file name and the playing flag, while serialization also keeps taskIndex,
 * taskTime and tasking. VoiceNoteItemAdapter reads the playing flag for its row highlight, which
 * marks picked rows in CHOOSE mode.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a note: a resource put into it (its id and file name), or a comment (its type and text).
 */
public class VoiceNoteItem implements Parcelable, java.io.Serializable {
    /**
     * Parcels store the ordinal of these constants, so the writer and the reader must use the same
     * constant order; new constants belong at the end.
     */
    public enum Type {
        KEYPOINT, FAVOUR, UNFAVOUR, DOUBT, TASK, PHRASE, TITLE, USER, IMAGE, VOICE, VIDEO, DOCUMENT, FOLDER, NOTE, OTHER, CANVAS
    }

    private String id;
    private String fileContent;
    private Type fileType;
    private String resId;
    private String fileName;
    private boolean playing;

    public VoiceNoteItem() {
    }

    protected VoiceNoteItem(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, so the two methods must
        // change together.
        id = in.readString();
        fileContent = in.readString();
        int type = in.readInt();
        // -1 marks a null type. For example, VOICE has ordinal 9, so it is written as 9 and read
        // back through values()[9] as VOICE.
        fileType = type < 0 ? null : Type.values()[type];
        resId = in.readString();
        fileName = in.readString();
        playing = in.readInt() == 1;
    }

    public static final Creator<VoiceNoteItem> CREATOR = new Creator<VoiceNoteItem>() {
        @Override
        public VoiceNoteItem createFromParcel(Parcel in) {
            return new VoiceNoteItem(in);
        }

        @Override
        public VoiceNoteItem[] newArray(int size) {
            return new VoiceNoteItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fileContent);
        dest.writeInt(fileType == null ? -1 : fileType.ordinal());
        dest.writeString(resId);
        dest.writeString(fileName);
        // The boolean travels as an int, 1 for true and 0 for false, and the constructor restores
        // it by comparing with 1.
        dest.writeInt(playing ? 1 : 0);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public Type getFileType() {
        return fileType;
    }

    public void setFileType(Type fileType) {
        this.fileType = fileType;
    }
    /** A task item's place among the tasks, its time and whether it is being done; not parcelled. */
    private int taskIndex;
    private String taskTime;
    private boolean tasking;

    public int getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(String taskTime) {
        this.taskTime = taskTime;
    }

    public boolean isTasking() {
        return tasking;
    }

    public void setTasking(boolean tasking) {
        this.tasking = tasking;
    }
}
