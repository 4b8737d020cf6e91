/*
 * Fetches flower counts for a batch of user ids on a background executor and caches them by uid.
 * It then tells one listener, on the main thread, that new data is in. Callers pass the uids to
 * loadFlowers and read results through getFlower, which returns null until a uid has been loaded.
 * The constructor's arguments are not kept.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;

import com.elnoren.library.util.BackgroundExecutor;
import com.elnoren.library.util.ThrowingRunnable;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The flowers of users, asked for by uid at http://home.example/apis/flower/list
 * ({"result":1,"list":[{"uid":..,"count":..}]}) and kept by uid.
 */
public class FlowerHelper {

    public interface OnFlowerLoadedListener {
        void onLoaded();
    }

    /**
     * A concurrent map because the background task writes while the UI thread reads; entries are
     * only added or overwritten, never removed.
     */
    private final Map<String, UserFlower> flowers = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFlowerLoadedListener listener;

    public FlowerHelper(Context context, LoaderManager loaderManager) {
    }

    public void setOnFlowerLoadedListener(OnFlowerLoadedListener listener) {
        this.listener = listener;
    }

    public UserFlower getFlower(String uid) {
        return flowers.get(uid);
    }

    public void loadFlowers(final List<String> uids) {
        // An empty list makes no request and fires no callback.
        if (uids.isEmpty()) {
            return;
        }
        BackgroundExecutor.execute(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                Gson gson = new Gson();
                // The ids are joined by commas into the uids query parameter, so ["a","b"] gives
                // uids=a,b.
                String url = "http://home.example/apis/flower/list?uids=" + TextUtils.join(",", uids);
                JsonObject json = gson.fromJson(DataLoader.load(url, null), JsonObject.class);
                // A reply without a list ends the task: the cache is unchanged and the listener is
                // not called.
                if (json == null || !json.has("list")) {
                    return;
                }
                for (JsonElement element : json.getAsJsonArray("list")) {
                    UserFlower flower = gson.fromJson(element, UserFlower.class);
                    flowers.put(flower.getUid(), flower);
                }
                // The listener is called on the main looper once per reply that has a list, even
                // when that list is empty.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                });
            }
        });
    }
}
