/*
 * Same shape as the group destination, except that source_circles holds SourceNotebook entries;
 * the class has only setters, and nothing here reads the values back.
 */
package com.elnoren.mobile.forward;

import java.util.List;

/**
 * Where a note is forwarded: the notebooks.
 */
public class DestinationInfo4NoteBook {

    private int source_type;
    private int type;
    private List<SourceNotebook> source_circles;

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSource_circles(List<SourceNotebook> source_circles) {
        this.source_circles = source_circles;
    }
}
