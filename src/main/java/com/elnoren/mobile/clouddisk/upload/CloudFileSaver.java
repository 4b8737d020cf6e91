/*
 * Sends one local file to a folder of the user's cloud disk in two or three blocking HTTP calls on
 * the caller's thread, then reports the outcome once through the observer on the main thread. The
 * token, fetched when none is given, and the puid go with every call. The answer's "crc" field
 * picks between pan/upload, which sends the bytes, and pan/savebycrc, which sends only the size,
 * name and CRC. Any exception ends the steps and is reported as status 0 with its message.
 */
package com.elnoren.mobile.clouddisk.upload;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.StreamUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtils3;

import java.io.File;
import java.io.FileInputStream;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Saves a local file into a folder of the user's own cloud disk, as CloudDiskHelper2 does: the
 * file's CRC is asked at pan/crcstatus first; a known one is saved by CRC (pan/savebycrc), another
 * is uploaded. It blocks, so it is called on a background thread; the observer gets the result on
 * the main thread, status 1 when the server answered "result": true.
 */
public class CloudFileSaver {

    /**
     * One shared instance, so every save reuses the same OkHttpClient and its connection pool.
     */
    private static final CloudFileSaver instance = new CloudFileSaver();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so the result reaches the observer on the main thread whatever
     * thread save runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CloudFileSaver getInstance() {
        return instance;
    }

    /**
     * A missing token is fetched first.
     */
    public void save(Context context, String token, File file, CloudDiskFile1 folder, final Observer<Result> observer) {
        final Result result = new Result();
        try {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            if (StringUtils3.isEmpty(token)) {
                // This reassigns the parameter, so the fetched token is used by the check and by
                // the upload or save that follow.
                token = fetchToken();
            }
            String crc = readCrc(file);
            Request check = new Request.Builder().url(HttpUrl.parse(ApiUrls.CLOUD_DISK_URL + "pan/crcstatus").newBuilder()
                    .addQueryParameter("puid", puid).addQueryParameter("_token", token)
                    .addQueryParameter("crc", crc).build()).build();
            String knownCrc;
            // The response is closed by try-with-resources. Only its "crc" field is read, and an
            // absent field gives "" through optString.
            try (Response response = client.newCall(check).execute()) {
                knownCrc = new JSONObject(response.body().string()).optString("crc");
            }
            Request request;
            // An empty "crc" uploads the bytes, with no progress callback. Any other value asks
            // the server to save the content it holds under that CRC.
            if (StringUtils3.isEmpty(knownCrc)) {
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), new MultipartFileBody(file, null))
                        .addFormDataPart("fldid", folder.getResid())
                        .addFormDataPart("puid", puid == null ? "" : puid)
                        .addFormDataPart("_token", token == null ? "" : token)
                        .build();
                request = new Request.Builder().url(ApiUrls.CLOUD_DISK_URL + "pan/upload").post(body).build();
            } else {
                // The form sends the CRC the server answered rather than the one computed locally,
                // along with the local size, the file name and the current time in milliseconds.
                FormBody body = new FormBody.Builder()
                        .add("puid", puid == null ? "" : puid)
                        .add("size", String.valueOf(file.length()))
                        .add("name", file.getName())
                        .add("fn", file.getName())
                        .add("time", String.valueOf(System.currentTimeMillis()))
                        .add("crc", knownCrc)
                        .add("fldid", folder.getResid())
                        .add("_token", token == null ? "" : token)
                        .build();
                request = new Request.Builder().url(ApiUrls.CLOUD_DISK_URL + "pan/savebycrc").post(body).build();
            }
            try (Response response = client.newCall(request).execute()) {
                // A missing body gives "", which the JSONObject constructor rejects, so the catch
                // reports status 0.
                String raw = response.body() != null ? response.body().string() : "";
                result.setRawData(raw);
                JSONObject json = new JSONObject(raw);
                // Only "result": true gives status 1. The raw text is kept so callers such as
                // CloudDiskUploader can parse "data" from it.
                result.setStatus(json.optBoolean("result") ? 1 : 0);
                result.setMessage(json.optString("msg"));
            }
        } catch (Exception e) {
            // An exception from any step lands here, and the observer is still called below with
            // status 0.
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onChanged(result);
            }
        });
    }

    private static String readCrc(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            String crc = StreamUtils.computeCrc(in);
            // A null CRC becomes "", so the query parameter is never null.
            return crc == null ? "" : crc;
        }
    }

    private String fetchToken() throws Exception {
        Request request = new Request.Builder().url(ApiUrls.getUploadTokenUrl()).build();
        try (Response response = client.newCall(request).execute()) {
            // Only the "_token" field is read, and the response is closed when the method returns.
            return new JSONObject(response.body().string()).optString("_token");
        }
    }
}
