/*
 * Plain mutable record for one bookmark, mapped field by field onto a book_mark row by
 * EpubDbHelper, where uuid is the key that inserts and updates match on.
 */
package com.elnoren.reader.epub.mark;

/**
 * A bookmark on a page: where the page starts (file, content id, offset) and its first words.
 * id is the cloud's id, 0 until synced.
 */
public class BookMarks {
    /**
     * Saved by ordinal in the operation field and column, so reordering the constants changes what
     * stored rows mean.
     */
    public enum OPERATION {DEFAULT, MODIFY, DELETE}

    private long id;
    private String uuid;
    private String bookId;
    private String userId;
    private int fileId;
    private int contentId;
    private int offset;
    private String content;
    /**
     * Holds an OPERATION ordinal as an int, e.g. 1 for MODIFY.
     */
    private int operation;
    private long createTime;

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
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getOperation() { return operation; }
    public void setOperation(int operation) { this.operation = operation; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
}
