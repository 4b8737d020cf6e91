package com.elnoren.fanya.common.model;

/**
 * A course or knowledge card attached to a message: the course's name, the knowledge's label,
 * logo and page, and the course it was forwarded from.
 */
public class AttCourse {

    private String courseName;
    private String knowledgeLabel;
    private String knowledgeLogo;
    private String url;
    private Course forwardCourse;

    public String getCourseName() {
        return courseName;
    }

    public String getKnowledgeLabel() {
        return knowledgeLabel;
    }

    public String getKnowledgeLogo() {
        return knowledgeLogo;
    }

    public String getUrl() {
        return url;
    }

    /** The knowledge's page, as getUrl. */
    public String getKnowledgeUrl() {
        return url;
    }

    public Course getforwardCourse() {
        return forwardCourse;
    }
}
