/*
 * Posts a prepared multipart entity to the contribute endpoint in an AsyncTask. The parsed Result
 * goes to an optional callback on the main thread. This class only sends the entity and reads the
 * reply.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.loader.Result;
import com.fanzhou.util.Http;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

/**
 * Sends a contribution of the forwarded source; the callback gets status 1 when the reply's
 * "result" is 1, and the reply's "msg".
 */
public class ForwardUploadTask {

    static final String CONTRIBUTE_URL = "https://mooc1-api.studyhub.example/api/special/contribute";

    public interface ParentCallback {
        void onResult(Result result);
    }

    private ParentCallback callback;

    public void setCallback(ParentCallback callback) {
        this.callback = callback;
    }

    public void upload(Context context, final MultipartEntity entity) {
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... voids) {
                Result result = new Result();
                try {
                    String json = Http.post(CONTRIBUTE_URL, entity);
                    result.setRawData(json);
                    JSONObject object = new JSONObject(json);
                    result.setStatus(object.optInt("result"));
                    result.setMessage(object.optString("msg"));
                } catch (Exception e) {
                    // The Result keeps whatever was set before the exception. If the post fails,
                    // nothing is set. If parsing fails, only the raw reply is kept and the status
                    // is never set.
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                // The callback field is read when the task finishes, not when upload is called.
                // Setting or clearing it during the request therefore takes effect, and a null
                // callback drops the result.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.execute();
    }
}
