/*
 * publish serializes the params, loads the reply on a background thread, and hands the raw reply
 * to onReply on the UI thread. onReply decides the outcome and shows a toast on failure. publish
 * calls the callback at once, so setPublishCallback must come first.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Publishes a forwarded note to notebooks: posts it as JSON ("data") to the note server; a reply
 * with result 1 is a success, anything else a failure with its message.
 */
public class NotebookPublisher {

    private final Activity activity;
    private PublishCallback publishCallback;

    public NotebookPublisher(Activity activity) {
        this.activity = activity;
    }

    public void setPublishCallback(PublishCallback publishCallback) {
        this.publishCallback = publishCallback;
    }

    public void publish(FormParams4Notebook params) {
        publishCallback.onSubmitStart();
        final String data = JsonHelper.getGson().toJson(params);
        new Thread(() -> {
            // Stays null if the load throws. Parsing null in onReply then throws, that is caught,
            // and the publish counts as failed.
            String reply = null;
            try {
                reply = DataLoader.load(ApiUrls.NOTE_URL + "apis/note/forward", Collections.singletonMap("data", data));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String result = reply;
            activity.runOnUiThread(() -> onReply(result));
        }).start();
    }

    private void onReply(String reply) {
        JSONObject json = null;
        try {
            // Any reply that is not a JSON object leaves json null, which the branch below treats
            // as a failure.
            json = new JSONObject(reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json != null && json.optInt("result") == 1) {
            publishCallback.onPublishSuccess(reply);
        } else {
            // Falls back to the fixed text when the reply could not be parsed or its msg is empty.
            // optString returns an empty string for a missing key, so a reply without msg also
            // falls back.
            ToastUtil.showToast(activity, json == null || json.optString("msg").isEmpty() ? "发表失败" : json.optString("msg"));
            publishCallback.onSubmitFailed();
        }
    }

    public interface PublishCallback {
        void onSubmitStart();

        void onSubmitFailed();

        void onPublishSuccess(String result);
    }
}
