package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.fanzhou.common.JsonHelper;

import org.json.JSONObject;

/**
 * Reads the JSON content of a resource by its kind.
 */
public class ResourceContentParser {

    public static final String CATA_APP = "100000001";
    public static final String CATA_FOLDER = "100000017";
    public static final String CATA_COURSE = "100000002";

    /**
     * A folder's FolderInfo, an app's AppInfo, in the course kind a Clazz (content with a course) or
     * a Course; null for other kinds or bad content.
     */
    public static Object parse(String cataid, String content) {
        if (content == null) {
            return null;
        }
        try {
            if (CATA_FOLDER.equals(cataid)) {
                return JsonHelper.getGson().fromJson(content, FolderInfo.class);
            } else if (CATA_APP.equals(cataid)) {
                return JsonHelper.getGson().fromJson(content, AppInfo.class);
            } else if (CATA_COURSE.equals(cataid)) {
                return JsonHelper.getGson().fromJson(content, new JSONObject(content).has("course") ? Clazz.class : Course.class);
            }
        } catch (RuntimeException | org.json.JSONException e) {
            return null;
        }
        return null;
    }

    public static String getCreatorPuid(String content) {
        return optString(content, "creatorPuid");
    }

    /**
     * A string field of the content, null when there is none.
     */
    public static String optString(String content, String name) {
        try {
            JSONObject json = new JSONObject(content);
            return json.has(name) ? json.optString(name) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
