package com.elnoren.mobile.group;

/**
 * A course clone card attached to a message: the course's name, teacher and logo.
 */
public class AttCourseCloneInfo {

    private String courseName;
    private String courseTeacher;
    private String courseLogo;

    public String getCourseName() {
        return courseName;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public String getCourseLogo() {
        return courseLogo;
    }
}
