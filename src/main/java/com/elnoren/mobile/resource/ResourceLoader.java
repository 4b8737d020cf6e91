package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds resources to the user's collection and takes them out again.
 */
public class ResourceLoader {

    private static final ResourceLoader instance = new ResourceLoader();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ResourceLoader getInstance() {
        return instance;
    }

    public void collect(Context context, Resource resource, LoadListener listener) {
        post(context, ApiUrls.RESOURCE_URL + "apis/collection/add", resource, listener);
    }

    public void uncollect(Context context, Resource resource, LoadListener listener) {
        post(context, ApiUrls.RESOURCE_URL + "apis/collection/remove", resource, listener);
    }

    private void post(final Context context, final String url, Resource resource, final LoadListener listener) {
        final Map<String, String> form = new HashMap<>();
        form.put("puid", AccountManager.getInstance().getAccount().getPuid());
        form.put("data", JsonHelper.getGson().toJson(resource));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    reply = new JSONObject(DataLoader.load(url, form));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onFailure(context, null, false, null);
                        } else {
                            listener.onSuccess(context, null, result.optInt("result") == 1, result.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }

    public interface LoadListener {
        void onSuccess(Context context, List<Resource> data, boolean success, String message);

        void onCancel();

        void onFailure(Context context, List<Resource> data, boolean success, String message);
    }
}
