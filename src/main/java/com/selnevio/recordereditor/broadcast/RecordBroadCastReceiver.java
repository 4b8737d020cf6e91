package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.callback.RecordEventListener;

/**
 * Local broadcasts of the recorder and of note saving, passed on to a screen's listener. A note's
 * status (extra "status": 1 saved, else failed) and progress ("percent") name it by "taskId"; the
 * record state ("state": 1 started, 0 stopped) gives "chapter" and "site" when stopped.
 */
public class RecordBroadCastReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTE_STATUS = "com.selnevio.recordereditor.ACTION_NOTE_STATUS";
    public static final String ACTION_NOTE_PROGRESS = "com.selnevio.recordereditor.ACTION_NOTE_PROGRESS";
    public static final String ACTION_RECORD_STATE = "com.selnevio.recordereditor.ACTION_RECORD_STATE";
    public static final String ACTION_ERROR = "com.selnevio.recordereditor.ACTION_ERROR";
    public static final String ACTION_COMBINE_FINISHED = "com.selnevio.recordereditor.ACTION_COMBINE_FINISHED";

    private final RecordEventListener listener;

    public RecordBroadCastReceiver(RecordEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String taskId = intent.getStringExtra("taskId");
        if (ACTION_NOTE_STATUS.equals(action)) {
            if (intent.getIntExtra("status", 0) == 1) {
                listener.onNoteSaved(action, taskId);
            } else {
                listener.onNoteFailed(taskId);
            }
        } else if (ACTION_NOTE_PROGRESS.equals(action)) {
            listener.onNoteProgress(taskId, intent.getIntExtra("percent", 0));
        } else if (ACTION_RECORD_STATE.equals(action)) {
            if (intent.getIntExtra("state", 0) == 1) {
                listener.onRecordStart();
            } else {
                listener.onRecordStop();
                listener.onRecordStopped(intent.getStringExtra("chapter"), intent.getStringExtra("site"));
            }
        } else {
            listener.onRecordEvent(action, taskId != null ? taskId : intent.getStringExtra("noteId"));
        }
    }
}
