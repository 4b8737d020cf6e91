/*
 * Deletes a batch of resources through the server, then mirrors the deletion in the shared
 * ResourceLoader cache. The form lists each resource's category and key as a JSON array. The
 * request runs on a new background thread and its reply is posted back to the main thread. There
 * the listener hears the result first; only a status of 1 then removes the items from the cached
 * tree, saves it and tells the loader's listeners.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deletes resources on the server ({"result":1,"msg":...}), then from the device's copy.
 */
public class ResourceDeleter {

    public static void deleteResources(final Context context, List<Resource> resources, final DeleteListener listener) {
        listener.onDeleteStart();
        // The copy fixes the batch at call time, so changes to the caller's list while the request
        // is out do not alter what gets removed locally.
        final List<Resource> deleted = new ArrayList<>(resources);
        final Map<String, String> form = new HashMap<>();
        form.put("resources", ResourceLoader.toKeys(deleted));
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = ResourceLoader.post(ApiUrls.getDeleteResourceUrl(), form);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeleteComplete(result);
                        if (result.getStatus() == 1) {
                            ResourceLoader loader = ResourceLoader.getInstance(context);
                            loader.removeResources(deleted);
                            loader.save();
                            loader.notifyUpdated();
                        }
                    }
                });
            }
        }).start();
    }

    public interface DeleteListener {
        void onDeleteStart();

        void onDeleteComplete(Result result);
    }
}
