/*
 * Carries the ids and names of the class and course a chat belongs to as four plain strings; being
 * Serializable, it can be put into an Intent or Bundle as one extra.
 */
package com.elnoren.mobile.chat;

import java.io.Serializable;

/**
 * The course and class a chat is about.
 */
public class ChatCourseInfo implements Serializable {

    /**
     * No field is checked or given a default, so each stays null until its setter runs.
     */
    private String classid;
    private String clazzName;
    private String courseid;
    private String coursename;

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }
}
