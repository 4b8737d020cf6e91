/*
 * Collects, through setters only, the fields of a topic forwarded to groups: its title, text,
 * pictures, source, group destination and the remind value.
 */
package com.elnoren.mobile.forward;

import com.fanzhou.common.ImageItem;

import java.util.List;

/**
 * A topic forwarded to groups: its title, text, pictures, source, destination and whether members are reminded.
 */
public class FormParams4Group {

    private String title;
    private String content;
    /**
     * setImages stores the list object it is given, so later changes to that list show up here.
     */
    private List<ImageItem> images;
    private SourceInfo sourceInfo;
    private DestinationInfo4Group destinationInfo;
    /**
     * Kept as the int passed to setRemind; this class puts no range on it.
     */
    private int remind;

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

    public void setDestinationInfo(DestinationInfo4Group destinationInfo) {
        this.destinationInfo = destinationInfo;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }
}
