/*
 * Hosts a rich-text editor for writing a group topic and posting it to the forum service. onCreate
 * reads the intent's nested "args" bundle into the group, topic, folder and mode fields, fetches
 * the account's topic history, then asks for storage permission. Only a grant creates the
 * EditorFragment; a refusal closes the activity. Toolbar taps are forwarded to the editor as
 * commands (0 back, 1 publish), and the editor answers through onAction, which either asks before
 * discarding or converts the HTML and sends it with saveTopic. The editor also reports whether
 * publishing is possible, which turns the toolbar's "完成" action on or off.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.widget.CToolbar.ActionView;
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
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.api.GroupService;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.dao.TopicDao;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateTopicActivityNew  extends BaseActivity {
    public static final String ARGS_KEY = "args";
    public static final String GROUP_INFO_KEY = "groupInfo";
    public static final String TOPIC_KEY = "topic";
    public static final String FOLDER_KEY = "folder";
    public static final String COURSE_GROUP_CLASS_INFO_KEY = "courseGroupClassInfo";

    public static final String FROM_KEY = "from";
    public static final String GROUP_ID_KEY = "groupId";
    public static final String GROUP_BBS_ID_KEY = "groupBBSId";
    public static final String TOPIC_ID_KEY = "topicId";
    public static final String UUID_KEY = "uuid";

    private Bundle args;  // 外部传入的参数
    private Group group;
    private Topic topic = null;
    private TopicFolder folder;
    private CourseGroupClassItem courseGroupClass;
    /**
     * Set only when from == 2. publishTopic falls back to it when no Topic parcel was passed.
     */
    private String uuid = null;
    private CToolbar toolbar;
    private EditorFragment editorFragment;
    private TopicDao topicDao;
    private TopicHistory topicHistory;
    /**
     * Created when the activity is constructed, so it uses the main looper and posted runnables
     * update views on the UI thread.
     */
    private Handler handler = new Handler();
    // 富文本工具的id
    private int[] toolIds = null;
    /**
     * True only when no Topic parcel was passed and from is not 2.
     */
    private boolean isNewTopic = false;
    /**
     * Selects how the caller names its target. 1 passes a group id and bbs id instead of a Group;
     * 2 names an existing topic by uuid; any other value uses the parcelled Group and Topic as
     * given.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_crt_topic_new);
        // Must run before initData, which reads group.
        loadArguments();
        initData();
        // editorFragment is created, and its callbacks set, only in initEditor once storage
        // permission is granted, which may come after initViews.
        requestPermission();
        initViews();
    }

    private void loadArguments() {
        // Every input arrives inside one nested bundle under ARGS_KEY, not as top-level extras.
        args = getIntent().getBundleExtra(ARGS_KEY);
        if (args == null) {
            finish();
            return;
        }
        group = args.getParcelable(GROUP_INFO_KEY);
        topic = args.getParcelable(TOPIC_KEY);
        folder = args.getParcelable(FOLDER_KEY);
        courseGroupClass = args.getParcelable(COURSE_GROUP_CLASS_INFO_KEY);
        isNewTopic = (topic == null);
        from = args.getInt(FROM_KEY);

        // Builds a Group from the two id strings and writes it back into args, so the bundle then
        // holds a Group like the bundles from other callers.
        if (from == 1) {
            String gid = args.getString(GROUP_ID_KEY);
            String bbsid = args.getString(GROUP_BBS_ID_KEY);
            Group group1 = new Group();
            group1.setId(gid);
            group1.setBbsid(bbsid);
            args.putParcelable(GROUP_INFO_KEY, group1);
            group = group1;
        } else if (from == 2) {
            isNewTopic = false;
            args.getString(TOPIC_ID_KEY);
            uuid = args.getString(UUID_KEY);
        }
    }

    private void initData() {
        topicDao = TopicDao.getInstance(this);
        // The history is keyed by the user's uid together with the group's id and bbsid.
        topicHistory = topicDao.getTopicHistory(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid());
    }

    private void requestPermission() {
        RxPermissions rxPermission = new RxPermissions(this); // where this is an Activity or Fragment instance
        // For a single permission, RxPermissions emits one Boolean: true when granted and false
        // when denied.
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionResult -> onPermissionResult(permissionResult));
    }

    private void onPermissionResult(Boolean permissionResult) throws Exception {
        // The editor can only be built after a grant. On denial the activity closes, because it
        // would have no editor.
        if (permissionResult) {
            initEditor();
        } else {
            ToastUtil.showToast(this, R.string.public_permission_external_storage_failed);
            finish();
        }
    }

    private void initEditor() {
        // A new local bundle for the fragment, separate from the activity's args field.
        Bundle args = new Bundle();
        initToolIds();
        args.putIntArray("list_tools", toolIds);
        editorFragment = new EditorFragment(args);
        // The callback is set before the add transaction, so the fragment already has it when it
        // starts.
        setupEditorCallbacks();
        // The permission result can arrive after the state has been saved. A plain commit would
        // throw in that case, so state loss is allowed.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, editorFragment).commitAllowingStateLoss();
    }

    private void initToolIds() {
        // The defaults are used only when no tool ids have been set. The fragment reads them as
        // "list_tools".
        if (toolIds == null || toolIds.length <= 0) {
            toolIds = new int[]{EditorTools.BOLD, EditorTools.ITALIC, EditorTools.IMAGE, EditorTools.ATTACHMENT,
                    EditorTools.QUOTE, EditorTools.UNDO, EditorTools.FONT_COLOR, EditorTools.FONT_SIZE,
                    EditorTools.UNDERLINE, EditorTools.LINK, EditorTools.ALIGN_CENTER, EditorTools.UNORDERED_LIST,
                    EditorTools.ORDERED_LIST, EditorTools.ALIGN_LEFT, EditorTools.STRIKE_THROUGH,
                    EditorTools.REDO, EditorTools.CLEAR_FORMAT};
        }
    }

    private void initViews() {
        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getTitleView().setText("写话题");
        toolbar.getRightAction2().setActionText("完成");
        toolbar.setOnActionClickListener(toolbarListener);

        // Publishing starts disabled until the editor reports content it can publish.
        setPublishEnabled(false);
    }

    private void setupEditorCallbacks() {
        editorFragment.setCallback(new EditorFragment.EditorCallback() {
            @Override
            public void onReady() {
            }

            // action: 0 返回, 1 发布
            @Override
            public void onAction(EditorData data, boolean hasCache, int action) {
                // Any action value other than 0 or 1 is ignored.
                if (action == 0) {
                    confirmDiscard(data);
                } else if (action == 1) {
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
            public void onContentChanged(final boolean canPublish) {
                setPublishEnabled(canPublish);
            }

            @Override
            public void onPublishEnabledChanged(final boolean canPublish) {
                // Posted through the handler so the toolbar view is changed on the UI thread,
                // whichever thread raised the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPublishEnabled(canPublish);
                    }
                });

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onUploadFinished(UploadAttachment attachment) {
                // 富文本中的上传附件的上传回调

            }

            @Override
            public void onAttachmentAdded(Attachment attachment) {
                // 以附件的形式添加附件回调的方法
            }
        });
    }

    // 发布话题
    private void publishTopic(EditorData data) {
        // The converter turns the editor HTML into a content string plus a list of file URLs.
        // Nothing is sent until onConverted runs, and onConvertError does nothing.
        HtmlConverter.getInstance(this).convert(data.getContent(), new HtmlConverter.ConvertCallback() {
            @Override
            public void onConverted(String contentStr, List<String> files) {
                // Optional fields are added only when they are non-empty, so the server sees them
                // missing rather than blank.
                HashMap<String, String> map = new HashMap<>();
                map.put("bbsid", group.getBbsid());
                // uuid is sent only for an existing topic, passed whole or (from == 2) by its ids.
                // New topics leave it out.
                if (topic != null) {
                    map.put("uuid", topic.getUuid());
                } else if (uuid != null) {
                    map.put("uuid", uuid);
                }
                if (folder != null) {
                    // The folder id is turned into a string by concatenation.
                    map.put("folderId", folder.getId() + "");
                }
                // isRtf is always "1" because the content always comes from the rich-text editor.
                map.put("isRtf", "1");
                if (!TextUtils.isEmpty(contentStr)) {
                    map.put("rtf_content", contentStr);
                }
                if (files.size() > 0) {
                    String urlStr = buildFilesUrl(files);
                    map.put("files_url", urlStr);
                }
                if (!TextUtils.isEmpty(data.getTitle())) {
                    map.put("topicTitle", data.getTitle());
                }
                if (!TextUtils.isEmpty(data.getDescribe())) {
                    map.put("topicContent", data.getDescribe());
                }
                if (!TextUtils.isEmpty(data.getAttachmentListStr())) {
                    // 附件字符串
                    map.put("attachment", data.getAttachmentListStr() + "");
                }
                // The request goes to saveTopic, keyed by the account's puid.
                NetworkClient.getInstance()
                        .baseUrl("https://forum.example/")
                        .create(GroupService.class)
                        .saveTopic(AccountManager.getInstance().getAccount().getPuid(), map)
                        .enqueue(new Callback<TData<TopicEditResult>>() {
                            @Override
                            public void onResponse(Call<TData<TopicEditResult>> call, Response<TData<TopicEditResult>> response) {

                                // Retrofit gives a null body for an unsuccessful HTTP status. In
                                // that case nothing is shown and the editor stays open.
                                TData dMessageToData = response.body();
                                if (dMessageToData != null) {
                                    // A result of 1 means success: the server's message is shown
                                    // and the editor closes. Any other result shows the error
                                    // message and keeps the text.
                                    if (dMessageToData.getResult() == 1) {
                                        ToastUtil.showToast(CreateTopicActivityNew.this, dMessageToData.getMsg() + "");
                                        finish();
                                    } else {
                                        ToastUtil.showToast(CreateTopicActivityNew.this, dMessageToData.getErrorMsg());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<TData<TopicEditResult>> call, Throwable t) {
                                // The editor stays open so the text is not lost.
                                ToastUtil.showToast(CreateTopicActivityNew.this, R.string.message_no_network);
                            }
                        });

            }

            @Override
            public void onConvertError() {

            }
        });
    }

    // 上传附件的集合拼接
    private String buildFilesUrl(List<String> files) {
        // Entries are removed in place from the list the converter passed in. Stepping i back
        // makes the element that shifts into slot i get checked too. For example, with ["a",
        // "http-x"], i=0 removes "a", i drops to -1 and then returns to 0, and "http-x" is checked
        // and kept.
        for (int i = 0; i < files.size(); i++) {
            String item = files.get(i);
            // 剔除不符合规则的
            if (!item.contains("http") && !item.contains("https")) {
                files.remove(item);
                i--;
            }
        }
        // Joins the kept entries with ';' and no trailing separator: A and B become "A;B".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < files.size(); i++) {
            String item = files.get(i);
            if (i == files.size() - 1) {
                sb.append(item);
            } else {
                sb.append(item + ";");
            }
        }
        return sb + "";
    }

    // 放弃编辑
    private void confirmDiscard(EditorData data) {
        // Cancel only closes the dialog. Confirm closes it and then leaves through discardEdit.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("你真的要放弃此次编辑吗？");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                discardEdit(data);
            }
        });
        dialog.show();
    }

    private void discardEdit(EditorData data) {
        // The editor data is not used here. Leaving relies on the normal back handling.
        onBackPressed();
    }

    private void setPublishEnabled(boolean enabled) {
        // rightAction2 is the "完成" action. Its background is cleared each time, and its text
        // colour switches between the enabled and disabled shades.
        ActionView actionView = toolbar.getRightAction2();
        actionView.setBackgroundColor(Color.TRANSPARENT);
        actionView.setEnabled(enabled);
        if (enabled) {
            actionView.setTextColor(0xff0099ff);
        } else {
            actionView.setTextColor(0xff666666);
        }
    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            // Views are matched by identity. Back goes through the editor as command 0, and the
            // editor replies with onAction 0, which leads to the discard dialog.
            if (v == toolbar.getLeftAction()) {
                sendEditorCommand(0);
            } else if (v == toolbar.getRightAction2()) {
                sendEditorCommand(1);
            }
        }
    };


    private void sendEditorCommand(int command) {
        // editorFragment is null until storage permission is granted, so taps before then do
        // nothing.
        if (editorFragment != null) {
            editorFragment.executeCommand(command);
        }
    }
}
