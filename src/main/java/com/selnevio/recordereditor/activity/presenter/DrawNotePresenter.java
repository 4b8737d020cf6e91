/*
 * Contract between the drawing board screens and their presenter. init comes first, and release
 * and exitNote end a session. The select methods take a list position, and the matching
 * get-position calls return the current one. saveImage, isSaving and getPendingAction let a screen
 * wait for a page save and learn which follow-up action was queued. The recorder, restore, sync
 * and share methods serve the live board that records a note.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selnevio.common.NoteHost;
import com.selnevio.recordereditor.service.RecorderService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

/**
 * What the drawing board screens ask of their presenter: pens and panels, pages saved and
 * backgrounds, the handwriting editor, and for the live board the recorder and the class sync.
 */
public interface DrawNotePresenter {
    void init(Activity activity, Intent intent);

    void release(Activity activity);

    int getPendingAction();

    void openPhotoAlbum();

    void openCamera(Activity activity);

    void hideAllSettings();

    void setBackgroundPath(String path);

    void resetBoardState();

    void onBoardCleared();

    void startRecording(Activity activity);

    void openStrokeSetting();

    void openEraserSetting();

    void openMoreSetting();

    void selectStrokeWidth(int position);

    void selectStrokeColor(int position);

    void selectEraserSize(int position);

    void selectHandWritingStrokeWidth(int position);

    void selectHandWritingStrokeColor(int position);

    int getStrokeWidthPosition();

    int getStrokeColorPosition();

    int getEraserSizePosition();

    int getHandWritingStrokeWidthPosition();

    int getHandWritingStrokeColorPosition();

    /**
     * code names the follow-up to run after the save, and needFinish tells the screen whether the
     * board is closing.
     */
    void saveImage(Bitmap bitmap, boolean needFinish, int code);

    boolean isSaving();

    void saveScanNote(Activity activity, Bitmap bitmap, String scanResult);

    void handleActivityResult(int requestCode, int resultCode, Intent intent);

    void handleScanResult(Activity activity, String result);

    void openCharacterEditor(boolean addNewEditor, boolean change);

    void closeCharacterEditor(boolean change);

    void toggleHandWritingSetting();

    void openHandWritingObjectSetting();

    void openHandWritingBrushSetting();

    void updateHandWritingPen();

    void updateCharacters(Activity activity, Map map, Bitmap bitmap);

    /**
     * yTranslation is the line offset, and the resulting picture is delivered to the view rather
     * than returned.
     */
    void recognizeHandWriting(Activity activity, Bitmap bitmap, int yTranslation);

    /**
     * Reports READY when no note exists yet.
     */
    RecorderService.Status getRecordStatus();

    void resumeRecording(Activity activity);

    void initRecorder(Activity activity, NoteHost host);

    /**
     * voiceMap carries the id of the note to restore and may also carry recordTime and audioUrl.
     */
    void resumeRecorder(Activity activity, NoteHost host, Map voiceMap);

    void restoreNote(Activity activity, String noteId, NoteHost host);

    void applyVoiceMap(Activity activity, Map map);

    void togglePause(Activity activity);

    String getSyncCode();

    void startSync(Activity activity);

    void stopSync(Activity activity);

    void share(Activity activity, String text, String title, SHARE_MEDIA media, String url);

    void saveDraft(Activity activity, Bitmap drawData);

    void exitNote(Activity activity);

    /**
     * When actions is not null, it replaces the note's action list before the note is finished.
     */
    void refreshNote(Activity activity, List<Map> actions);

    void onNewSyncCreated();

    void setEditPosition(int position);

    void setAudioUrl(String audioUrl);

    void updateRecordTime(long time);

    void handleRecordFiles(Activity activity, String drawBoardPath, String audioPath);

    int getEditMode();

    void editStudentNote(Activity activity);
}
