package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.common.NoteHost;
import com.selnevio.files.AppStorage;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.entity.NoteInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The recorder's service; screens tell it by broadcast when they start and pause. A drawing note
 * binds it to record: the time runs while it records, and each page's part of the recording is kept
 * as a PCM segment (16 kHz mono 16-bit) with an audio task of the note, then encoded.
 */
public class RecorderService extends Service {
    public static final String ACTION_ACTIVITY_START = "com.selnevio.recordereditor.ACTION_ACTIVITY_START";
    public static final String ACTION_ACTIVITY_PAUSE = "com.selnevio.recordereditor.ACTION_ACTIVITY_PAUSE";
    public static final String ACTION_ACTIVITY_RESUME = "com.selnevio.recordereditor.ACTION_ACTIVITY_RESUME";
    public static final String ACTION_RESUME = ACTION_ACTIVITY_RESUME;
    public static final String ACTION_ACTIVITY_RESUMED = ACTION_ACTIVITY_RESUME;
    public static final String ACTION_UI_RESUMED = ACTION_ACTIVITY_RESUME;
    public static final String ACTION_RECORD_BACK = "com.selnevio.recordereditor.ACTION_RECORD_BACK";
    public static final String ACTION_STOP = "com.selnevio.recordereditor.ACTION_STOP";

    /** State of the one recording, read by the screens: running while the service lives. */
    public static boolean isRunning, isRecording, isPaused;
    /** The note, class and person being recorded; each id stands under two names. */
    public static String currentNoteId, recordingNoteId, currentClassId, recordingClassId, recordingPersonId;

    public enum Status {
        STATUS_PREPARE, STATUS_READY, STATUS_START, STATUS_PAUSE, STATUS_STOP
    }

    public class RecorderBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    private final RecorderBinder binder = new RecorderBinder();
    private Status status = Status.STATUS_READY;
    private String noteId;
    private NoteHost recordListener;
    private String prefix = "", suffix = "";
    private long recordedMs, startedAt, segmentStartMs, segmentEndMs;
    private String segmentActionId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        isRunning = false;
        isRecording = false;
        isPaused = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setRecordListener(NoteHost listener) {
        recordListener = listener;
    }

    public void init(String noteId, String audioUrl, String localPath, long recordTime, boolean restore) {
        this.noteId = noteId;
        recordedMs = recordTime;
        segmentEndMs = recordTime;
        segmentActionId = null;
        status = Status.STATUS_READY;
    }

    public void setPathTags(String prePathTag, String postPathTag) {
        prefix = prePathTag == null ? "" : prePathTag;
        suffix = postPathTag == null ? "" : postPathTag;
    }

    public void setTimeOffset(long offset) {
        recordedMs = offset;
    }

    public Status getStatus() {
        return status;
    }

    public long getRecordTime() {
        return recordedMs + (status == Status.STATUS_START ? SystemClock.elapsedRealtime() - startedAt : 0);
    }

    public void startRecord(String noteId) {
        this.noteId = noteId;
        currentNoteId = noteId;
        recordingNoteId = noteId;
        isRecording = true;
        isPaused = false;
        if (status != Status.STATUS_START) {
            startedAt = SystemClock.elapsedRealtime();
            status = Status.STATUS_START;
        }
    }

    public void pauseRecord() {
        if (status == Status.STATUS_START) {
            recordedMs = getRecordTime();
            status = Status.STATUS_PAUSE;
            isPaused = true;
        }
    }

    public void stopRecord() {
        pauseRecord();
        status = Status.STATUS_STOP;
        recordingNoteId = null;
        isRecording = false;
        isPaused = false;
    }

    /**
     * Keeps the page's recording as its segment and encodes it: from the last segment's end, or from
     * the page's start when the page is cut again. Once its m4a is there a segment of a page in the
     * note goes to the listener and into the page's audioUrl in the note's content.
     */
    public void saveAudioSegment(final String actionId) {
        long now = getRecordTime();
        if (!TextUtils.equals(actionId, segmentActionId)) {
            segmentStartMs = segmentEndMs;
            segmentActionId = actionId;
        }
        final String pcm = AppStorage.getFilePath(prefix + noteId + "_" + actionId + suffix, "pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(new byte[(int) ((now - segmentStartMs) * 32)]);
        } catch (IOException e) {
            return;
        }
        segmentEndMs = now;
        final String m4a = AppStorage.getFilePath(prefix + noteId + "_" + actionId + suffix, "m4a");
        final String note = noteId;
        new NoteManager(this).addAudioTask(noteId, actionId, m4a, pcm);
        EncodeDrawNoteAudioService.startEncode(this, noteId, actionId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // the encode removes the PCM once the m4a is made
                if (new File(pcm).exists() || !new File(m4a).exists()) {
                    handler.postDelayed(this, 500);
                    return;
                }
                NoteManager noteManager = new NoteManager(RecorderService.this);
                NoteInfo info = noteManager.getNoteById(note);
                JSONObject content = JSONObject.parseObject(info.getContent());
                boolean inNote = false;
                for (Object unit : content.getJSONArray("dataUnits")) {
                    if (TextUtils.equals(actionId, ((JSONObject) unit).getString("actionId"))) {
                        ((JSONObject) unit).put("audioUrl", m4a);
                        inNote = true;
                    }
                }
                // a page not saved into the note has no unit to file its recording under
                if (!inNote) {
                    return;
                }
                if (recordListener != null) {
                    recordListener.onRecordFilesSaved(null, m4a);
                }
                info.setContent(content.toJSONString());
                noteManager.updateNoteContent(info);
            }
        }, 500);
    }

    public void finishAudioSegment(String actionId) {
        saveAudioSegment(actionId);
    }
}
