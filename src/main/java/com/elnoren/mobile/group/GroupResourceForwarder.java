/*
 * Posts the resource on a background thread as a one-element JSON list in a multipart form to the
 * add-resource endpoint, with the group as owner and the signed-in user's puid as creator. The
 * reply is parsed into a Result. Then, on the main thread, a toast reports it, and status 1 opens
 * GroupResourceActivity for the group with the caller's requestCode.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.Http;
import com.fanzhou.util.ToastUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.nio.charset.Charset;
import java.util.Collections;

/**
 * Adds a forwarded resource to a group's data (its top folder) the way the group's data screen
 * adds one, then opens that screen; a failure shows the reply's message.
 */
public class GroupResourceForwarder {

    public static void forward(final Activity activity, final Group group, final Resource resource, final int requestCode) {
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... voids) {
                Result result = new Result();
                // Any exception, including a failed post, is only logged, which leaves result
                // without raw data before it is parsed.
                try {
                    Charset utf8 = Charset.forName("UTF-8");
                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("ownertype", new StringBody("1", utf8));
                    entity.addPart("ownerId", new StringBody(group.getId(), utf8));
                    entity.addPart("creatorId", new StringBody(String.valueOf(AccountManager.getInstance().getAccount().getPuid()), utf8));
                    entity.addPart("cfid", new StringBody("-1", utf8));
                    entity.addPart("atTop", new StringBody("0", utf8));
                    // Sent as a JSON array of one element, not as a bare object.
                    entity.addPart("data", new StringBody(JsonHelper.getGson().toJson(Collections.singletonList(resource)), utf8));
                    result.setRawData(Http.post(ApiUrls.getAddResourceUrl(), entity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the post failed, so every Result handed to onPostExecute has been
                // through the parser.
                DataParser.parseResultStatus(activity, result);
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                // A closing activity gets neither the toast nor the new screen.
                if (activity.isFinishing()) {
                    return;
                }
                // The reply's own message wins. Only when it is null does status choose the
                // fallback text, with 1 giving the success text.
                ToastUtil.showToast(activity, result.getMessage() != null ? result.getMessage() : result.getStatus() == 1 ? "转发成功" : "转发失败");
                if (result.getStatus() == 1) {
                    Intent intent = new Intent(activity, GroupResourceActivity.class);
                    intent.putExtra("group", group);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        }.execute();
    }
}
