/*
 * Lists the callbacks the voice-note player presenter makes on its screen. They cover loading and
 * load errors, and moving to an item, page, position or time. They also cover player state, stop
 * and progress (a time label plus whole seconds), and the results of delete, modify, merge and
 * scale. The presenter reads back the Activity and the screen's mode.
 */
package com.selnevio.recordereditor.activity.view;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.NoteInfo;

/**
 * The voice-note player as its presenter sees it: the note, its items and the player's state.
 */
public interface NoteView {
    void onPlayPaused();

    void seekToItem(int position, boolean unnecessary);

    void seekToTime(long curTime);

    void scrollToPage(int position);

    void showLoading();

    int getMode();

    Activity getActivity();

    void onNoteLoaded(NoteInfo noteInfo);

    void onNoteLoadFailed(String text);

    void hideLoading();

    void onDeleteResult(boolean isSucess, String noteId);

    void refreshItem(int position);

    void onItemsMerged();

    void scrollToPosition(int position);

    void onPlayerStateChanged(boolean hasPlayer, String error, String curStatus);

    void onPlayerStopped();

    void onPlayTimeChanged(long progress, String timeText, int seconds);

    void disablePlayControls();

    void onInitError();

    void onPlayerLoaded(String totalTime);

    void onModifyResult(boolean isSucess, String imagePath);

    void onScaleResult(JSONObject scaleObj, String error);
}
