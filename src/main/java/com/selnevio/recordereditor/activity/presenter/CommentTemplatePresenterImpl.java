/*
 * Bridges the template picker view and CommentTemplateModel. A search shows a loading state, then
 * hands the model's JSON array to the view. Saving a pick is passed straight to the model with the
 * caller's context.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.model.CommentTemplateModel;
import com.selnevio.recordereditor.activity.view.CommentTemplateView;
import com.selnevio.recordereditor.callback.ResponseCallback;

/**
 * Lists the templates that match the search word and keeps the picked one.
 */
public class CommentTemplatePresenterImpl implements CommentTemplatePresenter {
    private final CommentTemplateView view;
    private final CommentTemplateModel model;

    public CommentTemplatePresenterImpl(CommentTemplateView view, CommentTemplateModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void searchTemplates(String keyword) {
        view.showLoading();
        model.searchTemplates(keyword, new ResponseCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                view.hideLoading();
                view.showTemplates(result);
            }

            @Override
            public void onFailure(String message) {
                // A failed search only hides the loading state; the view is not told of the
                // failure and the message is dropped.
                view.hideLoading();
            }
        });
    }

    @Override
    public void saveSelectedTemplate(Context context, JSONObject template) {
        // No view update follows the save.
        model.saveSelectedTemplate(context, template);
    }
}
