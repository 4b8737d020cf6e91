/*
 * Holds one marked span of a book file, with its note and sync data, and passes it between Android
 * components as a Parcel. writeToParcel and CREATOR.createFromParcel work as a pair: they write
 * and read all thirteen fields in the same order and with the same types. Any field added, removed
 * or reordered must change both, or each later value is read into the wrong field. String fields
 * may be null, since Parcel strings carry null through.
 */
package com.elnoren.reader.epub.mark;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mark on a page's text (from offset to endOffset of a file), with the note written on it.
 * id is the cloud's id, 0 until synced.
 */
public class PageMark implements Parcelable {
    public enum OPERATION {DEFAULT, MODIFY, DELETE}

    private long id;
    private String uuid;
    private String bookId;
    private String userId;
    private int fileId;
    private int contentId;
    /**
     * The setters store offset and endOffset as given and do not check their order.
     */
    private int offset;
    private int endOffset;
    private String content;
    private String noteCid;
    private int operation;
    private long createTime;
    private long modifyTime;

    /**
     * CREATOR uses this empty constructor and then fills the private fields directly, which it can
     * do because it is nested in this class.
     */
    public PageMark() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getFileId() { return fileId; }
    public void setFileId(int fileId) { this.fileId = fileId; }
    public int getContentId() { return contentId; }
    public void setContentId(int contentId) { this.contentId = contentId; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getEndOffset() { return endOffset; }
    public void setEndOffset(int endOffset) { this.endOffset = endOffset; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getNoteCid() { return noteCid; }
    public void setNoteCid(String noteCid) { this.noteCid = noteCid; }
    public int getOperation() { return operation; }
    public void setOperation(int operation) { this.operation = operation; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getModifyTime() { return modifyTime; }
    public void setModifyTime(long modifyTime) { this.modifyTime = modifyTime; }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel field by field: the ids, the four position
        // ints, the two texts, operation, then both times.
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeString(bookId);
        dest.writeString(userId);
        dest.writeInt(fileId);
        dest.writeInt(contentId);
        dest.writeInt(offset);
        dest.writeInt(endOffset);
        dest.writeString(content);
        dest.writeString(noteCid);
        dest.writeInt(operation);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
    }

    public static final Creator<PageMark> CREATOR = new Creator<PageMark>() {
        @Override
        public PageMark createFromParcel(Parcel in) {
            PageMark m = new PageMark();
            // Parcel keeps no field names, so only the read order ties each value to its field.
            m.id = in.readLong();
            m.uuid = in.readString();
            m.bookId = in.readString();
            m.userId = in.readString();
            m.fileId = in.readInt();
            m.contentId = in.readInt();
            m.offset = in.readInt();
            m.endOffset = in.readInt();
            m.content = in.readString();
            m.noteCid = in.readString();
            m.operation = in.readInt();
            m.createTime = in.readLong();
            m.modifyTime = in.readLong();
            return m;
        }

        @Override
        public PageMark[] newArray(int size) {
            // Parcel uses this to rebuild an array of marks; every slot starts as null.
            return new PageMark[size];
        }
    };
}
