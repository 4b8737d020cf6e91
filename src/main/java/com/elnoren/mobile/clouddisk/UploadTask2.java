/*
 * Runs as an AsyncTask. onPreExecute announces the start on the UI thread. doInBackground builds a
 * multipart form and posts it synchronously through one OkHttpClient that every task shares, and
 * onPostExecute hands the Result to the listener. Byte progress from the file part is converted to
 * kilobytes and published, reaching the UI thread through onProgressUpdate. A 2xx reply gives
 * status 1 and any other reply gives 0, with the body kept as raw data in both cases; a thrown
 * exception gives status 0 with the exception's message.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.upload.MultipartFileBody;
import com.elnoren.mobile.clouddisk.upload.UploadProgressCallback;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import java.io.File;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads one file into a group (shared) folder, telling the listener its start, progress and the
 * server's reply (as the result's raw data).
 */
public class UploadTask2 extends AsyncTask<String, Integer, Result> {

    private static final OkHttpClient client = new OkHttpClient();

    private final File file;
    private final String folderId;
    private UploadTaskListener listener;
    private Call call;

    public UploadTask2(File file, String folderId, Context context) {
        this.file = file;
        this.folderId = folderId;
    }

    public void setListener(UploadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onUploadStart();
        }
    }

    @Override
    protected Result doInBackground(String... params) {
        Result result = new Result();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), new MultipartFileBody(file, new UploadProgressCallback() {
                    @Override
                    public void onProgress(long written, long total, boolean done) {
                        // Integer division truncates, so 1536 of 4096 bytes is published as 1 of 4
                        // KB.
                        publishProgress((int) (written / 1024), (int) (total / 1024));
                    }
                }))
                .addFormDataPart("fldid", folderId == null ? "" : folderId)
                .addFormDataPart("puid", puid == null ? "" : puid)
                .build();
        // The call is kept so that onCancelled can cancel it while execute is still blocking.
        call = client.newCall(new Request.Builder().url(ApiUrls.CLOUD_DISK_URL + "pan/upload/group").post(body).build());
        // try-with-resources closes the response, and its body, on every path.
        try (Response response = call.execute()) {
            result.setRawData(response.body() != null ? response.body().string() : "");
            result.setStatus(response.isSuccessful() ? 1 : 0);
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onUploadProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onUploadComplete(result);
        }
    }

    /**
     * Stops the upload; the listener hears nothing more.
     */
    @Override
    public void onCancelled() {
        // Dropping the listener first means no later progress or completion callback reaches the
        // caller.
        listener = null;
        if (call != null) {
            call.cancel();
        }
        cancel(true);
    }

    public interface UploadTaskListener {
        /**
         * Each onUploadX default forwards to a plain onX default, so a listener may override
         * either name.
         */
        default void onUploadStart() {
            onStart();
        }

        default void onStart() {
        }

        default void onUploadComplete(Result result) {
            onComplete(result);
        }

        default void onComplete(Result result) {
        }

        /**
         * current of total kilobytes are sent.
         */
        default void onUploadProgress(int current, int total) {
            onProgress(current, total);
        }

        default void onProgress(int current, int total) {
        }
    }
}
