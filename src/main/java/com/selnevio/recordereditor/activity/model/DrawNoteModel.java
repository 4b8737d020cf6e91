/*
 * Contract for the drawing note's state and work as its callers see it. It covers pen, handwriting
 * and eraser settings kept as indices, stroke values, the page action list, the photo file, the
 * sync code and control of the recorder service. Work that produces a bitmap, encoded text or a
 * server answer reports through a ResultCallback instead of a return value, and each such method
 * takes a Context or Activity to run against.
 */
package com.selnevio.recordereditor.activity.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selnevio.common.NoteHost;
import com.selnevio.recordereditor.activity.model.ModelCallbacks.ResultCallback;
import com.selnevio.recordereditor.service.RecorderService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The drawing note's data: pens, pages and their uploads, the recorder and the class sync.
 */
public interface DrawNoteModel {
    /**
     * Width, colour and eraser settings are stored and read back as int indices through paired
     * setters and getters.
     */
    void setStrokeWidthIndex(int strokeWidthIndex);

    int getStrokeWidthIndex();

    void setColorIndex(int colorIndex);

    int getColorIndex();

    int getEraserSizeIndex();

    File getPhotoFile();

    void createPhotoFile();

    void updateCurrentAction(Context context, int requestCode, int resultCode, Intent data, ResultCallback<Bitmap> callback);

    void encodeBitmapBase64(Context context, Bitmap bitmap, int size, ResultCallback<String> callback);

    void setEraserSizeIndex(int eraserSizeIndex);

    int getStrokeColor();

    int getStrokeWidth();

    int getEraserSize();

    void loadBackgroundFromIntent(Context context, Intent data, ResultCallback<Bitmap> callback);

    void resizeBitmap(Context context, Bitmap bitmap, int size, ResultCallback<Bitmap> callback);

    void setPenWidthIndex(int penWidthIndex);

    int getPenWidthIndex();

    void setHandWritingColorIndex(int handWritingColorIndex);

    int getHandWritingColorIndex();

    /**
     * fetchSyncCode delivers the code through its callback, while getSyncCode, saveSyncCode and
     * isSynced take no callback.
     */
    void fetchSyncCode(Context context, ResultCallback<String> callback);

    String getSyncCode();

    void saveSyncCode(Context context);

    boolean isSynced();

    /**
     * Actions are untyped Map values. They are read and replaced as a whole list, or given one at
     * a time through addAction and its audio and handwriting variants.
     */
    List<Map> getActionList();

    void setActionList(List<Map> actions);

    void addAction(Context context, Map action);

    void shareWebPage(Activity activity, String title, String detail, SHARE_MEDIA media, String pageUrl, ResultCallback<String> callback);

    String getGps();

    String getGeographyId();

    String getNoteId();

    void addAudioAction(Context context, String audioPath, String currentActionId);

    void addHandWritingAction(Context context, Map action, Bitmap bitmap);

    void setRecorderTags(String prePathTag, String postPathTag);

    void loadCompressedImage(Context context, String url, ResultCallback<Bitmap> callback);

    void saveImageToAlbum(Activity activity, Bitmap bitmap, ResultCallback<String> callback);

    void uploadImageToClass(Context context, Bitmap bitmap, String classCode, ResultCallback<String> callback);

    void finishNote(Activity activity, ResultCallback<String> callback);

    void stopAndCleanup(Activity activity);

    void stopRecord();

    /**
     * Recorder state is exposed as RecorderService.Status, the same type RecorderEditorActivity
     * checks against STATUS_START.
     */
    RecorderService.Status getRecorderStatus();

    void toggleRecording(Activity activity);

    void restartOrResumeRecording(boolean restart);

    void syncRecorderAction();

    void startNewNote(Activity activity, NoteHost listener);

    void createPhotoFileNoop(Activity activity, NoteHost listener, Map recorderConfigs);

    void unbindRecorder(Activity activity);

    /**
     * loadNote reports a Boolean through its callback and takes a NoteHost listener, as
     * startNewNote does.
     */
    void loadNote(Activity activity, String _noteId, NoteHost listener, ResultCallback<Boolean> callback);

    void setTimeOffset(long offset);

    /**
     * The selected action is tracked by index: it is set, cleared and tested with
     * hasSelectedAction.
     */
    boolean hasSelectedAction();

    void setSelectedActionIndex(int index);

    void clearSelectedAction();
}
