package com.elnoren.mobile.group;

/**
 * A class invitation card attached to a message: the class's course name, teacher and logo.
 */
public class AttClassQRCodeInfo {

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

    /** The class's invitation page. */
    private String url;

    public String getUrl() {
        return url;
    }
}
