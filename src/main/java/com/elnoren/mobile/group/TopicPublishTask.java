/*
 * Posts a topic as a form off the main thread and turns the JSON reply into a TData holding a
 * TopicEditResult. buildForm collects the fields from a TopicUploadParam and skips nulls. getUrl
 * and buildForm are the hooks a subclass overrides to change the address or add fields. The
 * callback set through setListener hears onPreExecute before the request and onPostExecute with
 * the result after it. The raw reply text is kept on the result even when it cannot be parsed.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.to.TData;
import com.fanzhou.util.Http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a new topic; the reply's data is a TopicEditResult and the raw reply is kept in json.
 */
public class TopicPublishTask extends MyAsyncTask<TopicUploadParam, Void, TData<TopicEditResult>> {

    protected Context context;
    private AsyncTaskCallback callback;

    public TopicPublishTask(Context context) {
        // Keeps only the application context, so a running task does not hold on to a closed
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void setListener(AsyncTaskCallback listener) {
        this.callback = listener;
    }

    protected String getUrl() {
        return ApiUrls.getAddTopicUrl();
    }

    protected List<NameValuePair> buildForm(TopicUploadParam param) {
        List<NameValuePair> form = new ArrayList<>();
        add(form, "circleId", param.getCircleId());
        add(form, "bbsid", param.getGroupBBSId());
        add(form, "puid", param.getPuid());
        add(form, "uid", param.getUid());
        add(form, "uuid", param.getUuid());
        add(form, "title", param.getTitle());
        add(form, "content", param.getContent());
        add(form, "img", param.getFilesUrl());
        add(form, "attachment", param.getAttachment());
        add(form, "folderId", param.getFolderId());
        add(form, "tags", param.getTags());
        // remind is an int, so it is always sent, as "0" when it was never set.
        add(form, "remind", String.valueOf(param.getRemind()));
        return form;
    }

    /**
     * Null values are left out of the form instead of being sent as empty fields.
     */
    protected static void add(List<NameValuePair> form, String name, String value) {
        if (value != null) {
            form.add(new BasicNameValuePair(name, value));
        }
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected TData<TopicEditResult> doInBackground(TopicUploadParam... params) {
        TData<TopicEditResult> data = new TData<>();
        // Only the first parameter is used; any further ones passed to execute are ignored.
        String text = Http.post(getUrl(), buildForm(params[0]));
        data.setJson(text);
        try {
            JSONObject json = new JSONObject(text);
            // A missing "result" reads as 0, and missing "msg" or "errorMsg" stay null.
            data.setResult(json.optInt("result"));
            data.setMsg(json.optString("msg", null));
            data.setErrorMsg(json.optString("errorMsg", null));
            JSONObject obj = json.optJSONObject("data");
            if (obj != null) {
                // Data is parsed only when "data" is a JSON object; otherwise the result carries
                // no data.
                data.setData(JsonHelper.getGson().fromJson(obj.toString(), TopicEditResult.class));
            }
        } catch (Exception e) {
            // Any failure, including a reply that is not JSON, becomes result 0 with a fixed
            // message asking the user to try again later.
            data.setResult(0);
            data.setErrorMsg("网络连接失败，请稍后再试");
        }
        return data;
    }

    @Override
    protected void onPostExecute(TData<TopicEditResult> result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
