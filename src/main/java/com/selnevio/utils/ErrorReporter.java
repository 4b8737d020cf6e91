package com.selnevio.utils;

import android.content.Context;

import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.data.NoteManager;

/**
 * Sends the day's crash logs to the log server after a recorder failure.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, int requestCode) {
        new NoteManager(context).sendCrashLogs(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
            }
        });
    }
}
