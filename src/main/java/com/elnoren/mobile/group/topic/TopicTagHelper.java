package com.elnoren.mobile.group.topic;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tags a topic of a course class group is published with.
 */
public class TopicTagHelper {

    /** [{"classId":..,"type":..}], or null without a class. */
    public static String buildTags(CourseGroupClassItem item, int type) {
        if (item == null || item.getId() == null) {
            return null;
        }
        try {
            JSONObject tag = new JSONObject();
            tag.put("classId", item.getId());
            tag.put("type", type);
            return new JSONArray().put(tag).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
