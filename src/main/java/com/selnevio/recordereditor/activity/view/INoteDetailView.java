/*
 * Lists the callbacks the note reader presenter makes on its screen. They cover the loaded note or
 * a load error, delete and share results with their messages, progress in percent, count updates,
 * and JSON results with their URL.
 */
package com.selnevio.recordereditor.activity.view;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.NoteInfo;

/**
 * The note reader as its presenter sees it.
 */
public interface INoteDetailView {

    /**
     * The three panels a draw button can select. INewNoteView.onToggleView takes the same type.
     */
    enum DrawType {
        SHOW_SOFT_KEYBOARD, TOGGLE_FONT_SETTING, TOGGLE_SOURCE_PAN
    }

    void showLoading();

    void onNoteLoaded(NoteInfo info);

    void onLoadFailed(String error);

    void hideLoading();

    void onDrawTypeSelected(View typeBtn, DrawType type);

    void onCountUpdated(int position);

    void onJsonResult(JSONObject jsonObject, String url);

    void onDeleteResult(boolean deleted, String message);

    void onShareResult(boolean succeed, String message);

    void onShareCancelled();

    void onProgressUpdated(int percent);

    Activity getHostActivity();
}
