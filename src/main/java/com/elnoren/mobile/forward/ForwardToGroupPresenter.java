/*
 * Sends a group forward request off the main thread and reports back on the UI thread. forward
 * serializes the params, loads the reply under the form key data, and turns the reply's fields
 * into a Result. The callback is called at once inside forward, so setCallback must come first.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Forwards a topic to groups: posts it as JSON ("data") to the group server; the reply's result
 * 1 is a success, its msg the message.
 */
public class ForwardToGroupPresenter {

    private final Activity activity;
    private Callback callback;

    public ForwardToGroupPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void forward(FormParams4Group params) {
        callback.onForwardStart();
        // Serialized before the thread starts, so later changes to params do not reach the
        // request.
        final String data = JsonHelper.getGson().toJson(params);
        new Thread(() -> {
            final Result result = new Result();
            try {
                String reply = DataLoader.load(ApiUrls.GROUP_URL + "apis/topic/forward", Collections.singletonMap("data", data));
                JSONObject json = new JSONObject(reply);
                result.setRawData(reply);
                result.setStatus(json.optInt("result"));
                result.setMessage(json.optString("msg"));
            } catch (Exception e) {
                // A failed load or a reply that is not JSON ends here with status 0, which the UI
                // step reports as a failure. No message is set on this path.
                result.setStatus(0);
            }
            // onForwardFinish comes first, then exactly one of success or failure. Status 1 is the
            // only value taken as success.
            activity.runOnUiThread(() -> {
                callback.onForwardFinish();
                if (result.getStatus() == 1) {
                    callback.onForwardSuccess(result);
                } else {
                    callback.onForwardFailed(result);
                }
            });
        }).start();
    }

    public interface Callback {
        void onForwardStart();

        void onForwardFinish();

        void onForwardSuccess(Result result);

        void onForwardFailed(Result result);
    }
}
