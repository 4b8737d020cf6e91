/*
 * Carries a forward's destination groups with the source type and a type; the class has only
 * setters, and nothing here reads the values back.
 */
package com.elnoren.mobile.forward;

import java.util.List;

/**
 * Where a topic is forwarded: the groups.
 */
public class DestinationInfo4Group {

    private int source_type;
    private int type;
    private List<SourceCircle> source_circles;

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSource_circles(List<SourceCircle> source_circles) {
        this.source_circles = source_circles;
    }
}
