/*
 * Runs one background job per execute call. onPreExecute runs on the caller's thread and can stop
 * the run. doInBackground then runs on a new thread, and its result is posted to the main looper.
 * There running is cleared before onPostExecute receives the data.
 */
package com.android.common.content;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread and hands its result to onPostExecute on the main
 * thread; onPreExecute may refuse the run.
 */
public abstract class AsyncLoader {

    /**
     * Bound to the main looper, so posted results reach the main thread whichever thread called
     * execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    protected boolean onPreExecute() {
        return true;
    }

    protected abstract Object doInBackground(Object[] params);

    protected void onPostExecute(Object data) {
    }

    public boolean isRunning() {
        return running;
    }

    public void execute(final Object[] params) {
        if (!onPreExecute()) {
            return;
        }
        // Set before the worker starts; volatile, so isRunning sees the change from any thread.
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object data = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        onPostExecute(data);
                    }
                });
            }
        }).start();
    }
}
