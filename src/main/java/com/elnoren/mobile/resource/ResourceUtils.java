package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;

import org.json.JSONObject;

public class ResourceUtils {

    public static final String CATA_APP = "100000001";
    public static final String CATA_COURSE = "100000002";
    public static final String CATA_FOLDER = "100000017";

    /**
     * The resource's JSON content as its category's type: a folder, an app, or in the course
     * category a class (content with a course) or a course. Null for other categories.
     */
    public static Object getContent(Resource resource) {
        String content = resource.getContent();
        if (StringUtils3.isEmpty(content)) {
            return null;
        }
        JsonHelper json = JsonHelper.getInstance();
        if (StringUtils3.isEqual(resource.getCataid(), CATA_FOLDER)) {
            return json.fromJson(content, FolderInfo.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), CATA_APP)) {
            return json.fromJson(content, AppInfo.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), CATA_COURSE)) {
            try {
                if (new JSONObject(content).has("course")) {
                    return json.fromJson(content, Clazz.class);
                }
            } catch (Exception e) {
                return null;
            }
            return json.fromJson(content, Course.class);
        }
        return null;
    }

    /**
     * The name the resource shows: its folder's, app's, class's or course's name.
     */
    public static String getTitle(Resource resource) {
        Object o = resource.getContents();
        if (o instanceof FolderInfo) {
            return ((FolderInfo) o).getFolderName();
        } else if (o instanceof AppInfo) {
            return ((AppInfo) o).getName();
        } else if (o instanceof Clazz) {
            return ((Clazz) o).name;
        } else if (o instanceof Course) {
            return ((Course) o).name;
        }
        return resource.getKey();
    }
}
