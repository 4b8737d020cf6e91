/*
 * Contract for the comment page. init hands over a weak activity reference that later calls read,
 * and attachView sets the view. loadData then fills the view, while addComment, addNote and
 * fillTemplate answer user actions.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.view.CommentTemplateView;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.lang.ref.WeakReference;

/**
 * The comment page's logic: phrases, templates and quick notes.
 */
public interface CommentPresenter {
    void init(WeakReference<Activity> activity, Intent intent);

    void attachView(CommentTemplateView view);

    void loadData();

    void addComment(String content);

    void addNote(VoiceNoteItem.Type type);

    void fillTemplate(Context context, LinearLayout container, JSONObject template);
}
