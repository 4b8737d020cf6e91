package com.elnoren.mobile.fanya;

/**
 * A row of the course team list: a section header (17922 teachers, 17923 assistants; empty when
 * no rows follow) or a member row (17925).
 */
public class CourseManageItem {

    private int type;
    private boolean empty;
    private CourseTeacher courseTeacher;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public CourseTeacher getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(CourseTeacher courseTeacher) {
        this.courseTeacher = courseTeacher;
    }
}
