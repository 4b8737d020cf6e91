/*
 * Hosts a rich-text EditorFragment as a child under a toolbar and turns its publish action into a
 * topic save request. The send action starts disabled and follows the editor's canPublish
 * callbacks. Tapping send asks the editor to run command 1, which returns through
 * EditorCallback.onAction into publishTopic. publishTopic converts the editor HTML, builds the
 * form from the group, the optional topic and the optional folder, and posts it through
 * GroupService. Success finishes the host activity with the topic id; failures toast and keep the
 * editor. The left toolbar action cancels the host.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.libhtmleditor.javascript.EditorFragment;
import com.elnoren.libhtmleditor.util.EditorTools;
import com.elnoren.libhtmleditor.util.HtmlConverter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.api.GroupService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The topic editor hosted by TopicEditorActivity: the rich-text editor for a topic of the
 * "groupInfo" of its arguments (the "topic" when one is edited, in the "folder" when given). Its
 * send saves the topic as the rich-text topic screen does; the saved topic's id goes back as the
 * host's result.
 */
public class TopicEditorFragment extends Fragment {

    /**
     * Must be present in the arguments, since publishTopic reads its bbsid unconditionally.
     */
    private Group group;
    /**
     * Non-null when an existing topic is edited; its uuid is then sent with the form.
     */
    private Topic topic;
    private TopicFolder folder;
    private CToolbar toolbar;
    private EditorFragment editorFragment;

    public static TopicEditorFragment newInstance(Bundle args) {
        TopicEditorFragment fragment = new TopicEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_editor, container, false);
        // Missing arguments give an empty bundle, so the fields below become null instead of
        // failing on a null bundle.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        group = args.getParcelable("groupInfo");
        topic = args.getParcelable("topic");
        folder = args.getParcelable("folder");
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.getTitleView().setText(R.string.topiclist_createTopic);
        toolbar.getRightAction2().setActionText(R.string.send);
        // Stays disabled until the editor reports that its content can be published.
        toolbar.getRightAction2().setEnabled(false);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(View v) {
                if (v == toolbar.getLeftAction()) {
                    finishWithResult(Activity.RESULT_CANCELED, null);
                } else if (v == toolbar.getRightAction2()) {
                    // Send does not publish directly: the editor gathers its data and answers
                    // through onAction with action 1.
                    editorFragment.executeCommand(1);
                }
            }
        });
        Bundle editorArgs = new Bundle();
        editorArgs.putIntArray("list_tools", new int[]{EditorTools.BOLD, EditorTools.ITALIC, EditorTools.IMAGE,
                EditorTools.ATTACHMENT, EditorTools.QUOTE, EditorTools.UNDO, EditorTools.FONT_COLOR,
                EditorTools.FONT_SIZE, EditorTools.UNDERLINE, EditorTools.LINK, EditorTools.ALIGN_CENTER,
                EditorTools.UNORDERED_LIST, EditorTools.ORDERED_LIST, EditorTools.ALIGN_LEFT,
                EditorTools.STRIKE_THROUGH, EditorTools.REDO, EditorTools.CLEAR_FORMAT});
        // A new editor is created each time the view is built and placed into fl_editor.
        editorFragment = new EditorFragment(editorArgs);
        editorFragment.setCallback(new EditorCallback());
        getChildFragmentManager().beginTransaction().add(R.id.fl_editor, editorFragment).commit();
        return view;
    }

    /** Sets the host's result and closes it. */
    public void finishWithResult(int resultCode, Intent data) {
        // A detached fragment has no activity, and then nothing is set or finished.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    /**
     * Saves the topic with the fields the rich-text topic screen sends; a result of 1 closes the
     * host with the topic's id, any other shows its error and keeps the editor.
     */
    private void publishTopic(final EditorData data) {
        // Conversion is asynchronous; it yields the converted content and the list of files the
        // content refers to.
        HtmlConverter.getInstance(getContext()).convert(data.getContent(), new HtmlConverter.ConvertCallback() {
            @Override
            public void onConverted(String content, List<String> files) {
                HashMap<String, String> map = new HashMap<>();
                map.put("bbsid", group.getBbsid());
                if (topic != null) {
                    map.put("uuid", topic.getUuid());
                }
                if (folder != null) {
                    map.put("folderId", folder.getId() + "");
                }
                map.put("isRtf", "1");
                if (!TextUtils.isEmpty(content)) {
                    // Empty converted content is left out of the form rather than sent blank.
                    map.put("rtf_content", content);
                }
                StringBuilder filesUrl = new StringBuilder();
                for (String file : files) {
                    if (file.contains("http")) {
                        filesUrl.append(filesUrl.length() == 0 ? "" : ";").append(file);
                    }
                }
                if (files.size() > 0) {
                    map.put("files_url", filesUrl.toString());
                }
                if (!TextUtils.isEmpty(data.getTitle())) {
                    map.put("topicTitle", data.getTitle());
                }
                if (!TextUtils.isEmpty(data.getDescribe())) {
                    map.put("topicContent", data.getDescribe());
                }
                if (!TextUtils.isEmpty(data.getAttachmentListStr())) {
                    map.put("attachment", data.getAttachmentListStr());
                }
                // The save is posted for the current account's puid with the form built above.
                NetworkClient.getInstance()
                        .baseUrl("https://forum.example/")
                        .create(GroupService.class)
                        .saveTopic(AccountManager.getInstance().getAccount().getPuid(), map)
                        .enqueue(new Callback<TData<TopicEditResult>>() {
                            @Override
                            public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {
                                TData<TopicEditResult> result = response.body();
                                // A missing body or a detached fragment ends the call silently,
                                // with no toast and no result.
                                if (result == null || getActivity() == null) {
                                    return;
                                }
                                if (result.getResult() == 1) {
                                    ToastUtil.showToast(getActivity(), result.getMsg() + "");
                                    Intent intent = new Intent();
                                    // When the reply has no data, the host still finishes with
                                    // RESULT_OK but without a topicId.
                                    if (result.getData() != null) {
                                        intent.putExtra("topicId", result.getData().getTopicId());
                                    }
                                    finishWithResult(Activity.RESULT_OK, intent);
                                } else {
                                    ToastUtil.showToast(getActivity(), result.getErrorMsg());
                                }
                            }

                            @Override
                            public void onFailure(Call<TData<TopicEditResult>> call, Throwable t) {
                                if (getActivity() != null) {
                                    // Reached only on a transport failure; server-side errors
                                    // arrive in onResponse instead.
                                    ToastUtil.showToast(getActivity(), R.string.message_no_network);
                                }
                            }
                        });
            }

            @Override
            public void onConvertError() {
                // If conversion fails, no request is sent, and the editor stays open with its
                // content.
                if (getActivity() != null) {
                    ToastUtil.showToast(getActivity(), R.string.course_editor_failed);
                }
            }
        });
    }

    /**
     * Only the publish action and the two canPublish callbacks have an effect; the other callbacks
     * are left empty.
     */
    private class EditorCallback implements EditorFragment.EditorCallback {
        @Override
        public void onReady() {
        }

        // action: 0 返回, 1 发布
        @Override
        public void onAction(EditorData data, boolean hasCache, int action) {
            if (action == 1) {
                publishTopic(data);
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onContentChanged(boolean canPublish) {
            // Content changes and publish-state changes both drive the same send button, so
            // whichever arrives last decides whether it is enabled.
            toolbar.getRightAction2().setEnabled(canPublish);
        }

        @Override
        public void onPublishEnabledChanged(boolean canPublish) {
            toolbar.getRightAction2().setEnabled(canPublish);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onUploadFinished(UploadAttachment attachment) {
        }

        @Override
        public void onAttachmentAdded(Attachment attachment) {
        }
    }
}
