/*
 * Presenter behind the drawing board and its live recording variant. Most user actions end in
 * view.updateLayout with a DrawNoteLayoutType and an Intent of extras, while pen, eraser and sync
 * state live in the model. A note counts as recording once the model holds a note id, and only
 * then are clears, handwriting and saved pages added as actions and the recorder touched. Page
 * saves run on a worker thread and return to the main thread through one Handler. That Handler
 * also drives a one-second record clock, started by initRecorder or restoreNote and stopped by
 * release or exitNote.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selnevio.common.NoteHost;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.SyncDrawBoardManageActivity;
import com.selnevio.recordereditor.activity.model.DrawNoteModel;
import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl.DrawNoteLayoutType;
import com.selnevio.recordereditor.activity.model.ModelCallbacks.ResultCallback;
import com.selnevio.recordereditor.activity.view.DrawNoteView;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.service.CombineDrawNoteAudioService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.GalleryHelper;
import com.selnevio.utils.TimeFormatter;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the drawing board from the model: pen, eraser and handwriting choices come back to the
 * view as layout changes; pages are saved as pictures (into the note and its uploads while a note
 * records); the live board's recorder clock, restore, sync and exit.
 */
public class DrawNotePresenterImpl implements DrawNotePresenter {
    private final DrawNoteView view;
    private final DrawNoteModel model;
    /**
     * Main-looper handler, so every callback into the view from the save thread and every clock
     * tick runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private NoteHost host;
    /**
     * Holds the code of the last saveImage call, which the screen reads back after the stop
     * broadcast. resetBoardState sets it back to 0.
     */
    private int pendingAction;
    /**
     * True from the start of saveImage until the page is handled. For a recording note it stays
     * true until the model's album save reports back.
     */
    private boolean saving;
    /**
     * Tracks whether the handwriting settings panel is open, so toggleHandWritingSetting knows
     * which layout to send.
     */
    private boolean handWritingSettingOpen;
    private String backgroundPath;
    private String audioUrl;
    /**
     * -1 means no action is being edited. setEditPosition and onNewSyncCreated keep the model's
     * selected action in step with it.
     */
    private int editPosition = -1;
    private int editMode;

    /**
     * Elapsed record time in milliseconds, held as whole seconds by updateRecordTime.
     */
    private long recordTime;

    /**
     * The live board's clock: a second more each second while the recorder records.
     */
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            // When the recorder is paused or not yet bound, nothing is added, but the tick still
            // reschedules, so time resumes counting from where it stopped.
            if (host != null && getRecordStatus() == RecorderService.Status.STATUS_START) {
                recordTime += 1000;
                host.onTimeUpdate(recordTime, TimeFormatter.format(recordTime));
            }
            // Rescheduled unconditionally; only removeCallbacks in release or exitNote ends the
            // loop.
            handler.postDelayed(this, 1000);
        }
    };

    public DrawNotePresenterImpl(DrawNoteView view, DrawNoteModel model) {
        this.view = view;
        this.model = model;
    }

    private void layout(DrawNoteLayoutType type, Intent intent) {
        // A null intent becomes an empty one, so the view never receives a null intent.
        view.updateLayout(type, intent == null ? new Intent() : intent);
    }

    private boolean recording() {
        // Recording mode here means the model holds a note id. Every action, recorder and upload
        // branch tests this.
        return model.getNoteId() != null;
    }

    @Override
    public void init(Activity activity, Intent intent) {
        this.activity = activity;
        // editMode defaults to 0 when the extra is absent.
        editMode = intent.getIntExtra("editMode", 0);
        String background = intent.getStringExtra("Image_Bg");
        // A missing or empty path, or a file that fails to decode, leaves the board's background
        // untouched.
        if (!TextUtils.isEmpty(background)) {
            Bitmap bitmap = BitmapFactory.decodeFile(background);
            if (bitmap != null) {
                view.setBackgroundBitmap(bitmap);
            }
        }
    }

    @Override
    public void release(Activity activity) {
        // Stops the clock first so no tick runs after the screen is gone. The recorder is unbound
        // only for a note that was started.
        handler.removeCallbacks(clock);
        if (recording()) {
            model.unbindRecorder(activity);
        }
    }

    @Override
    public int getPendingAction() {
        return pendingAction;
    }

    @Override
    public void openPhotoAlbum() {
        layout(DrawNoteLayoutType.OPEN_PHOTO_ALBUM, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Override
    public void openCamera(Activity activity) {
        // createPhotoFile runs first, so getPhotoFile returns the file whose Uri becomes the
        // camera's output target.
        model.createPhotoFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(model.getPhotoFile()));
        layout(DrawNoteLayoutType.OPEN_CAMERA, intent);
    }

    @Override
    public void hideAllSettings() {
        layout(DrawNoteLayoutType.HIDE_ALL_SETTINGS, null);
    }

    @Override
    public void setBackgroundPath(String path) {
        backgroundPath = path;
    }

    @Override
    public void resetBoardState() {
        pendingAction = 0;
        model.clearSelectedAction();
    }

    @Override
    public void onBoardCleared() {
        if (recording()) {
            // A clear is recorded as type 3 with an empty data map, keeping the note's action list
            // in step with the board.
            Map action = new HashMap();
            action.put("type", 3);
            action.put("data", new HashMap());
            model.addAction(activity, action);
        }
    }

    @Override
    public void startRecording(Activity activity) {
        // The first press starts a new note with the current host, which is null unless
        // initRecorder or restoreNote set it. Later presses pass true to restartOrResumeRecording.
        if (!recording()) {
            model.startNewNote(activity, host);
        } else {
            model.restartOrResumeRecording(true);
        }
    }

    @Override
    public void openStrokeSetting() {
        layout(DrawNoteLayoutType.OPEN_STROKE_SETTING, null);
    }

    @Override
    public void openEraserSetting() {
        layout(DrawNoteLayoutType.OPEN_ERASER_SETTING, null);
    }

    @Override
    public void openMoreSetting() {
        layout(DrawNoteLayoutType.OPEN_MORE_SETTING, null);
    }

    private Intent previous(int position) {
        // Carries the old position as prevPosition. For example, choosing width 2 while 0 was set
        // sends prevPosition 0 and stores 2.
        return new Intent().putExtra("prevPosition", position);
    }

    @Override
    public void selectStrokeWidth(int position) {
        // Read before the setter; otherwise prevPosition would equal the new position.
        Intent intent = previous(model.getStrokeWidthIndex());
        model.setStrokeWidthIndex(position);
        layout(DrawNoteLayoutType.SELECTED_STROKE_WIDTH, intent);
    }

    @Override
    public void selectStrokeColor(int position) {
        Intent intent = previous(model.getColorIndex());
        model.setColorIndex(position);
        layout(DrawNoteLayoutType.SELECTED_STROKE_COLOR, intent);
    }

    @Override
    public void selectEraserSize(int position) {
        Intent intent = previous(model.getEraserSizeIndex());
        model.setEraserSizeIndex(position);
        layout(DrawNoteLayoutType.SELECTED_ERASER_SIZE, intent);
    }

    @Override
    public void selectHandWritingStrokeWidth(int position) {
        Intent intent = previous(model.getPenWidthIndex());
        model.setPenWidthIndex(position);
        layout(DrawNoteLayoutType.SELECTED_HAND_WRITING_STROKE_WIDTH, intent);
    }

    @Override
    public void selectHandWritingStrokeColor(int position) {
        Intent intent = previous(model.getHandWritingColorIndex());
        model.setHandWritingColorIndex(position);
        layout(DrawNoteLayoutType.SELECTED_HAND_WRITING_STROKE_COLOR, intent);
    }

    @Override
    public int getStrokeWidthPosition() {
        return model.getStrokeWidthIndex();
    }

    @Override
    public int getStrokeColorPosition() {
        return model.getColorIndex();
    }

    @Override
    public int getEraserSizePosition() {
        return model.getEraserSizeIndex();
    }

    @Override
    public int getHandWritingStrokeWidthPosition() {
        return model.getPenWidthIndex();
    }

    @Override
    public int getHandWritingStrokeColorPosition() {
        return model.getHandWritingColorIndex();
    }

    /**
     * The page is written as a picture and handed to the view. A recording note also keeps it in
     * its actions and uploads it; when that is done the recorder's stop is broadcast, which runs
     * the pending action (album, camera, clear, new page). Code 4 also opens the page list.
     */
    @Override
    public void saveImage(final Bitmap bitmap, final boolean needFinish, final int code) {
        // Both flags are set before the thread starts, so isSaving and getPendingAction already
        // answer during the save.
        saving = true;
        pendingAction = code;
        view.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes the bitmap off the main thread at quality 100; an empty path skips the
                // note branch below.
                final String path = GalleryHelper.saveBitmap(bitmap, 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a recording note with a written file waits for the model; in every
                        // other case saving ends right here.
                        if (recording() && !TextUtils.isEmpty(path)) {
                            model.saveImageToAlbum(activity, bitmap, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    pageKept(needFinish, code);
                                }

                                @Override
                                public void onFailure(String message) {
                                    view.showToast(message);
                                    // A failed album save is shown but still counts as kept, so
                                    // the stop broadcast and the page list still follow.
                                    pageKept(needFinish, code);
                                }
                            });
                        } else {
                            saving = false;
                        }
                        view.hideLoading();
                        // The view hears of the path at once, even while the note's album save is
                        // still pending.
                        view.onImageSaved(path, needFinish, code);
                        // For code 4 without finishing, the page list opens here only when no
                        // album save is pending; otherwise pageKept opens it, so it opens once.
                        // Example: code 4 with no note makes saving false, so openManage runs
                        // here.
                        if (!saving && code == 4 && !needFinish) {
                            openManage();
                        }
                    }
                });
            }
        }).start();
    }

    private void pageKept(boolean needFinish, int code) {
        saving = false;
        // State 0 is broadcast on ACTION_RECORD_STATE after every kept page, whether the album
        // save succeeded or failed.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RecordBroadCastReceiver.ACTION_RECORD_STATE).putExtra("state", 0));
        if (code == 4 && !needFinish) {
            openManage();
        }
    }

    private void openManage() {
        Intent intent = new Intent(activity, SyncDrawBoardManageActivity.class);
        // The action list is placed in a new ArrayList so a Serializable list goes into the
        // intent.
        intent.putExtra("allList", (Serializable) new ArrayList<>(model.getActionList()));
        intent.putExtra("noteId", model.getNoteId());
        intent.putExtra("gpsInfo", model.getGps());
        intent.putExtra("addressInfo", model.getGeographyId());
        view.onIntentEventWithCode(intent, SyncDrawBoardManageActivity.requestCode);
    }

    @Override
    public boolean isSaving() {
        return saving;
    }

    @Override
    public void saveScanNote(Activity activity, Bitmap bitmap, String scanResult) {
        // Runs on the calling thread, unlike saveImage, and returns the path and scan text as the
        // result before closing the screen.
        String path = GalleryHelper.saveBitmap(bitmap, 100);
        Intent data = new Intent();
        data.putExtra("savePath", path);
        data.putExtra("scanResult", scanResult);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        model.updateCurrentAction(activity, requestCode, resultCode, intent, new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                // A null bitmap from the model leaves the background as it is.
                if (result != null) {
                    view.setBackgroundBitmap(result);
                }
            }

            @Override
            public void onFailure(String message) {
                view.showToast(message);
            }
        });
    }

    @Override
    public void handleScanResult(Activity activity, String result) {
        view.showToast(result);
    }

    @Override
    public void openCharacterEditor(boolean addNewEditor, boolean change) {
        layout(DrawNoteLayoutType.OPEN_CHARACTER_EDITOR, new Intent().putExtra("addNewEditor", addNewEditor).putExtra("CHANGE_FLAG", change));
    }

    @Override
    public void closeCharacterEditor(boolean change) {
        layout(DrawNoteLayoutType.CLOSE_CHARACTER_EDITOR, new Intent().putExtra("CHANGE_FLAG", change));
    }

    @Override
    public void toggleHandWritingSetting() {
        // Flips the tracked panel state, so the first call opens the panel and the next one closes
        // it.
        handWritingSettingOpen = !handWritingSettingOpen;
        layout(handWritingSettingOpen ? DrawNoteLayoutType.OPEN_HAND_WRITING_SETTING : DrawNoteLayoutType.CLOSE_HAND_WRITING_SETTING, null);
    }

    @Override
    public void openHandWritingObjectSetting() {
        layout(DrawNoteLayoutType.OPEN_HAND_WRITING_OBJECT_SETTING, null);
    }

    @Override
    public void openHandWritingBrushSetting() {
        layout(DrawNoteLayoutType.OPEN_HAND_WRITING_BRUSH_SETTING, null);
    }

    /**
     * A chosen pen closes the settings and goes back to the writing pad.
     */
    @Override
    public void updateHandWritingPen() {
        // Reset so the next toggle reopens the panel rather than closing it.
        handWritingSettingOpen = false;
        layout(DrawNoteLayoutType.CLOSE_HAND_WRITING_SETTING, null);
    }

    @Override
    public void updateCharacters(Activity activity, Map map, Bitmap bitmap) {
        if (map != null && recording()) {
            model.addHandWritingAction(activity, map, bitmap);
        }
    }

    /**
     * No recognition engine: the written character is kept as its picture, scaled to the line.
     */
    @Override
    public void recognizeHandWriting(Activity activity, Bitmap bitmap, int yTranslation) {
        // Half the line offset is the scale argument, floored at 1: a yTranslation of 60 gives 30,
        // while 0 or 1 gives 1.
        model.resizeBitmap(activity, bitmap, Math.max(1, yTranslation / 2), new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                view.onCharacterDrawn(result);
            }

            @Override
            public void onFailure(String message) {
                view.showToast(message);
            }
        });
    }

    @Override
    public RecorderService.Status getRecordStatus() {
        // Without a note there is no recorder, so READY is reported without touching the model.
        if (!recording()) {
            return RecorderService.Status.STATUS_READY;
        }
        try {
            return model.getRecorderStatus();
        } catch (NullPointerException e) {
            // the recorder service is not bound yet
            return RecorderService.Status.STATUS_PREPARE;
        }
    }

    @Override
    public void resumeRecording(Activity activity) {
        model.restartOrResumeRecording(false);
    }

    @Override
    public void initRecorder(Activity activity, NoteHost host) {
        this.host = host;
        // Starts the note and the clock together; the first tick comes one second later.
        model.startNewNote(activity, host);
        handler.postDelayed(clock, 1000);
    }

    @Override
    public void resumeRecorder(Activity activity, NoteHost host, Map voiceMap) {
        // Restores first, then applies the map's time and audio url. The restore's clock starts
        // only once loading succeeds.
        restoreNote(activity, (String) voiceMap.get("noteId"), host);
        applyVoiceMap(activity, voiceMap);
    }

    @Override
    public void restoreNote(final Activity activity, String noteId, final NoteHost host) {
        this.host = host;
        model.loadNote(activity, noteId, host, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                view.hideLoading();
                List<Map> actions = model.getActionList();
                // The last action is handed to the host. With no actions the host is not called,
                // but the clock still starts.
                if (!actions.isEmpty()) {
                    host.onVoiceMapLoaded(actions.get(actions.size() - 1));
                }
                handler.postDelayed(clock, 1000);
            }

            @Override
            public void onFailure(String message) {
                // On failure the clock is never started.
                view.hideLoading();
                view.showToast(message);
            }
        });
    }

    @Override
    public void applyVoiceMap(Activity activity, Map map) {
        if (map.get("recordTime") != null) {
            // recordTime may arrive as any type and is parsed from its string form; for example,
            // 65432 becomes 65000 in the clock.
            updateRecordTime(Long.parseLong(String.valueOf(map.get("recordTime"))));
        }
        if (map.get("audioUrl") != null) {
            audioUrl = (String) map.get("audioUrl");
        }
    }

    @Override
    public void togglePause(Activity activity) {
        if (recording()) {
            // Pause and resume act only on a started note.
            model.toggleRecording(activity);
        }
    }

    @Override
    public String getSyncCode() {
        return model.getSyncCode();
    }

    @Override
    public void startSync(Activity activity) {
        model.fetchSyncCode(activity, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Syncing shows only after the model returns a code; the code itself is read later
                // through getSyncCode.
                layout(DrawNoteLayoutType.IS_SYNCING, null);
            }

            @Override
            public void onFailure(String message) {
                view.showToast(message);
            }
        });
    }

    @Override
    public void stopSync(Activity activity) {
        // Without an active sync this does nothing, so exitNote can call it unconditionally.
        if (model.isSynced()) {
            model.saveSyncCode(activity);
            layout(DrawNoteLayoutType.STOP_SYNCING, null);
        }
    }

    @Override
    public void share(Activity activity, String text, String title, SHARE_MEDIA media, String url) {
        model.shareWebPage(activity, title, text, media, url, new ResultCallback<String>() {
            // Success needs no feedback; only failures are shown.
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String message) {
                view.showToast(message);
            }
        });
    }

    /**
     * Keeps the note as it stands (with the drawn page, if any), the board stays open. A drawn page
     * is kept through saveImage, whose upload finishes the note once the page's action is in.
     */
    @Override
    public void saveDraft(Activity activity, Bitmap drawData) {
        // With a page, code 0 queues no follow-up, and needFinish false keeps the board open.
        if (drawData != null) {
            saveImage(drawData, false, 0);
        } else if (recording()) {
            // Without a page, a recording note is finished directly with a null callback.
            model.finishNote(activity, null);
        }
        // The toast shows at once, before any page save completes.
        view.showToast(activity.getString(R.string.sync_draft_saved));
    }

    @Override
    public void exitNote(Activity activity) {
        // The clock stops before the recording does, so no tick runs on a stopped recorder.
        handler.removeCallbacks(clock);
        if (recording()) {
            model.stopRecord();
            model.finishNote(activity, null);
            // the finished note goes to the upload once its audio segments are done
            CombineDrawNoteAudioService.startCheck(activity, model.getNoteId());
        }
        stopSync(activity);
    }

    @Override
    public void refreshNote(Activity activity, List<Map> actions) {
        // A null list keeps the model's actions and only finishes the note again.
        if (actions != null) {
            model.setActionList(actions);
        }
        if (recording()) {
            model.finishNote(activity, null);
        }
    }

    @Override
    public void onNewSyncCreated() {
        model.clearSelectedAction();
        // Returns to no edited action, and a recording note restarts with true, as in
        // startRecording.
        editPosition = -1;
        if (recording()) {
            model.restartOrResumeRecording(true);
        }
    }

    @Override
    public void setEditPosition(int position) {
        editPosition = position;
        // Any negative position clears the selection instead of indexing the model.
        if (position >= 0) {
            model.setSelectedActionIndex(position);
        } else {
            model.clearSelectedAction();
        }
    }

    @Override
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    @Override
    public void updateRecordTime(long time) {
        // The clock gets whole seconds and the model gets full milliseconds: 65432 gives a
        // recordTime of 65000 and a model offset of 65432.
        recordTime = time / 1000 * 1000;
        if (recording()) {
            model.setTimeOffset(time);
        }
    }

    @Override
    public void handleRecordFiles(Activity activity, String drawBoardPath, String audioPath) {
        List<Map> actions = model.getActionList();
        // The audio is tied to the newest action's actionId. With no actions or no audio path,
        // nothing is added.
        if (!actions.isEmpty() && !TextUtils.isEmpty(audioPath)) {
            model.addAudioAction(activity, audioPath, (String) actions.get(actions.size() - 1).get("actionId"));
        }
    }

    @Override
    public int getEditMode() {
        return editMode;
    }

    @Override
    public void editStudentNote(Activity activity) {
        // Finishes the note whether or not one is recording, then sends false to the view.
        model.finishNote(activity, null);
        view.onBooleanEvent(false);
    }
}
