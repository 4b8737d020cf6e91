/*
 * Runs the comment page against CommentModel and a CommentTemplateView. init must come before
 * loadData or addComment, because both dereference the weakly held activity. loadData shows the
 * stored template, then fetches phrases and mirrors their text in a local list. addComment checks
 * that list for blanks and duplicates before asking the model to save, and prepends the phrase on
 * success. addNote builds a blank item with a fresh id, and fillTemplate renders template sections
 * as selectable tag rows.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.core.views.components.TagView;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.CommentModel;
import com.selnevio.recordereditor.activity.view.CommentTemplateView;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Loads the user's phrases and the last template, adds new phrases, and returns quick notes.
 */
public class CommentPresenterImpl implements CommentPresenter {
    private CommentTemplateView view;
    private final CommentModel model;
    private WeakReference<Activity> activity;
    /**
     * Text of the phrases known to the page, used only for the duplicate check in addComment.
     * loadData fills it and each successful add extends it.
     */
    private final List<String> phrases = new ArrayList<>();

    public CommentPresenterImpl(CommentTemplateView view, CommentModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void init(WeakReference<Activity> activity, Intent intent) {
        this.activity = activity;
    }

    @Override
    public void attachView(CommentTemplateView view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        Activity context = activity.get();
        JSONObject template = model.getSelectedTemplate(context);
        // With no stored template, showTemplate is skipped and only the phrases load.
        if (template != null) {
            view.showTemplate(template.getString("key_info"), template.getJSONObject("content_value"));
        }
        view.showLoading();
        model.loadPhrases(model.getUserId(context), new ResponseCallback<List<PhraseBean>>() {
            @Override
            public void onSuccess(List<PhraseBean> result) {
                view.hideLoading();
                // Cleared before refilling, so a repeated loadData leaves no stale or doubled
                // entries.
                phrases.clear();
                for (PhraseBean bean : result) {
                    phrases.add(bean.getContent());
                }
                view.showPhrases(result);
            }

            @Override
            public void onFailure(String message) {
                // On failure the phrase list is left as it was and no message is shown.
                view.hideLoading();
            }
        });
    }

    @Override
    public void addComment(final String content) {
        final Activity context = activity.get();
        if (TextUtils.isEmpty(content)) {
            view.showMessage(context.getString(R.string.comment_is_not_null));
            return;
        }
        // This is an exact string match, so "Note" and "note " count as different phrases.
        if (phrases.contains(content)) {
            view.showMessage(context.getString(R.string.comment_phrase_repeated));
            return;
        }
        model.addPhrase(model.getUserId(context), content, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Added at index 0 only after the save is accepted, so a failed save leaves the
                // duplicate check unchanged.
                phrases.add(0, content);
                view.onCommentAdded(content);
            }

            @Override
            public void onFailure(String message) {
                view.showMessage(context.getString(R.string.comment_save_failed));
            }
        });
    }

    @Override
    public void addNote(VoiceNoteItem.Type type) {
        VoiceNoteItem item = new VoiceNoteItem();
        // A random UUID with its dashes removed gives a 32-character hex id.
        item.setId(UUID.randomUUID().toString().replaceAll("-", ""));
        item.setFileType(type);
        view.returnResult(item);
    }

    /**
     * One title and one row of tags a template section ({"section": ["tag", ...]}); a tap
     * selects or unselects a tag.
     */
    @Override
    public void fillTemplate(Context context, LinearLayout container, JSONObject template) {
        for (String key : template.keySet()) {
            TextView title = new TextView(context);
            title.setText(key);
            container.addView(title);
            // Each section gets its own tag row. The listener captures this row's final reference,
            // so a tap toggles tags within its own section only.
            final TagContainerLayout tags = new TagContainerLayout(context, null);
            tags.setIsTagViewClickable(true);
            tags.setIsTagViewSelectable(true);
            tags.setTagTextSize(context.getResources().getDimension(R.dimen.font_leve6_size));
            tags.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    if (tags.getTagView(position).getIsViewSelected()) {
                        tags.deselectTagView(position);
                    } else {
                        tags.selectTagView(position);
                    }
                }
            });
            JSONArray values = template.getJSONArray(key);
            // A key with no array value still gets its title and an empty tag row.
            tags.setTags(values == null ? new ArrayList<String>() : values.toJavaList(String.class));
            container.addView(tags);
        }
    }
}
