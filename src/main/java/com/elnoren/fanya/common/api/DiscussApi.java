package com.elnoren.fanya.common.api;

import android.content.Context;
import android.os.Handler;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.Knowledge;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Course calls of the discussion screens. They run on the calling thread (a loader's).
 */
public class DiscussApi {

    public interface DiscussCallback {
        void onResult(JSONObject json, boolean isSuccess);
    }

    /**
     * A course with its chapters: the reply {"result":1,"data":{"id","name","chapters":[...]}}
     * lists them flat, each with its layer and parentnodeid; each chapter's childList gets the
     * chapters under it. Null when the call fails, and the callback hears of it.
     */
    public static Course getCourse(Context context, String courseId, DiscussCallback callback) {
        JSONObject json = null;
        try {
            json = new JSONObject(DataLoader.load(FanyaApiUrls.getCourseKnowledgeUrl(courseId), null));
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("result") == 1 && data != null) {
                Course course = new Course();
                course.id = data.optString("id", courseId);
                course.name = data.optString("name");
                course.chapterList = new ArrayList<>();
                Map<String, Knowledge> byId = course.chapterMap;
                JSONArray chapters = data.optJSONArray("chapters");
                for (int i = 0; chapters != null && i < chapters.length(); i++) {
                    JSONObject item = chapters.getJSONObject(i);
                    Knowledge chapter = JsonHelper.getInstance().fromJson(item.toString(), Knowledge.class);
                    chapter.childList = new ArrayList<>();
                    Knowledge parent = byId.get(item.optString("parentnodeid"));
                    if (parent != null) {
                        parent.childList.add(chapter);
                    }
                    byId.put(chapter.id, chapter);
                    chapter.listPosition = course.chapterList.size();
                    course.chapterList.add(chapter);
                }
                return course;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(json, false);
        }
        return null;
    }

    /**
     * Posts a new topic of a class, tied to the chosen chapters (ids joined by commas). True when
     * the reply's result is 1; else the callback hears of it.
     */
    public static boolean publishDiscuss(Context context, String puid, String clazzId, String courseId, String subject,
                                         String content, ArrayList<String> chapterIds, boolean ask, String roleType,
                                         DiscussCallback callback) {
        Map<String, String> form = new HashMap<>();
        form.put("puid", puid);
        form.put("clazzId", clazzId);
        form.put("courseId", courseId);
        form.put("title", subject);
        form.put("content", content);
        form.put("chapterIds", chapterIds == null ? "" : android.text.TextUtils.join(",", chapterIds));
        form.put("ask", ask ? "1" : "0");
        form.put("roleType", roleType);
        JSONObject json = null;
        try {
            json = new JSONObject(DataLoader.load(FanyaApiUrls.MOBILE_LEARN_URL + "phone/discuss/publish", form));
            if (json.optInt("result") == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(json, false);
        }
        return false;
    }

    /**
     * A topic with its replies: {"result":1,"data":{...,"replyList":[...]}}. Null when the call
     * fails, and the callback hears of it.
     */
    public static Discuss getDiscuss(Context context, Discuss discuss, DiscussCallback callback) {
        JSONObject json = null;
        try {
            json = new JSONObject(DataLoader.load(FanyaApiUrls.MOBILE_LEARN_URL + "phone/discuss/detail?topicId=" + discuss.id, null));
            if (json.optInt("result") == 1 && json.optJSONObject("data") != null) {
                return JsonHelper.getInstance().fromJson(json.optJSONObject("data").toString(), Discuss.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(json, false);
        }
        return null;
    }

    /** Praises a topic; true when the reply's result is 1, else the callback hears of it. */
    public static boolean praiseDiscuss(Context context, String discussId, Handler handler, DiscussCallback callback) {
        Map<String, String> form = new HashMap<>();
        form.put("topicId", discussId);
        return post(FanyaApiUrls.MOBILE_LEARN_URL + "phone/discuss/praise", form, callback);
    }

    /** Replies to a topic, or to one of its replies (rootId); true when the result is 1. */
    public static boolean replyDiscuss(Context context, String discussId, String rootId, String puid, String content,
                                       DiscussCallback callback) {
        Map<String, String> form = new HashMap<>();
        form.put("topicId", discussId);
        form.put("rootId", rootId == null ? "" : rootId);
        form.put("puid", puid);
        form.put("content", content);
        return post(FanyaApiUrls.MOBILE_LEARN_URL + "phone/discuss/reply", form, callback);
    }

    private static boolean post(String url, Map<String, String> form, DiscussCallback callback) {
        JSONObject json = null;
        try {
            json = new JSONObject(DataLoader.load(url, form));
            if (json.optInt("result") == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(json, false);
        }
        return false;
    }

    /**
     * Whether the course can be opened: the reply's fields as text ({"result":"1"} means it can't,
     * and its msg says why).
     */
    public static Map<String, String> checkStatus(Context context, Course course, DiscussCallback callback) throws Exception {
        JSONObject json = new JSONObject(DataLoader.load(FanyaApiUrls.MOBILE_LEARN_URL + "phone/course/checkStatus?courseId=" + course.id, null));
        Map<String, String> params = new HashMap<>();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.optString(key));
        }
        if ("1".equals(params.get("result")) && callback != null) {
            callback.onResult(json, false);
        }
        return params;
    }

    /** The user's standing in the class as the server writes it: "noClazz", "look" or the class id. */
    public static String loadRawStatus(Context context, String clazzId, String courseId, DiscussCallback callback) throws Exception {
        return DataLoader.load(FanyaApiUrls.MOBILE_LEARN_URL + "phone/course/studentStatus?clazzId=" + clazzId + "&courseId=" + courseId, null).trim();
    }

    /**
     * The class with its course, for the user's standing: status 1 and the Clazz
     * ({"result":1,"data":{...,"course":{...}}}), else status 0 with the reply's msg.
     */
    public static Result loadStatus(Context context, Clazz clazz, String status, DiscussCallback callback) throws Exception {
        JSONObject json = new JSONObject(DataLoader.load(FanyaApiUrls.MOBILE_LEARN_URL + "phone/course/clazz?clazzId=" + clazz.id
                + "&courseId=" + (clazz.course == null ? "" : clazz.course.id) + "&status=" + status, null));
        Result result = new Result();
        if (json.optInt("result") == 1 && json.optJSONObject("data") != null) {
            result.setStatus(1);
            result.setData(JsonHelper.getInstance().fromJson(json.optJSONObject("data").toString(), Clazz.class));
        } else {
            result.setStatus(0);
            result.setMessage(json.optString("msg", null));
        }
        return result;
    }
}
