/*
 * Fetches flower records for the set uids from the flower list endpoint and delivers them to a
 * callback on the main thread. execute builds the URL from the uids held at call time, then runs
 * the HTTP get and the Gson parsing on a new thread. It posts the outcome back through a
 * main-looper Handler. Call setUids before execute, since each execute starts its own thread.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.fanzhou.util.Http;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The flowers of a list of users, from http://home.example/apis/flower/list, as a TDataList.
 */
public class FriendFlowerLoader {

    /**
     * Starts empty, so calling execute before setUids sends an empty uids parameter; setUids
     * stores the caller's list itself, not a copy.
     */
    private List<String> uids = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FriendFlowerLoader(Context context) {
    }

    public void setUids(List<String> uids) {
        this.uids = uids;
    }

    /**
     * Loads on a worker thread; callback hears the TDataList, or null when the request failed.
     */
    public void execute(final TaskCallback callback) {
        // The uids are joined when execute is called, e.g. "12" and "34" give ?uids=12,34, so
        // later changes to the list don't affect a request already started.
        final String url = "http://home.example/apis/flower/list?uids=" + TextUtils.join(",", uids);
        new Thread(new Runnable() {
            @Override
            public void run() {
                TDataList<UserFlower> result = null;
                try {
                    Gson gson = new Gson();
                    JsonObject json = gson.fromJson(Http.get(url), JsonObject.class);
                    List<UserFlower> flowers = new ArrayList<>();
                    // A reply with no "list" key leaves result null, and so does any exception
                    // while fetching or parsing; an empty "list" array gives a non-null result
                    // holding an empty list.
                    if (json != null && json.has("list")) {
                        for (JsonElement element : json.getAsJsonArray("list")) {
                            flowers.add(gson.fromJson(element, UserFlower.class));
                        }
                        TList<UserFlower> list = new TList<>();
                        list.setList(flowers);
                        result = new TDataList<>();
                        result.setData(list);
                    }
                } catch (Exception e) {
                    // no flowers
                }
                // Copied into a final local because the posted Runnable can capture only
                // effectively final variables.
                final TDataList<UserFlower> data = result;
                // Posting to the main looper makes the callback run on the UI thread after the
                // worker is done.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute(data);
                    }
                });
            }
        }).start();
    }
}
