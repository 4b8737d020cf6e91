/*
 * Models one note with its sync bookkeeping (editStatus, version, updateTime), editor data,
 * attachments and inline images. It is Parcelable, but it writes itself as a single JSON string
 * through JsonHelper and reads back by parsing that string, so there is no per-field parcel order
 * to keep in step. Several fields, among them notebookCid, top, sort, isRtf, tag, editorId and
 * imgs, have getters but no setter in this class.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.fanzhou.common.JsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A note. editStatus says what is pending: 0 nothing, 2 deleted here, 5 never sent; anything else
 * edited here. It travels in intents as its JSON.
 */
public class Note implements Parcelable {

    private String cid;
    private String title;
    private String content;
    private String notebookCid;
    private int editStatus;
    private int version;
    private long updateTime;
    private String relationId;
    private int top;
    private int sort;
    private int isRtf;
    private int action;
    private int isNormalSave;
    private String tag;
    private int picture_uploaded;
    private String editorId;
    private EditorData editorData;
    /**
     * Null and an empty list differ: getAttachments returns null only when this field is null.
     */
    private ArrayList<Attachment> attachment;
    private List<NoteImage> imgs;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public int getTop() {
        return top;
    }

    public int getSort() {
        return sort;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public String getTag() {
        return tag;
    }

    public int getPicture_uploaded() {
        return picture_uploaded;
    }

    public void setPicture_uploaded(int picture_uploaded) {
        this.picture_uploaded = picture_uploaded;
    }

    public String getEditorId() {
        return editorId;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    /**
     * The attachments as the JSON list the backend takes, or null without any.
     */
    public String getAttachments() {
        return attachment == null ? null : JsonHelper.getInstance().toJson(attachment);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds exactly one string, which CREATOR reads back. Writing anything more
        // here, or in another order, would leave the reader out of step.
        dest.writeString(JsonHelper.getInstance().toJson(this));
    }

    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            // Parses the one string writeToParcel wrote into a new Note, so the receiver gets its
            // own object rather than the sender's.
            return JsonHelper.getInstance().fromJson(source.readString(), Note.class);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
