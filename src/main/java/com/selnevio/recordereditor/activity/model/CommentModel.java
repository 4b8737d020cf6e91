/*
 * Talks to the notes server about quick phrases and reads saved choices from preferences. Both
 * network calls pass a Reply, which parses the JSON text and checks the "statu" flag before it
 * lets each call pull its own result from the reply. Every failure reaches the caller's onError as
 * a message string.
 */
package com.selnevio.recordereditor.activity.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.PhraseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's quick phrases on the notes server, and the comment template picked last.
 */
public class CommentModel {

    public String getUserId(Context context) {
        // Gives an empty string when no user id has been stored.
        return context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .getString("login_user_id", "");
    }

    public JSONObject getSelectedTemplate(Context context) {
        // Reads the JSON text that CommentTemplateModel.saveSelectedTemplate writes under
        // "selected"; gives null when nothing has been saved.
        String saved = context.getSharedPreferences(CommentTemplateModel.PREFS, Context.MODE_PRIVATE)
                .getString("selected", null);
        return saved == null ? null : JSON.parseObject(saved);
    }

    public void loadPhrases(String userId, final ResponseCallback<List<PhraseBean>> callback) {
        RequestParams request = new RequestParams("http://notes.example/newnote/selectquickphrase");
        request.addQueryStringParameter("userid", userId);
        x.http().get(request, new Reply(callback) {
            @Override
            void onReply(JSONObject reply) {
                JSONArray data = reply.getJSONArray("data");
                // A reply without "data" gives an empty list instead of null.
                callback.onSuccess(data == null ? new ArrayList<PhraseBean>()
                        : JSON.parseArray(data.toJSONString(), PhraseBean.class));
            }
        });
    }

    public void addPhrase(String userId, String content, final ResponseCallback<String> callback) {
        RequestParams request = new RequestParams("http://notes.example/newnote/addquickphrase");
        // addParameter puts these in the body, so the POST sends them form-encoded, since
        // multipart is left off.
        request.addParameter("userid", userId);
        request.addParameter("content", content);
        x.http().post(request, new Reply(callback) {
            @Override
            void onReply(JSONObject reply) {
                // The caller gets the whole reply as JSON text, not a field of it.
                callback.onSuccess(reply.toJSONString());
            }
        });
    }

    /**
     * Hands a reply with "statu" true on, anything else to the failure.
     */
    private abstract static class Reply implements Callback.CommonCallback<String> {
        private final ResponseCallback<?> callback;

        Reply(ResponseCallback<?> callback) {
            this.callback = callback;
        }

        abstract void onReply(JSONObject reply);

        @Override
        public void onSuccess(String result) {
            JSONObject reply = JSON.parseObject(result);
            // A missing or false "statu" counts as failure, and its "msg", possibly null, goes to
            // the caller.
            if (Boolean.TRUE.equals(reply.getBoolean("statu"))) {
                onReply(reply);
            } else {
                callback.onError(reply.getString("msg"));
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Transport errors pass on only the exception message.
            callback.onError(ex.getMessage());
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
