package com.elnoren.mobile.group.topic;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

/**
 * The query part that ties a request to a class group's course class.
 */
public class CourseGroupClassHelper {

    /** "&classId=..&classType=type" for a class item, "" without one. */
    public static String buildParam(CourseGroupClassItem item, int type) {
        if (item == null || item.getId() == null) {
            return "";
        }
        return "&classId=" + item.getId() + "&classType=" + type;
    }
}
