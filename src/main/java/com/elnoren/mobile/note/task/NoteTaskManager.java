package com.elnoren.mobile.note.task;

import android.content.Context;

import com.elnoren.mobile.note.NoteSyncTask;
import com.fanzhou.task.AsyncTaskCallback;

/**
 * Runs the notes sync, one at a time.
 */
public class NoteTaskManager {

    private static NoteTaskManager instance;
    private final Context context;
    private boolean running;

    public static synchronized NoteTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteTaskManager(context.getApplicationContext());
        }
        return instance;
    }

    private NoteTaskManager(Context context) {
        this.context = context;
    }

    /**
     * Starts a sync unless one is running; the callback, if any, hears it start and its result
     * ("true" or "false").
     */
    public void execute(final AsyncTaskCallback callback) {
        if (running) {
            return;
        }
        running = true;
        new NoteSyncTask(context) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                running = false;
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.execute();
    }
}
