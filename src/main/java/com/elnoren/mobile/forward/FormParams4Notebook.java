/*
 * Gathers, through setters, the fields of a note forwarded to notebooks: its title, text,
 * pictures, source and notebook destination; unlike the group form it has no remind value.
 */
package com.elnoren.mobile.forward;

import com.fanzhou.common.ImageItem;

import java.util.List;

/**
 * A note forwarded to notebooks: its title, text, pictures, source and destination.
 */
public class FormParams4Notebook {

    private String title;
    private String content;
    /**
     * setImages keeps the caller's list reference, so later edits to that list show up here.
     */
    private List<ImageItem> images;
    private SourceInfo sourceInfo;
    private DestinationInfo4NoteBook destinationInfo;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public void setDestinationInfo(DestinationInfo4NoteBook destinationInfo) {
        this.destinationInfo = destinationInfo;
    }
}
