/*
 * Runs as an AsyncTask. onPreExecute calls onStart. doInBackground fetches an upload token, then
 * posts the file as a multipart form with the account's puid, publishing byte counts that
 * onProgressUpdate passes on. onPostExecute hands the filled Result to the callback.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.upload.MultipartFileBody;
import com.elnoren.mobile.clouddisk.upload.UploadProgressCallback;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import org.json.JSONObject;

import java.io.File;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads one file into the top of the user's own cloud disk, telling the callback its start,
 * progress (bytes) and the server's reply (as the result's raw data,
 * {"result":true,"data":{cloud file}}).
 */
public class CloudUploadTask extends AsyncTask<String, Integer, Result> {

    /**
     * Static, so every upload shares one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final File file;
    private CloudUploadCallback callback;
    private Call call;

    public CloudUploadTask(File file, Context context) {
        this.file = file;
    }

    public void setCallback(CloudUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Result doInBackground(String... params) {
        Result result = new Result();
        // A null puid becomes an empty form field further down.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        try {
            String token;
            // Reads the token reply as JSON and takes its _token value; try-with-resources closes
            // the response. A missing key gives an empty token instead of an error.
            try (Response response = client.newCall(new Request.Builder().url(ApiUrls.getUploadTokenUrl()).build()).execute()) {
                token = new JSONObject(response.body().string()).optString("_token");
            }
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), new MultipartFileBody(file, new UploadProgressCallback() {
                        @Override
                        public void onProgress(long written, long total, boolean done) {
                            // Runs on the upload thread; publishProgress moves the counts, written
                            // then total, to the main thread for onProgressUpdate.
                            publishProgress((int) written, (int) total);
                        }
                    }))
                    .addFormDataPart("fldid", "")
                    .addFormDataPart("puid", puid == null ? "" : puid)
                    .addFormDataPart("_token", token)
                    .build();
            // Kept in a field so onCancelled can cancel the running request.
            call = client.newCall(new Request.Builder().url(ApiUrls.CLOUD_DISK_URL + "pan/upload").post(body).build());
            try (Response response = call.execute()) {
                // The raw body is stored even when the reply is not successful, so the callback
                // can read error replies. Status 1 means an HTTP 2xx code and 0 means anything
                // else.
                result.setRawData(response.body() != null ? response.body().string() : "");
                result.setStatus(response.isSuccessful() ? 1 : 0);
            }
        } catch (Exception e) {
            // Any failure, including a malformed token reply or a cancelled call, yields status 0
            // with the exception's message.
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            callback.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Stops the upload; the callback hears nothing more.
     */
    @Override
    public void onCancelled() {
        // Clearing the callback first means onProgressUpdate and onPostExecute find it null and
        // report nothing.
        callback = null;
        if (call != null) {
            call.cancel();
        }
        cancel(true);
    }

    /**
     * onProgress receives the bytes written so far and the total, both as int.
     */
    public interface CloudUploadCallback {
        void onStart();

        void onResult(Result result);

        void onProgress(int byteWrite, int totalSize);
    }
}
