/*
 * Screen that drives a bound recorder service for one voice note. onCreate fixes the note id,
 * binds the service and wires two buttons. Recording starts only once the connection callback
 * supplies the service; until then pause does nothing and stop skips stopping but still finishes.
 * Stop returns RESULT_OK with the note id, and onDestroy unbinds.
 */
package com.selnevio.recordereditor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;

/**
 * The voice-note recorder: records a note ("noteId", else a new one; "needRestore" goes on with
 * the running recording) through the recorder service; pause and stop, stop returns OK with the
 * note's id.
 */
public class RecorderEditorActivity extends BaseActivity {
    public static final int requestCodeAlt = 3001;

    private RecorderService service;
    private String noteId;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RecorderService.RecorderBinder) binder).getService();
            // Recording starts unless the caller asked to restore and the service is already in
            // STATUS_START; with needRestore set but the service in any other state, a fresh
            // startRecord is still issued.
            if (!getIntent().getBooleanExtra("needRestore", false) || service.getStatus() != RecorderService.Status.STATUS_START) {
                service.startRecord(noteId);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_editor);
        noteId = getIntent().getStringExtra("noteId");
        if (noteId == null) {
            // Without a noteId extra, a new id is made from "voice_" and the current time in
            // milliseconds.
            noteId = "voice_" + System.currentTimeMillis();
        }
        ((TextView) findViewById(R.id.recorder_title)).setText(getIntent().getStringExtra("title"));
        bindService(new Intent(this, RecorderService.class), connection, Context.BIND_AUTO_CREATE);
        findViewById(R.id.recorder_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (service == null) {
                    return;
                }
                // The paused flag is static on RecorderService, so the button resumes with
                // startRecord or pauses depending on that service-wide state.
                if (RecorderService.isPaused) {
                    service.startRecord(noteId);
                } else {
                    service.pauseRecord();
                }
            }
        });
        findViewById(R.id.recorder_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (service != null) {
                    service.stopRecord();
                }
                // The result is set even if the service never connected, so the caller gets the
                // note id whenever stop is pressed.
                setResult(RESULT_OK, new Intent().putExtra("noteId", noteId));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
