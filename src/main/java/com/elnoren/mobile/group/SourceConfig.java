package com.elnoren.mobile.group;

/**
 * Where a shared magazine comes from (a subject's settings): its encrypted key, name, year and
 * issue, and which reader page it opens (0 the magazine, 1 and 2 an issue).
 */
public class SourceConfig {

    private int pageType;
    private String aidEncKey;
    private String magname;
    private String year;
    private String issue;

    public int getPageType() {
        return pageType;
    }

    public String getAidEncKey() {
        return aidEncKey;
    }

    public String getMagname() {
        return magname;
    }

    public String getYear() {
        return year;
    }

    public String getIssue() {
        return issue;
    }
}
