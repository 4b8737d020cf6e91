package com.fanzhou.task;

import android.os.AsyncTask;

/**
 * An AsyncTask that reports to an AsyncTaskCallback.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public abstract void setListener(AsyncTaskCallback listener);

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }
}
