package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.callback.RecordEventListener;

/**
 * Turns the recorder's local broadcasts into RecordEventListener calls. ACTION_RECORD_STATE carries
 * "state" (start, stop, update, error) and its texts; the note actions carry "noteId" or "taskId".
 */
public class RecordBroadCastReceiver extends BroadcastReceiver {
    public static final String ACTION_RECORD_STATE = "com.selnevio.recordereditor.ACTION_RECORD_STATE";
    public static final String ACTION_NOTE_STATUS = "com.selnevio.recordereditor.ACTION_NOTE_STATUS";
    public static final String ACTION_NOTE_PROGRESS = "com.selnevio.recordereditor.ACTION_NOTE_PROGRESS";
    public static final String ACTION_COMBINE_FINISHED = "com.selnevio.recordereditor.ACTION_COMBINE_FINISHED";
    public static final String ACTION_ERROR = "com.selnevio.recordereditor.ACTION_ERROR";

    private RecordEventListener listener;

    public RecordBroadCastReceiver(RecordEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String noteId = intent.getStringExtra("noteId");
        if (ACTION_RECORD_STATE.equals(action)) {
            String state = intent.getStringExtra("state");
            if ("start".equals(state)) {
                listener.onRecordStarted();
                listener.onRecordStart();
            } else if ("stop".equals(state)) {
                listener.onRecordStopped(intent.getStringExtra("chapter"), intent.getStringExtra("site"));
                listener.onRecordStop();
            } else if ("error".equals(state)) {
                listener.onRecordError(intent.getStringExtra("text"));
            } else {
                listener.onRecordUpdated(intent.getStringExtra("text"), intent.getStringExtra("subtext"));
            }
        } else if (ACTION_NOTE_STATUS.equals(action)) {
            listener.onNoteSaved(action, noteId);
        } else if (ACTION_NOTE_PROGRESS.equals(action)) {
            listener.onNoteProgress(noteId, intent.getIntExtra("percent", 0));
        } else if (ACTION_ERROR.equals(action)) {
            listener.onNoteFailed(noteId);
        } else if (ACTION_COMBINE_FINISHED.equals(action)) {
            listener.onRecordEvent(action, intent.getStringExtra("taskId"));
        }
    }
}
