/*
 * Declares everything the voice-note player and the rich-text note editor ask of one presenter, so
 * a single implementation can serve both screens. The player half loads a note or a class's note,
 * builds the item list and the audio player, keeps the highlighted item in step with playback, and
 * releases the player; detach drops the view. The editor half attaches its view, loads a note into
 * a web page, talks to that page through a JavaScript bridge, saves, and brings in pictures,
 * recordings and files. In NotePresenterImpl each constructor wires only one of the two views, so
 * each screen uses only its own half.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recorder.RecordCallback;
import com.selnevio.recordereditor.activity.model.NoteModel;
import com.selnevio.recordereditor.activity.view.INewNoteView;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The work behind the voice-note player and the note editor.
 */
public interface NotePresenter {
    NoteModel getModel();

    // the player
    void loadNote(Context context, String noteId, boolean local, String noteType);

    void loadClassNote(Context context, String classId, String personId);

    void initPlayer(WeakReference<Activity> activity, NoteInfo noteInfo, boolean hasError);

    void loadNoteItems(WeakReference<Activity> activity, boolean hasError);

    List<VoiceNoteItem> getNoteItems();

    void deleteNote(Context context, String noteId);

    void discardNote(WeakReference<Context> context, String noteId);

    void shareNote(Activity activity, String noteId, String title, String shareType, String personId, String userName,
                   SHARE_MEDIA platform, String url, String tip, String noteType);

    String getRecordFilePath();

    ArrayList<String> getMergeData();

    int getPlayingPosition();

    boolean isResumeAfterComment();

    void setResumeAfterComment(boolean resume);

    boolean isSyncScroll();

    void setSyncScroll(boolean sync);

    void scrollToPage(WeakReference<Activity> activity, int position);

    /**
     * In NotePresenterImpl, a position outside the item list does nothing.
     */
    void seekToItem(int position, boolean unnecessary);

    void updatePlayTime(long progress);

    void release(WeakReference<Activity> activity);

    void detach(WeakReference<Activity> activity);

    // the editor
    void attachActivity(INewNoteView view);

    void init(Context context);

    void loadNote(Context context, Intent intent);

    void callJs(String method, JSONArray params);

    void handleJsMessage(Context context, String name, String json);

    /**
     * Saving is asynchronous: the page's content arrives later through handleJsMessage.
     */
    void saveNote();

    void toggleSourcePan(View v);

    void toggleFontSetting(View v);

    void pickImage(Activity activity);

    void takePicture(Activity activity);

    void startRecording(Activity activity, RecordCallback callback);

    /**
     * In NotePresenterImpl this does nothing unless startRecording has run.
     */
    void stopRecording(Activity activity);

    void uploadFile(String path, String type);

    void uploadObject(JSONObject object);

    void handleImageResult(Activity activity, Intent data, int requestCode);

    void handleNetResource(Activity activity, Intent data);

    void destroy();
}
