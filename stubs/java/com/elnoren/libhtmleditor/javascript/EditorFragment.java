/*
 * Plain stand-in for the rich-text editor library's editor, which is not served here: a title
 * field and a content field whose text is taken as the HTML. Command 0 (back) and 1 (publish) come
 * back through onAction with what was typed.
 */
package com.elnoren.libhtmleditor.javascript;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;

public class EditorFragment extends Fragment {

    public interface EditorCallback {
        void onReady();

        void onAction(EditorData data, boolean hasCache, int action);

        void onStart();

        void onStop();

        void onContentChanged(boolean canPublish);

        void onPublishEnabledChanged(boolean canPublish);

        void onLoadingChanged(boolean isLoading);

        void onUploadFinished(UploadAttachment attachment);

        void onAttachmentAdded(Attachment attachment);
    }

    private EditorCallback callback;
    private EditText titleView;
    private EditText contentView;

    public EditorFragment() {
    }

    public EditorFragment(Bundle args) {
        setArguments(args);
    }

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(getContext());
        titleView.setHint("标题");
        contentView = new EditText(getContext());
        contentView.setHint("正文");
        layout.addView(titleView);
        layout.addView(contentView);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    callback.onContentChanged(titleView.length() > 0 || contentView.length() > 0);
                }
            }
        };
        titleView.addTextChangedListener(watcher);
        contentView.addTextChangedListener(watcher);
        if (callback != null) {
            callback.onReady();
        }
        return layout;
    }

    /** 0 back, 1 publish: answered through onAction with the typed title and content. */
    public void executeCommand(int command) {
        if (callback == null || titleView == null) {
            return;
        }
        EditorData data = new EditorData();
        data.setTitle(titleView.getText().toString());
        String html = contentView.getText().toString();
        data.setContent(html);
        data.setDescribe(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html).toString().replace("\uFFFC", "").trim());
        callback.onAction(data, false, command);
    }
}
