/*
 * Contract for searching comment templates by keyword and storing the user's choice.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * The comment template picker's logic.
 */
public interface CommentTemplatePresenter {
    void searchTemplates(String keyword);

    void saveSelectedTemplate(Context context, JSONObject template);
}
