/*
 * loadVideo starts a new thread for each call. That thread first fetches a token, then asks for
 * the video by the account's puid and the video's resid and object id, and reads an address from
 * the reply's data. The outcome is posted to the main looper and reported as ready, pending or
 * failed.
 */
package com.elnoren.mobile.note.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;

import org.json.JSONObject;

/**
 * Fetches where a note's video can be played from: the cloud disk's play address of the video's
 * file. While the server has no address yet (the video is still being converted) the callback
 * hears that it is pending; a failed request or a refusal is a failure.
 */
public class NoteVideoHelper {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoFetchCallback callback;

    public NoteVideoHelper(Context context) {
    }

    public void setVideoCallback(VideoFetchCallback callback) {
        this.callback = callback;
    }

    public void loadVideo(final AttVideo video) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                boolean failed = false;
                try {
                    JSONObject token = new JSONObject(Http.get(ApiUrls.getTokenUrl()));
                    JSONObject reply = new JSONObject(Http.get(ApiUrls.getVideoUrl(AccountManager.getInstance().getAccount().getPuid(),
                            video.getResid(), video.getObjectId(), token.optString("_token"))));
                    JSONObject data = reply.optJSONObject("data");
                    // A false or missing result counts as failure even if data is present. A true
                    // result with no data leaves the path null, which is reported as pending.
                    if (!reply.optBoolean("result")) {
                        failed = true;
                    } else if (data != null) {
                        // hd is preferred, and sd is used when hd is empty or absent. If both are
                        // empty, the path stays empty and is also reported as pending.
                        path = StringUtils3.isEmpty(data.optString("hd")) ? data.optString("sd") : data.optString("hd");
                    }
                } catch (Exception e) {
                    failed = true;
                }
                final String url = path;
                final boolean error = failed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is read when the result arrives, not when loading began, so
                        // clearing it in between drops the result.
                        if (callback == null) {
                            return;
                        }
                        if (error) {
                            callback.onVideoFailed(video);
                        } else if (StringUtils3.isEmpty(url)) {
                            callback.onVideoPending(video);
                        } else {
                            callback.onVideoReady(url, video);
                        }
                    }
                });
            }
        }).start();
    }

    public interface VideoFetchCallback {
        boolean onVideoReady(String path, AttVideo attVideo);

        boolean onVideoPending(AttVideo attVideo);

        boolean onVideoFailed(AttVideo attVideo);
    }
}
