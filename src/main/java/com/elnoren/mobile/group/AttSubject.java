package com.elnoren.mobile.group;

/**
 * A subject (category 0) or one of its chapters (category 1) attached to a message, with the
 * titles, descriptions and links of both; aid names the book or magazine it shows.
 */
public class AttSubject {

    private int category;
    private String aid;
    private String subjectTitle;
    private String subjectDescription;
    private String subjectLink;
    private String chapterTitle;
    private String chapterDescription;
    private String chapterLink;
    /** A magazine's or book's settings. */
    private SubjectSettings settings;

    public int getCategory() {
        return category;
    }

    public String getAid() {
        return aid;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public String getSubjectDescription() {
        return subjectDescription;
    }

    public String getSubjectLink() {
        return subjectLink;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getChapterDescription() {
        return chapterDescription;
    }

    public String getChapterLink() {
        return chapterLink;
    }

    public SubjectSettings getSettings() {
        return settings;
    }
}
