/*
 * Stateless singleton that fills a Result from its raw JSON reply text. parseResultStatus sets the
 * status and message. parseClassManageInfo runs it first, then maps the data object into a
 * ClassManageInfo only when the status is 1.
 */
package com.elnoren.mobile.fanya;

import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtils3;

import org.json.JSONObject;

/**
 * Reads the class management replies: {"result":1,"data":{...}} or {"result":0,"msg":...}.
 */
public class ClassDataCache {

    private static final ClassDataCache instance = new ClassDataCache();

    public static ClassDataCache getInstance() {
        return instance;
    }

    /**
     * Status 1 with the class's ClassManageInfo as data; otherwise 0 with the reply's msg.
     */
    public void parseClassManageInfo(Result result) {
        parseResultStatus(result);
        if (result.getStatus() != 1) {
            return;
        }
        try {
            // A missing data key gives an empty string. A mapping error leaves the data null.
            String data = new JSONObject(result.getRawData()).optString("data");
            result.setData(JsonHelper.getInstance().fromJson(data, ClassManageInfo.class));
        } catch (Exception e) {
            result.setData(null);
        }
        // Ensures that status 1 always comes with data: no ClassManageInfo turns the status back
        // to 0.
        if (result.getData() == null) {
            result.setStatus(0);
        }
    }

    /**
     * Status 1 when the reply's "result" is 1; otherwise 0 with its "msg".
     */
    public void parseResultStatus(Result result) {
        String raw = result.getRawData();
        // Status starts at 0, so a blank or unparsable reply reads as failure. A parse error puts
        // the exception message where msg would go.
        result.setStatus(0);
        if (StringUtils3.isBlank(raw)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(raw);
            result.setStatus(json.optInt("result") == 1 ? 1 : 0);
            result.setMessage(json.optString("msg"));
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
    }
}
