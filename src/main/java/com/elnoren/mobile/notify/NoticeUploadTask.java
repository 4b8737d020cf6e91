/*
 * Sends one notice off the main thread. doInBackground builds a multipart form from the first
 * NoticeUploadParam and posts it to the send-notice URL. The callback is told on the main thread
 * when the send starts and again with the result. Any exception while building or posting is
 * printed and becomes a null result. stop() only holds back the result; the request itself still
 * runs.
 */
package com.elnoren.mobile.notify;

import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.upload.entity.MultipartEntity2;
import com.fanzhou.common.ImageItem;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.util.Http;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Sends a new notice: each field of the param as a form part, each image as a "file" part. The
 * callback gets the backend's reply text ({result, errorMsg, data{id, idCode}}), or null.
 */
public class NoticeUploadTask extends AsyncTask<NoticeUploadParam, Object, String> {

    private AsyncTaskCallback callback;
    private volatile boolean stopped;

    public void setCallback(AsyncTaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops the reply of a send already under way.
     */
    public void stop() {
        stopped = true;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected String doInBackground(NoticeUploadParam... params) {
        // Only the first param is used, and any others are ignored.
        NoticeUploadParam param = params[0];
        try {
            // The progress listener does nothing, so upload progress is never reported.
            MultipartEntity2 entity = new MultipartEntity2(transferred -> { });
            // Gson maps every non-null field of the param under its field name. The three fields
            // removed next are sent separately below.
            JsonObject fields = new Gson().toJsonTree(param).getAsJsonObject();
            fields.remove("imageItems");
            fields.remove("tozhuantiids");
            fields.remove("todeptids");
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                JsonElement value = field.getValue();
                // Strings and numbers go out as their plain text, while arrays and objects such as
                // mapList go out as JSON text.
                entity.addPart(field.getKey(), text(value.isJsonPrimitive() ? value.getAsString() : value.toString()));
            }
            if (param.getTozhuantiids() != null) {
                entity.addPart("tozhuantiids", text(param.getTozhuantiids().toString()));
            }
            if (param.getTodeptids() != null) {
                entity.addPart("todeptids", text(param.getTodeptids().toString()));
            }
            if (param.getImageItems() != null) {
                for (ImageItem image : param.getImageItems()) {
                    // Each image is added as its own part, all under the same name, file, in list
                    // order.
                    entity.addPart("file", new FileBody(new File(image.getImagePath())));
                }
            }
            return Http.post(ApiUrls.getSendNoticeUrl(), entity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static StringBody text(String value) throws Exception {
        // Every text part is encoded as UTF-8, so non-ASCII titles and content keep their
        // characters.
        return new StringBody(value, Charset.forName("UTF-8"));
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null && !stopped) {
            callback.onPostExecute(result);
        }
    }
}
