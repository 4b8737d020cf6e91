/*
 * Turns the two upload broadcasts into calls on one UploadCallback and passes along the "taskId"
 * extra, which is null if the sender left it out. Any other action is ignored, so each received
 * broadcast leads to at most one callback call.
 */
package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local broadcasts of the note upload (UploadService), by "taskId".
 */
public class UploadBroadCastReceiver extends BroadcastReceiver {
    public static final String ACTION_UPLOAD_SUCCESS = "com.selnevio.recordereditor.ACTION_UPLOAD_SUCCESS";
    public static final String ACTION_UPLOAD_FAILED = "com.selnevio.recordereditor.ACTION_UPLOAD_FAILED";

    /**
     * The receiver calls exactly one of these methods for a matching action, and the task id it
     * passes may be null.
     */
    public interface UploadCallback {
        void onUploadSuccess(String taskId);

        void onUploadFailed(String taskId);
    }

    private final UploadCallback callback;

    public UploadBroadCastReceiver(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String taskId = intent.getStringExtra("taskId");
        if (ACTION_UPLOAD_SUCCESS.equals(intent.getAction())) {
            callback.onUploadSuccess(taskId);
        } else if (ACTION_UPLOAD_FAILED.equals(intent.getAction())) {
            callback.onUploadFailed(taskId);
        }
    }
}
