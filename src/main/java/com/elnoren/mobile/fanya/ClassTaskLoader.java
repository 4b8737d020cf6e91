/*
 * Both public calls build a task-service URL and pass it to one loader. The loader fetches the URL
 * on a new thread, maps the body with Gson and posts the data list to a main-thread Handler, so
 * each call reaches its callback once.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads task lists ({"data":[{"aid":..,"name":..}]}) off the main thread; the callback gets them
 * on the main thread, an empty list when the load failed.
 */
public class ClassTaskLoader {

    public interface ClassTaskLoaderCallback {
        void onTasksLoaded(List<ClassTask> tasks);
    }

    /** The tasks of the user's task library for the class. */
    public static void loadTasks(Context context, String courseId, String clazzId, String keyword, ClassTaskLoaderCallback callback) {
        // Only the keyword is URL-encoded; courseId and clazzId go in as given.
        load(FanyaApiUrls.MISSION_URL + "v2/apis/active/library?courseId=" + courseId + "&classId=" + clazzId
                + "&keyword=" + Uri.encode(keyword), callback);
    }

    /** The tasks published in the class. */
    public static void loadClassTasks(String courseId, String clazzId, ClassTaskLoaderCallback callback) {
        load(FanyaApiUrls.MISSION_URL + "v2/apis/active/list?courseId=" + courseId + "&classId=" + clazzId, callback);
    }

    private static void load(final String url, final ClassTaskLoaderCallback callback) {
        // Bound to the main looper rather than to the caller's thread, so the callback lands on
        // the main thread whichever thread called load.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Tasks found;
                try {
                    // A network error or bad JSON ends with found set to null.
                    found = new Gson().fromJson(DataLoader.load(url, null), Tasks.class);
                } catch (Exception e) {
                    found = null;
                }
                // A reply without a data array is handled like a failure: the callback gets a new
                // empty list, never null.
                final List<ClassTask> tasks = found == null || found.data == null ? new ArrayList<ClassTask>() : found.data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTasksLoaded(tasks);
                    }
                });
            }
        }).start();
    }

    /**
     * Only the data array of the reply is mapped; Gson ignores any other keys.
     */
    private static class Tasks {
        List<ClassTask> data;
    }
}
