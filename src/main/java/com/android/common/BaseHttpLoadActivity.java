package com.android.common;

import com.elnoren.library.app.BaseActivity;

/**
 * A screen that loads its content off the main thread: load() runs doInBackground and hands a
 * non-null result to loadSuccess on the main thread while the screen is open.
 */
public abstract class BaseHttpLoadActivity extends BaseActivity {

    private int loadCount;

    protected void load() {
        final int id = ++loadCount;
        new Thread() {
            @Override
            public void run() {
                final Object result = doInBackground(id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && !isFinishing()) {
                            loadSuccess(id, result);
                        }
                    }
                });
            }
        }.start();
    }

    protected abstract Object doInBackground(int id);

    protected abstract void loadSuccess(int id, Object result);
}
