package com.selnevio.recordereditor.activity.view;

import com.alibaba.fastjson.JSONArray;

/**
 * What the comment template presenters show on their screen.
 */
public interface CommentTemplateView {
    void showLoading();

    void hideLoading();

    default void showTemplates(JSONArray templates) {
    }
}
