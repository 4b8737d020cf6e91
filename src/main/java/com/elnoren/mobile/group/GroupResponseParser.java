package com.elnoren.mobile.group;

import com.fanzhou.common.JsonHelper;

import org.json.JSONObject;

/**
 * Reads a group reply {"result":1,"msg":..,"data":{group}} (errorMsg on failure).
 */
public class GroupResponseParser {

    /** The reply as a Response, or null when there is none or it is not JSON. */
    public static Response<Group> parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Response<Group> response = new Response<>();
            response.setResult(object.optInt("result") == 1);
            response.setMsg(response.isResult() ? object.optString("msg") : object.optString("errorMsg"));
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                response.setData(JsonHelper.getInstance().fromJson(data.toString(), Group.class));
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
