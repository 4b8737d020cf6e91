/*
 * Lists the callbacks a comment template presenter makes on its screen. Only showLoading and
 * hideLoading must be implemented; every other method defaults to doing nothing. A screen
 * therefore overrides just the results it shows, such as templates, phrases, a message or the
 * finished VoiceNoteItem.
 */
package com.selnevio.recordereditor.activity.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

/**
 * What the comment template presenters show on their screen.
 */
public interface CommentTemplateView {
    void showLoading();

    void hideLoading();

    default void showTemplates(JSONArray templates) {
    }

    default void setExtraLayoutVisible(boolean visible) {
    }

    default void showPhrases(List<PhraseBean> phrases) {
    }

    default void onCommentAdded(String content) {
    }

    default void showTemplate(String key, JSONObject value) {
    }

    default void showMessage(String message) {
    }

    default void returnResult(VoiceNoteItem item) {
    }
}
