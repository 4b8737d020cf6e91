package com.elnoren.mobile.player.web.model;

import com.fanzhou.loader.Result;

import org.json.JSONObject;

/**
 * Reads a reply {"status":1,"msg":"...","data":...} into a Result; text that is not such JSON
 * gives status 0 with the text kept as raw data.
 */
public class ResultParser {

    public static Result parse(String json) {
        Result result = new Result();
        result.setRawData(json);
        try {
            JSONObject object = new JSONObject(json);
            result.setStatus(object.optInt("status", object.optInt("result")));
            result.setMessage(object.optString("msg"));
            Object data = object.opt("data");
            result.setData(data instanceof String ? data : data == null ? null : data.toString());
        } catch (Exception e) {
            result.setStatus(0);
        }
        return result;
    }
}
