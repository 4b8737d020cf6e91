/*
 * Searches comment templates on the server and stores the chosen one as JSON text under "selected"
 * in the PREFS file, which CommentModel reads back.
 */
package com.selnevio.recordereditor.activity.model;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.callback.ResponseCallback;

/**
 * Comment templates: listed by the notes server, the picked one kept in the preferences.
 */
public class CommentTemplateModel {
    /**
     * Package-visible so that CommentModel opens the same preferences file.
     */
    static final String PREFS = "comment_template";

    public void searchTemplates(String keyword, final ResponseCallback<JSONArray> callback) {
        RequestParams params = new RequestParams("http://notes.example/newnote/selectcommenttemplate");
        params.addQueryStringParameter("keyword", keyword);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONArray data = JSONObject.parseObject(result).getJSONArray("data");
                // Unlike CommentModel's replies, no "statu" flag is checked; a reply without
                // "data" yields an empty array.
                callback.onSuccess(data == null ? new JSONArray() : data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void saveSelectedTemplate(Context context, JSONObject template) {
        // apply writes in the background and replaces any earlier choice; the template's JSON text
        // is what getSelectedTemplate parses.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("selected", template.toJSONString()).apply();
    }
}
