package com.elnoren.reader.db;

/**
 * Where a user stopped in a book: mark is the position as Gson JSON of a Bookmark.
 */
public class ReadingRecord {
    private long id;
    private String userId;
    private String bookId;
    private String mark;
    private long time;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getMark() { return mark; }
    public void setMark(String mark) { this.mark = mark; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
