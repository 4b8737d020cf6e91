/*
 * Describes a note attached to a card: its id, title, author, the notebook holding it with that
 * notebook's name, its plain text and a share link.
 */
package com.elnoren.mobile.note;

/**
 * A note attached to a card.
 */
public class AttNote {

    private String cid;
    private String title;
    private String creatorName;
    private String noteBookCid;
    private String noteBookName;
    /**
     * contentTxt and shareUrl have getters but no setters, so code using this class can read them
     * but not assign them.
     */
    private String contentTxt;
    private String shareUrl;

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getNoteBookCid() {
        return noteBookCid;
    }

    public String getNoteBookName() {
        return noteBookName;
    }

    /** The note's text without markup. */
    public String getContentTxt() {
        return contentTxt;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setNoteBookCid(String noteBookCid) {
        this.noteBookCid = noteBookCid;
    }

    public void setNoteBookName(String noteBookName) {
        this.noteBookName = noteBookName;
    }
}
