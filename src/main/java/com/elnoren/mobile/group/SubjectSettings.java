package com.elnoren.mobile.group;

/**
 * A shared subject's settings: the magazine source it comes from, and other settings as JSON
 * (a book's "author").
 */
public class SubjectSettings {

    private SourceConfig sourceConfig;
    private String otherConfig;

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public String getOtherConfig() {
        return otherConfig;
    }
}
