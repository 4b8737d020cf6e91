/*
 * Lists the callbacks the note editor presenter makes on its screen, and the handles it reads
 * back: the Activity, the WebView that holds the page, and the note type. Format, selection and
 * range updates arrive as JSONObjects. Uploads report success together with their path, and
 * runJavascript hands the screen a method string.
 */
package com.selnevio.recordereditor.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.NoteInfo;

/**
 * The note editor as its presenter sees it: the page, its format and selection, uploads, results.
 */
public interface INewNoteView {
    void onObjectUrlReady(JSONObject object, String result);

    void onToggleView(View v, INoteDetailView.DrawType drawType);

    void insertImage(String path);

    void insertObject(JSONObject object);

    void onUploadResult(boolean result, String path);

    Activity getActivity();

    WebView getWebView();

    void showLoading();

    void hideLoading();

    void updateFormat(JSONObject format);

    void onFinishWithResult(boolean result, Intent intent);

    void onSelectionChanged(JSONObject anchor, JSONObject focus);

    void updateRange(JSONObject range);

    void runJavascript(String method);

    void setTitle(String title, String noteType);

    void onDismissed();

    void onNoteSelected(NoteInfo info);

    String getNoteType();
}
