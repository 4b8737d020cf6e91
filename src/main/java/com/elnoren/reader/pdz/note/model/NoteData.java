package com.elnoren.reader.pdz.note.model;

/**
 * A note drawn on a page: its stroke points (x0, y0, x1, y1 ...) and pen.
 */
public class NoteData {
    public String id;
    public int pageType;
    public int pageNo;
    public int noteType;
    public int penColor;
    public int penWidth;
    public float[] points;
    public String date;

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }
}
