/*
 * Lets the user write a new topic for a group or edit an existing one, with a title, body text, up
 * to 20 images and a list of attachments. onCreate reads the "args" bundle to choose the mode and
 * the target group. In the FROM_INFO mode, the topic body is first fetched through a loader, and
 * the image grid fills only after it arrives. Images live in imageItems, with the static
 * imageCount kept beside it. Attachments from pickers, web pages, uploads and voice recording all
 * pass through addAttachments into selectedAttachments, which removes entries it already holds.
 * For a new topic, each change is written as a draft through TopicDao. Sending runs onClick, then
 * submitTopic, then publishTopic or publishEditedTopic, then buildUploadParam, then ImageUploader,
 * then the publish task, then publishCallback. The operation panel and the voice recorder share
 * one footer container, and panelState, voiceRecording and voiceUnfinished track which of them
 * shows.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.util.ConvertUtil;
import com.elnoren.core.util.PopupTracker;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.FanyaUrls;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.ChatSelectActivity;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.util.ChatShareHelper;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.CloudDiskIconUtil;
import com.elnoren.mobile.clouddisk.UploadProgressDialog;
import com.elnoren.mobile.clouddisk.UploadTask2;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.popup.AttachMenuPopup;
import com.elnoren.mobile.event.VoiceStateEvent;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicEditTask;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicPublishTask;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupPicker;
import com.elnoren.mobile.group.dao.TopicDao;
import com.elnoren.mobile.group.topic.TopicTagHelper;
import com.elnoren.mobile.group.upload.ImageUploader;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.mobile.group.widget.PickerPopup;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.event.NoteRefreshEvent;
import com.elnoren.mobile.note.helper.NoteSyncHelper;
import com.elnoren.mobile.note.picker.NoteSelectorLauncher;
import com.elnoren.mobile.note.ui.NoteForwardUtil;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListActivity;
import com.elnoren.mobile.note.widget.ForwardPopupHelper;
import com.elnoren.mobile.redpaper.RedPaperHelper;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.CameraHelper;
import com.elnoren.mobile.wifi.util.PermissionHelper;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.util.VideoLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.manager.RecordManager;
import com.elnoren.record.ui.RecordHost;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.StoragePaths;
import com.fanzhou.cache.CachePathUtil;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.to.TData;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button in the layout is routed through onClick by comparing the clicked view, and
 * RecordListener lets the RecordHost voice fragment report start, reset, finish and visibility
 * changes back here.
 */
public class CreateTopicActivity extends BaseActivity2 implements View.OnClickListener, RecordHost.RecordListener {
    /**
     * Fragment tags used with findFragmentByTag; the operation fragment and the voice fragment are
     * both added to fl_footer_panel, so switching between them is done by hiding one and showing
     * the other.
     */
    private static final String TAG_OPERATION = "operation";
    private static final String TAG_VOICE = "voice";

    /********************* 定义request code *********************/
    public static final int FROM_GROUP_ID = 1;
    /**
     * Values of the "from" argument. FROM_GROUP_ID builds a Group from bare id and bbs id strings,
     * while FROM_INFO means only a topic id and uuid are known, so the body is downloaded before
     * editing can start.
     */
    public static final int FROM_INFO = 2;
    /**
     * Compared against fromType, not used as a request code: in this mode the toolbar title shows
     * the group name and opens the group picker when tapped. Its value equals FROM_GROUP_SELECT.
     */
    public static final int FROM_GROUP_PICKER = 61221; //选取小组
    public static final int REQUEST_UNUSED_1 = 65298;
    public static final int REQUEST_NOTE_SELECT = 65317; //选择笔记
    public static final int REQUEST_NOTE_PICK = 65318; //选择单条笔记
    public static final int REQUEST_RESOURCE_SELECT = 65319; //选择我的资源
    public static final int REQUEST_WEB_APP = 65320; //webapp的通用页面
    public static final int REQUEST_UNUSED_2 = 65321;
    public static final int REQUEST_EDIT_ATTACHMENT = 65322; //编辑附件
    /**
     * Values of the optional "source" argument; ADD_QK swaps the send label and the screen title
     * in updateTitleAndSend.
     */
    public static final int SOURCE_DEFAULT = 0;
    public static final int ADD_QK = 1;

    /**
     * Values of panelState, which showVoicePanel sets to open and hideOperaPanel sets back to
     * closed.
     */
    public static final int PANEL_CLOSED = 100;
    public static final int PANEL_OPEN = 101;

    /**
     * Loader ids; LOADER_TOPIC_BODY drives TopicBodyLoaderCallbacks and LOADER_ATTACHMENTS is
     * dispatched in handleLoaderResult.
     */
    private static final int LOADER_TOPIC_BODY = 65280;
    private static final int LOADER_ATTACHMENTS = 65281;

    /**
     * Request codes matched in the if/else chain of onActivityResult, so each must stay distinct
     * from the others used there.
     */
    private static final int REQUEST_JCAMERA = 65313;
    private static final int REQUEST_ALBUM = 65314;
    private static final int REQUEST_ALBUM_REPLACE = 65315; //相册批量替换
    private static final int REQUEST_WEB_QA = 65316;
    /**
     * Used by openRedPaper; the result carries a single "attachment" extra.
     */
    private static final int REQUEST_CHAT_ATTACH = 61216; //红包
    private static final int REQUEST_EXAMINATION = 61217; //答题
    private static final int REQUEST_CHAT_SELECT = 61218;//选群聊
    private static final int REQUEST_CLOUD_FILE = 61219;//云盘
    private static final int REQUEST_PC_FILE = 61220;//存在电脑端的文件
    private static final int FROM_GROUP_SELECT = 61221;
    private static final int REQUEST_ALBUM_PREVIEW = 61222;
    private static final int REQUEST_FILE_MANAGER = 61223; //文件管理器选择文件
    private static final int REQUEST_NOTE_LINKER = 61224; //链接
    /**
     * Also used as the permission request code; onActivityResult reopens the voice panel for it
     * whatever the result code is.
     */
    private static final int REQUEST_RECORD_PERMISSION = 61225; //录音申请权限
    private static final int REQUEST_LOCATION = 61232;


    private View rootView;
    private TextView titleView;
    private AtToInBlueEditText titleEdit;
    private AtToInBlueEditText contentEdit;
    private TextView cancelView;
    private TextView sendView;
    private ImageView cameraIcon;
    private ImageView voiceIcon;
    private ImageView picSelIcon;
    private CheckBox remindCheckBox;
    private AttachmentViewLayout attachmentLayout;


    private TopicGridView imageGridView;
    private RelativeLayout imageGridLayout;
    private FrameLayout footerFrame;
    private View bottomView;
    private ViewAttachment attachmentView;
    private View loadingView;
    private TextView loadingText;
    private View viewLoading;
    private View viewReload;
    private View toolbarView;

    private ImageView hideKeyboardButton;
    private View bottomMainView;

    /**
     * True from the publish task's onPreExecute until onPostExecute; it blocks repeated submits
     * and makes cancel and discard stop the task instead of leaving the screen.
     */
    private boolean publishing = false;
    private boolean flagEnabled = true;
    private int maxTitleLength = 32;
    /**
     * Mode 0 watches the title and mode 1 the body; both save the draft and update the send
     * button.
     */
    private ContentWatcher titleWatcher;
    private ContentWatcher contentWatcher;


    private LinearLayout remindLayout;

    private ImageView operaButton;
    private RelativeLayout operaPanel;
    private FrameLayout footerPanel;
    private OperaFragment operaFragment;
    /**
     * Set while a RecordHost fragment exists for this screen; it makes hasUnsavedContent report
     * true and changes how the panel button and toggleVoicePanel behave.
     */
    private boolean voiceRecording;
    /**
     * Set by onVoiceUnfinished; while true, hiding or showing the panel does not post
     * VoiceStateEvent and the discard dialog shows the not-uploaded message.
     */
    private boolean voiceUnfinished = false;
    private TextView voiceTagView;
    private TextView uploadingView;
    private int panelState = PANEL_CLOSED;
    /**
     * Cleared when the overlay permission is requested; nothing in this class reads it back.
     */
    private boolean permissionPending = true;


    private View pictureLayout;
    private ImageView pictureImage;

    /**
     * Last image taken with the camera; scanCameraFile reads it on a background thread to add it
     * to the gallery.
     */
    private File cameraFile;
    private String cameraFileName;
    /**
     * Static, so it is shared by every instance of this activity; it is meant to equal
     * imageItems.size(), is changed next to every list change, and is reset to 0 in onDestroy.
     * buildDraftHistory loops up to it, so it must never exceed the list size.
     */
    private static int imageCount;
    /**
     * Two limits: at most 9 images per album pick or per latest-picture suggestion, and at most 20
     * images in total for the camera and the album.
     */
    private int maxImageCount = 9;
    private int maxPictureCount = 20;

    private NoteBook noteBook;
    private ForwardPopupHelper forwardPopupHelper;
    private PopupWindow forwardPopup;
    private PopupWindow deletePopup;
    private PopupWindow sharePopup;


    private RecordHost voiceFragment;

    private View imageCountView;

    private NoteAttachmentManager noteAttachmentHelper;
    private CameraHelper pictureHelper;
    private LoaderManager loaderManager;

    /**
     * Written by the background thread in pickLatestPicture and read on the UI thread in the
     * posted runnable, in addLatestPicture and in openImagePreview.
     */
    ImageItem latestPicture;
    /**
     * Created on the first publish of a new topic and reused on every retry after a failure, so
     * all attempts send the same uuid; publishCallback clears it after a success.
     */
    private UUID uuid;

    /**
     * The order matters: initManagers must run before loadArguments, because FROM_INFO starts a
     * loader through loaderManager. initOperaPanel runs last because it reads the group that
     * loadArguments sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.new_create_topic_view,null);
        setContentView(rootView);
        initManagers();
        loadArguments();
        initOperaPanel();
    }

    /**
     * 解析参数
     */
    private void loadArguments() {
        // Without the "args" bundle there is no group or topic to work with, so the activity
        // closes at once.
        argsBundle = getIntent().getBundleExtra("args");

        if (argsBundle == null) {
            finish();
            return;
        }

        group = argsBundle.getParcelable("groupInfo");
        topic = argsBundle.getParcelable("topic");
        topicFolder = argsBundle.getParcelable("folder");
        courseGroupClass = argsBundle.getParcelable("courseGroupClassInfo");
        // A passed topic means edit mode; FROM_INFO below forces edit mode even though topic stays
        // null until the body loads.
        isNewTopic = topic == null;
        fromType = argsBundle.getInt("from");
        String topicId = null;
        if (fromType == FROM_GROUP_ID) {
            // The group is rebuilt from its id and bbs id only and written back into the bundle,
            // so later reads of "groupInfo" see the same object.
            String groupId = argsBundle.getString("groupId");
            String groupBBSId = argsBundle.getString("groupBBSId");
            group = new Group();
            group.setId(groupId);
            group.setBbsid(groupBBSId);
            argsBundle.putParcelable("groupInfo", group);
        } else if (fromType == FROM_INFO) {
            isNewTopic = false;
            topicId = argsBundle.getString("topicId");
            uuidString = argsBundle.getString("uuid");
        }

        // Opened here and closed in onDestroy; drafts are read, saved and deleted through it.
        topicDao = TopicDao.getInstance(this);

        // Binds views and, in FROM_INFO mode, starts the body download; from here on group must be
        // non-null, because showLoaderState calls group.getId().
        showLoaderState(topicId, uuidString);
        // In FROM_INFO mode the draft lookup and grid setup are skipped; handleBodyResult runs
        // initImageGrid and updateTitleAndSend once the topic arrives.
        if (!(fromType == FROM_INFO)) {
            // The draft key is the account uid plus the group id and bbs id, the same key used by
            // removeGroupTopicHistory.
            topicHistory = topicDao.getTopicHistory(AccountManager.getInstance().getAccount().getUid(), group.getId(),
                    group.getBbsid());
            initImageGrid();
            refreshSendState();
            updateTitleAndSend();
        }
    }

    /**
     * pictureHelper is released and set to null in onDestroy, so it is only usable between
     * onCreate and onDestroy.
     */
    private void initManagers() {
        loaderManager = getSupportLoaderManager();
        noteAttachmentHelper = new NoteAttachmentManager(this);
        pictureHelper = new CameraHelper();
        pictureHelper.init(this);
    }

    private void initOperaPanel() {
        // The fragment is only configured here; it is attached to the footer container the first
        // time showOperaFragment runs.
        operaFragment = new OperaFragment();
        operaFragment.setInputBarListener(new ChatPanelListener());
        if (group != null) {
            // A group whose deptId is 10000 is flagged as not normal, and the add-member flag
            // comes from the group's auth when present.
            operaFragment.setNormalGroup(!isSpecialGroup(group));
            if (group.getGroupAuth() != null) {
                operaFragment.setCanAddMember(group.getGroupAuth().getAddMem() == 1);
            }
        }
    }

    /**
     * Despite its name, this binds every view and listener of the screen; it must run before the
     * grid or draft code touches titleEdit, contentEdit or imageGridView.
     */
    private void showLoaderState(String topicId, String uuid) {
        titleView = findViewById(R.id.tvTitle);
        titleEdit = findViewById(R.id.etTitle);
        contentEdit = findViewById(R.id.etContent);
        cancelView = findViewById(R.id.tvCanncel);
        sendView = findViewById(R.id.tvSend);
        imageGridView = findViewById(R.id.imgGridView);
        imageGridLayout = findViewById(R.id.rlImgGridView);
        // The listener returns false, so every touch still reaches the EditText normally.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isTitleOverflow()) {
                }
                return false;
            }
        });

        imageGridView.setOnItemClickListener(new TopicGridView.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The grid treats the index just past the last image as the add cell: it opens the
                // camera/album picker. A real image instead opens the gallery with
                // REQUEST_ALBUM_REPLACE, whose result replaces the whole list.
                if (position == imageItems.size()) {
                    hideKeyboard();
                    showPicker();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CreateTopicActivity.this, AlbumGalleryActivity.class);
                    // The preview flags are set on the items before they are serialized into the
                    // intent, so the gallery opens with edit, replace and option controls on.
                    markPreviewConfig();
                    intent.putExtra("selectedBmp", (Serializable) imageItems);
                    intent.putExtra("position", position);
                    CreateTopicActivity.this.startActivityForResult(intent, REQUEST_ALBUM_REPLACE);
                }
            }
        });
        imageGridView.setOnItemLongClickListener(new TopicGridView.ItemLongClickListener() {

            @Override
            public boolean onItemLongClick(View v, int position) {
                // Long press on the add cell is not consumed; on an image it shows the delete
                // popup and returns true so no click follows.
                if (position == imageItems.size()) {
                    return false;
                }
                showImageMenu(v, position);
                return true;
            }
        });

        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        // The mode argument picks the limits in afterTextChanged: 0 for the title (200 characters)
        // and 1 for the body (20000 characters).
        titleWatcher = new ContentWatcher(0);
        contentWatcher = new ContentWatcher(1);
        titleEdit.addTextChangedListener(titleWatcher);
        contentEdit.addTextChangedListener(contentWatcher);
        loadingView = findViewById(R.id.loading_view);
        loadingText = findViewById(R.id.tvLoading);

        //操作按钮
        operaButton = findViewById(R.id.btnOperaPanel);
        operaButton.setOnClickListener(this);

        footerPanel = findViewById(R.id.fl_footer_panel);
        operaPanel = findViewById(R.id.rlOperaPanel);
        pictureLayout = findViewById(R.id.ll_new_picture);
        pictureLayout.setOnClickListener(this);
        pictureImage = findViewById(R.id.img_new_picture);

        toolbarView = findViewById(R.id.rlToolbar);

        // Reload and loading views exist only in FROM_INFO mode; other modes never touch
        // viewLoading or viewReload.
        if (fromType == FROM_INFO) { //先加载话题的正文
            viewLoading = findViewById(R.id.viewLoading);
            viewLoading.setVisibility(View.GONE);
            viewReload = findViewById(R.id.viewReload);
            viewReload.setVisibility(View.GONE);
            // loadTopicBody clears this listener and hides the reload view again, and a failed
            // load installs a new listener that retries with the same id and uuid.
            viewReload.setOnClickListener(new ViewReloadListener(topicId, uuid));
            loadTopicBody(topicId, uuid);
        }
        bottomMainView = findViewById(R.id.fl_main_bottom);
        bottomView = findViewById(R.id.llBottom);

        hideKeyboardButton = findViewById(R.id.btn_hide_key_board);
        hideKeyboardButton.setOnClickListener(this);

        uploadingView = findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);
        cameraIcon = findViewById(R.id.iv_camera);
        cameraIcon.setOnClickListener(this);
        voiceIcon = findViewById(R.id.iv_voice);
        voiceIcon.setOnClickListener(this);
        picSelIcon = findViewById(R.id.iv_pic_sel);
        picSelIcon.setOnClickListener(this);

        remindCheckBox = findViewById(R.id.cbsendMessageToMember);
        // Remind is off by default; toggleRemind flips it and buildUploadParam sends it as 1 or 0.
        remindCheckBox.setChecked(false);

        remindLayout = findViewById(R.id.llShowPushRemind);

        imageCountView = findViewById(R.id.tvImageCount);
        imageCountView.setVisibility(View.GONE);

        contentEdit.requestFocus();

        attachmentLayout = findViewById(R.id.attachmentLayout);
        voiceTagView = findViewById(R.id.tvVoiceTag);

        // The attachment view is tied to the group id for upload and display; this requires group
        // to be set before showLoaderState runs.
        attachmentLayout.setFrom(ChatModes.FROM_GROUP);
        attachmentLayout.setCurrentId(group.getId());
    }

    /**
     * Sets the edit, replace and option flags to 1 on every non-null image, creating a
     * PreviewConfig when one is missing; the items are changed in place, so the flags stay on them
     * after the gallery returns.
     */
    private void markPreviewConfig() {
        if (imageItems != null && !imageItems.isEmpty()) {
            for (ImageItem item : imageItems) {
                if (item != null) {
                    PreviewConfig config = item.getConfig();
                    if (config == null) {
                        config = new PreviewConfig();
                    }
                    config.setEdit(1);
                    config.setReplace(1);
                    config.setShowOpt(1);
                    item.setConfig(config);
                }
            }
        }
    }

    /**
     * The remind row shows only for a new topic in a group whose auth has addMem equal to 1; in
     * every other case, including a missing auth, it is hidden.
     */
    private void updateAuthPanel() {
        if (group == null) {
            return;
        }

        GroupAuth auth = group.getGroupAuth();
        if (auth != null) {
            if (auth.getAddMem() == 1 && isNewTopic) {
                remindLayout.setVisibility(View.VISIBLE);
                remindLayout.setOnClickListener(this);
            } else {
                remindLayout.setVisibility(View.GONE);
            }
        } else {
            remindLayout.setVisibility(View.GONE);
        }

    }

    private void updateTitleAndSend() {
        // A missing "source" falls back to SOURCE_DEFAULT, and only ADD_QK changes the labels.
        if (argsBundle.getInt("source", SOURCE_DEFAULT) == ADD_QK) {
            sendView.setText(R.string.submit);
            titleView.setText(R.string.create_new_topic_qikan);
        }
        updateGroupTitle();
    }

    /**
     * Only note-forward and group-picker modes show the group in the title; in both, the prefix
     * "[小组] " is 5 characters long. For a group named "AB" the text has length 7: characters 0 to
     * 5 get the 13sp size span and 5 to 7 get the color span.
     */
    private void updateGroupTitle() {
        if (fromType == ChatModes.FROM_NOTE_FORWARD || fromType == FROM_GROUP_PICKER) {
            String titleName = "[小组] " + group.getName();
            SpannableString span = new SpannableString(titleName);
            int len = titleName.length();
            // Picker mode colors the name blue with the plain down arrow, and forward mode uses
            // dark gray with the blue down arrow that the forward popup later swaps for an up
            // arrow.
            if (fromType == FROM_GROUP_PICKER) {
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), 5, len, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            } else {
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 5, len, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            }
            span.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(this, 13)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(span);
            titleView.setCompoundDrawablePadding(DisplayUtils.dp2px(this, 5));
            bindTitleClick();
        }
        // Runs in every mode, so a group change through the picker or the forward popup also
        // updates the remind row.
        updateAuthPanel();
    }



    /**
     * 标题绑定点击事件
     */
    private void bindTitleClick() {
        // Picker mode opens the shared GroupPicker. The other mode builds a forward popup on first
        // tap; each choice sets the helper back to null, so the next tap rebuilds it.
        if (fromType == FROM_GROUP_PICKER) {
            //点击时可以进小组群列表选择小组
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGroup();
                }
            });
        } else {
            //选择下拉面板
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow points up while the popup is open; the dismiss listener points it
                    // back down.
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                    hideOperaPanel();
                    hideSoftInput();
                    if (forwardPopupHelper == null) {
                        forwardPopupHelper = new ForwardPopupHelper();
                        forwardPopup = forwardPopupHelper.createPopup(CreateTopicActivity.this);
                        //弹出菜单事件监听回调
                        forwardPopupHelper.setListener(new ForwardPopupHelper.ForwardPopupListener() {
                            @Override
                            public void onSelectNote() {//选择/新建笔记
                                closeForwardPanel();
                                forwardPopup.dismiss();
                                // Clearing the helper forces a fresh popup on the next tap, since
                                // the old one has just been dismissed.
                                forwardPopupHelper = null;
                            }

                            @Override
                            public void onSelectGroup() {//选择小组
                                selectGroup();
                                forwardPopup.dismiss();
                                forwardPopupHelper = null;
                            }

                            @Override
                            public void onSelectHistory(final ForwardHistory forwardHistory) {//转发记录
                                forwardPopup.dismiss();
                                forwardPopupHelper = null;
                                loadingView.setVisibility(View.VISIBLE);
                                NoteForwardUtil.forwardTo(CreateTopicActivity.this, forwardHistory, new NoteForwardUtil.NoteForwardListener() {
                                    @Override
                                    public void onNoteBookSelected(NoteBook noteBook, boolean isNoteLook) {
                                        loadingView.setVisibility(View.GONE);
                                        if (isNoteLook) {
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onGroupSelected(Group group, boolean isPrivate) {
                                        loadingView.setVisibility(View.GONE);
                                        // saveGroupChange must run before this.group is replaced,
                                        // because it compares the new group's id with the current
                                        // one.
                                        saveGroupChange(group);

                                        CreateTopicActivity.this.group = group;
                                        new ConversationOpener().saveGroup(CreateTopicActivity.this, group);
                                        new NoteSyncHelper().saveGroup(CreateTopicActivity.this, group);
                                        updateGroupTitle();
                                    }
                                }, false);
                            }
                        });
                    }
                    forwardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                        }
                    });
                    // On API 24 and above the popup is placed in window coordinates just below the
                    // tapped title; older versions drop it under the toolbar instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        forwardPopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
                            0, location[1] + v.getHeight());
                    } else {
                        forwardPopup.showAsDropDown(toolbarView);
                    }
                    // Registered so the shared PopupTracker can dismiss it later.
                    PopupTracker.getInstance().addPopup(forwardPopup);
                }
            });
        }
    }


    /**
     * 打开笔记
     */
    private void openNoteEditor() {
        // Opens the note list with an empty extras bundle and does not wait for a result.
        Intent intent = new Intent(this, NoteListActivity.class);
        intent.putExtras(new Bundle());
        launchActivity(intent);
    }

    /**
     * 打开小组群列表
     */
    public void openGroupList() {
        Intent intent = new Intent(this, GroupListActivity.class);
        startActivity(intent);
    }

    /**
     * 选择小组
     */
    private void selectGroup() {
        // GroupPicker is a singleton with one listener slot; openGroupListForward puts a different
        // listener in the same slot, and onDestroy clears it.
        GroupPicker.getInstance().setListener(groupSelectListener);
        GroupPicker.open(this, "小组");
    }

    private void closeForwardPanel() {
        // Hands a null target to NoteForwardUtil.forwardToNote when the user picks the note option
        // in the forward popup.
        NoteForwardUtil.forwardToNote(this, null);
    }

    /**
     * 弹出图片删除菜单
     */
    private void showImageMenu(View view, final int position) {
        // Builds a one-button popup that deletes the image at the given position; position is
        // captured when the popup is made, so it refers to the list as it was then.
        View toolbarView = LayoutInflater.from(this).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = toolbarView.findViewById(R.id.llItems);
        final PopupWindow popupWindow = new PopupWindow(toolbarView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        Button button = toolbarView.findViewById(R.id.btn);
        button.setText("删除");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                imageItems.remove(position);
                imageCount--;
                imageGridView.notifyDataChanged();
                refreshSendState();
            }
        });
        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, which the
        // offsets below need.
        toolbarView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int popupWidth = toolbarView.getMeasuredWidth();
        int popupHeight = toolbarView.getMeasuredHeight();
        // x centers the popup over a wider image, else 0. showAsDropDown anchors below the view's
        // bottom, so y moves it up by its own height plus the view's: for a 100px image and a 40px
        // popup, y = -140 puts it 40px above the image.
        int x = (view.getWidth() > popupWidth) ? (view.getWidth() - popupWidth) / 2 : 0;
        int y = -popupHeight - view.getHeight();
        popupWindow.showAsDropDown(view, x, y);
        PopupTracker.getInstance().addPopup(popupWindow);
    }

    /**
     * Estimates the title width as 17px per character plus 32px of padding; on a 1080px screen a
     * 62-character title gives 62*17+32 = 1086, so it counts as overflowing.
     */
    private boolean isTitleOverflow() {
        int screenW = DisplayUtils.getScreenWidth(this);
        int titleLength = titleEdit.getText().toString().length();

        return titleLength * 17 + 32 >= screenW;
    }

    /**
     * 初始化图片gridView
     */
    private void initImageGrid() {
        // Each call starts a new empty list, so this must run before either fill method adds
        // images; for FROM_INFO it runs only after the body has loaded.
        imageItems = new ArrayList<ImageItem>();
        ImageGridAdapter adapter = new ImageGridAdapter(this);
        imageGridView.setAdpter(adapter);
        if (isNewTopic) {
            titleView.setText(getString(R.string.topiclist_createTopic));
            fillFromHistory();
        } else {
            titleView.setText("编辑话题");
            fillFromTopic();
        }

    }

    /**
     * 从草稿中填数据
     */
    private void fillFromHistory() {
        // Restores a saved draft; with no draft for this uid and group it returns and the form
        // stays empty.
        String groupId = group != null ? group.getId() : null;
        if (topicHistory == null) {
            return;
        }
        String title = (topicHistory != null) ? topicHistory.getTitle() : "";
        String content = (topicHistory != null) ? topicHistory.getContent() : "";
        String selectImg = (topicHistory != null) ? topicHistory.getSelectImg() : "";
        int length = 0;
        if (title.length() > length) {
            titleEdit.setText(title);
            // The cursor is placed at the end of the restored text.
            titleEdit.setSelection(
                StringUtils3.isEmpty(titleEdit.getText().toString()) ? 0 : titleEdit.getText().toString().length());
        }
        if (content.length() > length) {
            contentEdit.setText(content);
            contentEdit.setSelection(
                StringUtils3.isEmpty(contentEdit.getText().toString()) ? 0 : contentEdit.getText().toString().length
                    ());
        }
        if (selectImg.length() > length) {
            int real = length;
            // Image paths are stored joined by ";". Only files still on disk are kept and counted:
            // a draft "a.jpg;b.jpg" where b.jpg was deleted gives one item and imageCount 1.
            String[] s = selectImg.split(";");
            for (int i = 0, lenght = s.length; i < lenght; i++) {
                ImageItem item = new ImageItem();
                item.setImagePath(s[i]);
                if (new File(s[i]).exists()) {
                    imageItems.add(item);
                    real++;
                }
            }
            imageCount = real;
            imageGridView.notifyDataChanged();
        }
        String attachments = topicHistory.getAttachments();
        if (!StringUtils3.isBlank(attachments)) {
            Gson gson = JsonHelper.getGson();
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            // The JSON is read with Gson into an ArrayList<Attachment>; addAttachments then drops
            // any entry already selected and removes it from this list too.
            this.attachments = gson.fromJson(attachments, type);
            addAttachments(this.attachments);

        }
    }

    /**
     * 从模型中填充数据
     */
    private void fillFromTopic() {
        // Fills the form from a topic whose body is already present; getTopicBody() must not be
        // null here.
        String title = topic.getTitle();
        String content = topic.getTopicBody().getText_content();
        if (!StringUtils3.isEmpty(title)) {
            titleEdit.setText(title);
            titleEdit.setSelection(
                StringUtils3.isEmpty(titleEdit.getText().toString()) ? 0 : titleEdit.getText().toString().length());
        }
        if (!StringUtils3.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(
                StringUtils3.isEmpty(contentEdit.getText().toString()) ? 0 : contentEdit.getText().toString().length
                    ());
        }
        List<TopicImage> imgs = topic.getTopicBody().getImg_data();
        if (imgs != null && !imgs.isEmpty()) {
            for (int i = 0, length = imgs.size(); i < length; i++) {
                ImageItem imageItem = new ImageItem();
                TopicImage pair = imgs.get(i);

                // Server images keep their full URL in imgUrl and their small-image path in
                // imagePath, and the fromServer flag tells buildUploadParam to send them back as
                // URLs instead of uploading them again.
                imageItem.setImgUrl(pair.getImgUrl());
                imageItem.setImagePath(pair.getLitimg());

                imageItem.setFromServer(true);
                imageItems.add(imageItem);

            }
            imageCount = imgs.size();
            imageGridView.notifyDataChanged();
        }
        List<Attachment> listAtts = topic.getTopicBody().getAttachment();
        if (listAtts != null && !listAtts.isEmpty()) {
            addAttachments(listAtts);
        }
    }

    /**
     * 刷新发送按钮状态
     */
    private void refreshSendState() {
        // The grid is shown only when imageCount is above zero.
        if (imageCount == 0) {
            imageGridView.setVisibility(View.GONE);
        } else {
            imageGridView.setVisibility(View.VISIBLE);
        }
        // Sending is enabled when the trimmed title or body is non-empty, or when there is at
        // least one image or attachment; otherwise the button is grayed and not clickable.
        if (titleEdit.getText().toString().trim().length() > 0 ||
            contentEdit.getText().toString().trim().length() > 0 || imageCount > 0 || selectedAttachments.size() > 0) {
            sendView.setTextColor(getResources().getColor(R.color.blue_0099ff));
            sendView.setClickable(true);

            int allSize = (imageCount);

        } else {
            sendView.setTextColor(getResources().getColor(R.color.gray_999999));
            sendView.setClickable(false);
        }
    }

    /**
     * 发布话题
     */
    private void publishTopic() {
        // The network check comes first, so nothing is built or shown when offline.
        if (!Http.isNetworkAvailable(this)) { //无网操作
            ToastUtil.showNoNetworkToast(CreateTopicActivity.this);
            return;
        }
        // A new task is made on every call; the callback is shared with the edit path.
        this.publishTask = new TopicPublishTask(this);
        this.publishTask.setListener(publishCallback);
        final TopicUploadParam param = buildUploadParam();
        // null means the group is missing, the user is a guest (the screen then closes), or an
        // unchanged edit; in all three cases nothing else happens here.
        if (param == null) {
            return;
        }

        sendView.setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.add_topic_tip);

        List<ImageItem> files = param.getFiles();
        if (files.size() > 0) {
            // Local images are uploaded first; the publish task runs only from the upload
            // callback, with the returned URL string as filesUrl.
            ImageUploader.getInstance(this).upload(files, new ImageUploader.UploadCallback() {
                @Override
                public void onUploaded(String fileUrl) {
                    param.setFilesUrl(fileUrl);
                    publishTask.execute(param);
                }
            });
        } else {
            this.publishTask.execute(param);
        }
    }

    /**
     * 发布编辑过的话题
     */
    private void publishEditedTopic() {
        // Same flow as publishTopic, but through TopicEditTask, and the uploaded URLs are added
        // after the server image URLs that buildUploadParam has already placed in filesUrl.
        if (!Http.isNetworkAvailable(this)) { //无网操作
            ToastUtil.showNoNetworkToast(CreateTopicActivity.this);
            return;
        }
        this.publishTaskEdit = new TopicEditTask(this);
        this.publishTaskEdit.setListener(publishCallback);
        final TopicUploadParam param = buildUploadParam();
        if (param == null) {
            return;
        }
        sendView.setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.add_topic_tip);

        List<ImageItem> files = param.getFiles();
        if (files.size() > 0) {
            ImageUploader.getInstance(this).upload(files, new ImageUploader.UploadCallback() {
                @Override
                public void onUploaded(String fileUrl) {
                    StringBuilder sb = new StringBuilder();
                    String urls = param.getFilesUrl();
                    // With no existing URLs the new string is used alone; otherwise the two are
                    // joined with ";".
                    if (StringUtils3.isEmpty(urls)) {
                        sb.append(fileUrl);
                    } else {
                        sb.append(urls + ";" + fileUrl);
                    }
                    param.setFilesUrl(String.valueOf(sb));
                    publishTaskEdit.execute(param);
                }
            });
        } else {
            this.publishTaskEdit.execute(param);
        }
    }

    /**
     * Kept so discardAndFinish can cancel whichever task is running.
     */
    private TopicPublishTask publishTask;
    private TopicEditTask publishTaskEdit;

    private Group group;
    private int fromType;
    /**
     * Null in FROM_INFO mode until handleBodyResult builds it from the downloaded body.
     */
    private Topic topic = null;
    private boolean isNewTopic = true;
    private TopicDao topicDao;
    private TopicHistory topicHistory;
    private List<ImageItem> imageItems;
    /**
     * Holds the attachments read from a draft; the list actually sent is selectedAttachments.
     */
    private List<Attachment> attachments = new ArrayList<>();

    /**
     * Kept after loadArguments, because updateTitleAndSend reads "source" and buildUploadParam
     * reads "maxW" from it later.
     */
    private Bundle argsBundle;
    private String uuidString = null;
    private CourseGroupClassItem courseGroupClass;
    private TopicFolder topicFolder;// 目录


    private void setPublishing(boolean publishing) {
        this.publishing = publishing;
    }

    /**
     * 组装上传参数，编辑模式下内容没有变化时返回null
     */
    private TopicUploadParam buildUploadParam() {
        // The checks run in a fixed order: missing group ids, then guest account, then the
        // unchanged-edit check. Each returns null, which the publish methods treat as a stop.
        String groupId;
        String groupBBSId;
        if (group != null) {
            groupId = group.getId();
            groupBBSId = group.getBbsid();
            // A group with an empty id and a blank bbs id cannot be posted to; a null group
            // instead goes on with empty ids.
            if (StringUtils3.isEmpty(groupId) && StringUtils3.isBlank(groupBBSId)) {
                ToastUtil.showToast(this, "未选择小组");
                return null;
            }
        } else {
            groupId = "";
            groupBBSId = "";
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            finish();
            return null;
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        // In edit mode, if title, body, images and attachments all match the loaded topic, nothing
        // is sent and onBackPressed handles the exit.
        if (!isNewTopic) {
            //判断图片列表是否有改变
            boolean imageChanged = false;
            // Any image not from the server counts as a change; otherwise the image count is
            // compared, so deleting a server image is caught too.
            for (int i = 0; i < imageItems.size(); i++) {
                if (!imageItems.get(i).isFromServer()) {
                    imageChanged = true;
                    break;
                }
            }
            if (!imageChanged && topic.getTopicBody().getImg_data() != null) {
                imageChanged = imageItems.size() != topic.getTopicBody().getImg_data().size();
            }
            //判断附件列表是否改变
            List<Attachment> oldAttachments = topic.getTopicBody().getAttachment();
            boolean attachmentChanged = false;
            if (oldAttachments != null) {
                // Attachments are compared as sets both ways and then by size, so [A,B] against
                // [A,B,B] passes containsAll but still counts as changed.
                attachmentChanged = !(oldAttachments.containsAll(selectedAttachments)
                    && selectedAttachments.containsAll(oldAttachments));
                if (!attachmentChanged) {
                    attachmentChanged = selectedAttachments.size() != topic.getTopicBody().getAttachment().size();
                }
            }
            String oldTitle = topic.getTitle();
            String oldContent = topic.getTopicBody().getText_content();
            // A null old title or body counts as "", so an empty field matches a missing value.
            String oldContentText = oldContent == null ? "" : oldContent;
            if ((oldTitle == null ? "" : oldTitle).equals(title) && oldContentText.equals(content)
                && !imageChanged && !attachmentChanged) {
                onBackPressed();
                return null;
            }
        }
        TopicUploadParam param = new TopicUploadParam();
        param.setCircleId(groupId);
        param.setGroupBBSId(groupBBSId);
        param.setPuid(puid);
        param.setUid(uid);
        if (!isNewTopic) {
            // String concatenation turns a null into the text "null", so the uuid from the
            // arguments is sent that way when it is absent.
            param.setTopicId("" + topic.getId());
            param.setMaxW(argsBundle.getInt("maxW"));
            if (fromType == FROM_INFO) {
                param.setUuid("" + uuidString);
            } else if (topic != null) {
                param.setUuid("" + topic.getUuid());
            }
        } else {
            // The uuid is created once and kept through failed attempts, so a retried publish
            // reuses it.
            if (uuid == null) {
                uuid = UUID.randomUUID();
            }
            param.setUuid(uuid.toString());
        }
        if (courseGroupClass != null) {
            param.setTags(TopicTagHelper.buildTags(courseGroupClass, 0));
        }
        param.setTitle(title);
        param.setContent(content);
        int size = imageItems.size();
        List<ImageItem> localImages = new ArrayList<>();
        String serverUrls = "";
        // Server images become a ";"-terminated URL list: two server images u1 and u2 give
        // "u1;u2;". Local images go into files for upload.
        for (int i = 0; i < size; i++) {
            ImageItem item = imageItems.get(i);
            if (item.isFromServer()) {
                serverUrls = serverUrls + item.getImgUrl() + ";";
            } else {
                localImages.add(imageItems.get(i));
            }
        }
        // With no server images the list becomes ";", so in edit mode filesUrl is set on every
        // call.
        if (serverUrls.length() == 0) {
            serverUrls = ";";
        }
        param.setFiles(localImages);
        if (!isNewTopic && (serverUrls.length() != 0 || localImages.size() != 0)) {
            param.setFilesUrl(serverUrls);
        }
        if (topicFolder != null) {
            param.setFolderId("" + topicFolder.getId());
        }
        if (selectedAttachments != null) {
            // Works on the live selectedAttachments list: null entries are removed from it for
            // good.
            Iterator<Attachment> it = selectedAttachments.iterator();
            while (it.hasNext()) {
                Attachment attachment = it.next();
                if (attachment == null) {
                    it.remove();
                    continue;
                }
                //已上传的音视频不再带本地路径
                if (attachment.getAttachmentType() == 29) {
                    // Entries carrying an AttVideo or AttVoice that already have an object id lose
                    // their local path, so the JSON sent refers only to the uploaded copy; the
                    // objects are changed in place.
                    AttVideo video = attachment.getAtt_video();
                    if (video != null && (!StringUtils3.isEmpty(video.getObjectId())
                        || !StringUtils3.isEmpty(video.getObjectId2()))) {
                        video.setFile_path(null);
                    }
                }
                if (attachment.getAttachmentType() == 26) {
                    AttVoice voice = attachment.getAtt_voice();
                    if (voice != null && (!StringUtils3.isEmpty(voice.getObjectId())
                        || !StringUtils3.isEmpty(voice.getObjectId2()))) {
                        voice.setLocal_Path(null);
                    }
                }
            }
            if (!selectedAttachments.isEmpty()) {
                param.setAttachment(JsonHelper.getGson().toJson(selectedAttachments));
            }
        }
        // The remind flag is sent as 1 or 0 from the checkbox.
        if (remindCheckBox.isChecked()) {
            param.setRemind(1);
        } else {
            param.setRemind(0);
        }
        return param;
    }


    /**
     * Shows the images of the outer imageItems list; getCount reads that live list, so every
     * change must be followed by notifyDataChanged on the grid.
     */
    public class ImageGridAdapter implements TopicGridView.GridAdapter {

        private Context context;
        private LayoutInflater inflater;

        public ImageGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CreateTopicActivity.this.imageItems.size();
        }

        @Override
        public View getView(View convertView, int position) {
            // View holder reuse: a recycled view keeps its holder in the view tag.
            ImageGridHolder holder;
            if (convertView == null) {
                holder = new ImageGridHolder();
                convertView = inflater.inflate(R.layout.item_topic_select_img_grid, null);
                holder.image = convertView.findViewById(R.id.item_grid_image);
                holder.deleteView = convertView.findViewById(R.id.ivDelete);
                convertView.setTag(holder);
            } else {
                holder = (ImageGridHolder) convertView.getTag();
            }

            // The delete listener is set again on every bind, so a recycled view deletes the
            // position it now shows.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //删除这一项
                    ImageGridAdapter.this.removeItem(position);
                }
            });
            ImageItem imgItem = imageItems.get(position);
            String imgUrl = null;
            if (imgItem.isFromServer()) {
                imgUrl = CachePathUtil.getImageCachePath(imgItem.getImagePath());

                if (!StringUtils3.isEmpty(imgUrl)) {
                    File imgFile = new File(imgUrl);
                    if (!imgFile.exists()) {
                        imgUrl = imgItem.getImagePath();
                    } else {
                        imgUrl = "file://" + imgUrl;
                    }
                }
            } else {


                String path = imgItem.getThumbnailPath();
                if (StringUtils3.isEmpty(path)) {
                    path = imgItem.getImagePath();
                } else {
                    File imgFile = new File(path);
                    if (!imgFile.exists()) {
                        path = imgItem.getImagePath();
                    }
                }
                imgUrl = "file://" + path;
            }
            Glide.with(context).load(imgUrl).into(holder.image);

            holder.image.setBackgroundResource(R.drawable.ic_topic_image_border);
            return convertView;
        }

        /**
         * Unlike the long-press delete popup, this path also saves the draft.
         */
        private void removeItem(int position) {
            imageItems.remove(position);
            imageCount--;
            imageGridView.notifyDataChanged();
            refreshSendState();
            saveDraft();
        }


        public class ImageGridHolder {
            public ImageView image;
            public View deleteView;
        }
    }


    /**
     * Builds the form body sent to web pages: {"general":0} gives the string data={"general":0};
     * if JSON building fails it returns "".
     */
    protected String buildPostData() {
        JSONObject json = new JSONObject();
        try {
            json.put("general", 0);
            return "data=" + json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Created while the activity is being built on the main thread, so the runnables posted to it
     * run on the UI thread.
     */
    private Handler uiHandler = new Handler();

    /**
     * Uses the first group picked; the list must hold at least one group. The change is saved
     * before the field is replaced, then the panel's add-member flag, both saved-group stores and
     * the title are updated.
     */
    private GroupPicker.GroupListListener groupSelectListener = new GroupPicker.GroupListListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            saveGroupChange(groups.get(0));

            group = groups.get(0);
            if (group != null && group.getGroupAuth() != null) {
                operaFragment.setCanAddMember(group.getGroupAuth().getAddMem() == 1);
            }

            new NoteSyncHelper().saveGroup(CreateTopicActivity.this, group);
            new ConversationOpener().saveGroup(CreateTopicActivity.this, group);
            updateGroupTitle();
        }
    };

    /**
     * Copies the picked groups, then clears the list handed over by the picker, and adds each
     * group as an attachment.
     */
    private GroupPicker.GroupListListener groupForwardListener = new GroupPicker.GroupListListener() {
        @Override
        public void onGroupsSelected(List<Group> group) {
            ArrayList<Group> list = new ArrayList<>();
            list.addAll(group);
            group.clear();
            List<Attachment> groups = toGroupAttachments(list);
            addAttachments(groups);

        }
    };

    private AsyncTaskCallback publishCallback = new AsyncTaskCallback() {
        @Override
        public void onPreExecute() {
            // Set before the task works, so cancel and discard in the meantime stop the task
            // instead of closing the screen.
            setPublishing(true);
        }

        @Override
        public void onUpdateProgress(Object progress) {

        }

        @Override
        public void onPostExecute(Object result) {
            loadingView.setVisibility(View.GONE);
            TData data = (TData) result;
            // A result of 1 is success. A new topic may then be shared to chat, while an edit
            // updates the local topic and returns it to the caller in "topic".
            if (data.getResult() == 1) {
                ToastUtil.showToast(CreateTopicActivity.this, data.getMsg());
                Intent data1 = new Intent();
                if (data.getData() != null) {
                    data1.putExtra("TopicId", ((TopicEditResult) data.getData()).getTopicId());
                    if(isNewTopic){
                        shareTopicToChat((TopicEditResult) data.getData());
                    }else{
                        updateTopicFromResult((TData<TopicEditResult>)data);
                        data1.putExtra("topic", topic);
                    }
                    // Cleared so a later new topic gets a fresh uuid.
                    uuid = null;
                    // A small topic with the new id and the current text is passed to
                    // RedPaperHelper with the images and attachments.
                    Topic topic = new Topic();
                    topic.setId(((TopicEditResult) data.getData()).getTopicId());
                    topic.setTitle(titleEdit.getText().toString());
                    topic.setContent(contentEdit.getText().toString());
                    RedPaperHelper.onTopicPublished(group, topic, imageItems, selectedAttachments);

                }
                data1.putExtra("group", group);

                // Success deletes the draft, returns RESULT_OK with the topic id and group, saves
                // the group in both stores and finishes; in forward mode a NoteRefreshEvent is
                // posted as well.
                removeGroupTopicHistory();
                setResult(RESULT_OK, data1);
                new ConversationOpener().saveGroup(CreateTopicActivity.this, group);
                new NoteSyncHelper().saveGroup(CreateTopicActivity.this, group);
                if (fromType == ChatModes.FROM_NOTE_FORWARD) {
                    EventBus.getDefault().post(new NoteRefreshEvent());
                }
                finish();
                GroupManager.getInstance(CreateTopicActivity.this).refreshTopics();
            } else {
                // On failure the response body is checked for a group to remember, the error is
                // shown and the send button is made clickable again.
                handleJsonResult(data.getJson());

                ToastUtil.showToast(CreateTopicActivity.this, data.getErrorMsg());
                sendView.setClickable(true);
            }
            // Runs on both paths, so publishing is false again once the task is done.
            setPublishing(false);
        }
    };

    /**
     * 分享话题到群
     */
    public void shareTopicToChat(TopicEditResult result){
        // Shares only when a group is set, remind is checked and a result came back; groups with
        // deptId 10000 share by bbs id, others only when they have a group chat id.
        if(group!=null&&remindCheckBox.isChecked()&&result!=null){
            Topic topic =  toTopic(result);
            if(isSpecialGroup(group)){
                ChatShareHelper.shareTopic(this, topic, group.getBbsid());
            }else if(!StringUtils3.isEmpty(group.getGroupChatId())){
                ChatShareHelper.shareTopic(this, group,
                        topic);
            }

        }
    }

    /**
     * Builds a topic from the server result plus the current form text and attachments; if the uid
     * is not a number, the caught exception also skips setting the creator name, since both calls
     * sit in the same try.
     */
    public Topic toTopic(TopicEditResult result){
        Topic topic = new Topic();
        topic.setId(result.getTopicId());
        topic.setShareUrl(result.getShareUrl());
        topic.setContent_imgs(result.getImg_data());
        topic.setCreate_time(result.getCreate_time());
        topic.setCreaterFacility(result.getCreaterFacility());
        topic.setPhoto(result.getPhoto());
        topic.setTitle(titleEdit.getText().toString());
        topic.setContent(contentEdit.getText().toString());
        topic.setAttachment(selectedAttachments);
        try {
            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            topic.setCreaterName(AccountManager.getInstance().getAccount().getName());
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        topic.setGroup(group);

        return topic;
    }


    /**
     * Decides the share path in shareTopicToChat and the normal-group flag on the operation panel;
     * group must be non-null.
     */
    public boolean isSpecialGroup(Group group){
        return group.getDeptId() == 10000;
    }

    /**
     * 处理发布失败时返回的json
     * @param json
     */
    private void handleJsonResult(String json) {
        // When the failure data has errorCode -1 and a non-empty circleId, a ForwardHistory with
        // target type 1 for the current user is saved in both stores. Any error while parsing is
        // caught and only printed.
        try {
            if (json != null && !StringUtils3.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    int errorCode = data.optInt("errorCode");
                    if (errorCode == -1) {
                        String circleId = data.optString("circleId");
                        if (!StringUtils3.isEmpty(circleId)) {
                            ForwardHistory history = new ForwardHistory();
                            history.setId(circleId);
                            history.setTargetType(1);
                            history.setUserId(AccountManager.getInstance().getAccount().getUid());
                            new ConversationOpener().saveHistory(getApplicationContext(), AccountManager.getInstance().getAccount(), history);
                            new NoteSyncHelper().saveHistory(getApplicationContext(), AccountManager.getInstance().getAccount(), history);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据话题编辑后的结果，更新本地的话题模型
     */
    private void updateTopicFromResult(TData<TopicEditResult> data) {
        // Copies the current form text, the server's updateText and image data, and the selected
        // attachments into both the topic and its body, so the caller gets the edited state back.
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();

        topic.setTitle(title);
        topic.setContent(content);

        topic.getTopicBody().setTitle(title);
        topic.getTopicBody().setText_content(content);
        topic.getTopicBody().setUpdateText(data.getData().getUpdateText());

        topic.getTopicBody().setImg_data(data.getData().getImg_data());
        topic.getTopicBody().setAttachment(selectedAttachments);

        topic.setAttachment(selectedAttachments);
        topic.setContent_imgs(data.getData().getImg_data());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Dispatches every button of the screen by comparing the view or its id.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            // Cancel is ignored while a publish is running.
            if (publishing) {
                return;
            }
            onBackPressed();
        } else if (v == sendView) {
            // Sending is blocked, with a toast, while the recorder is in state 1 or 4, while any
            // video or voice upload is not idle, or while a voice or video attachment has no
            // object id.
            final RecordManager recordManager = RecordManager.getInstance();
            if (recordManager != null) {
                if (recordManager.getState() == 1) {
                    ToastUtil.showToast(CreateTopicActivity.this, "正在录音，请上传后发表");
                    return;
                } else if (recordManager.getState() == 4) {
                    ToastUtil.showToast(CreateTopicActivity.this, "录音未上传，请上传后发表");
                    return;
                }
            }

            int videoStatus = VideoUploadManager.getInstance(CreateTopicActivity.this).getUploadState();
            if (videoStatus != 0) {
                ToastUtil.showToast(this, "有未上传完成的视频，请稍后…");
            } else {
                int voiceStatus = VoiceUploadManager.getInstance(CreateTopicActivity.this).getUploadState();
                if (voiceStatus != 0) {
                    ToastUtil.showToast(this, "有未上传完成的录音，请稍后…");
                } else {
                    if (hasFailedMedia()) {
                        ToastUtil.showToast(CreateTopicActivity.this, "有失败的音频或者视频文件,请检查重试...");
                    } else {
                        if (!hasMediaAttachment()) {
                            submitTopic();
                        } else {
                            submitTopic();
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.llImgChooseTip) {
            hideKeyboard();
            showPicker();
        } else if (v.getId() == R.id.btnOperaPanel) {
            // Both branches open or close the panel the same way; only when no recording is active
            // does opening also look for a recent photo to suggest.
            if (voiceRecording) {
                if (panelState == PANEL_CLOSED) {
                    showOperaFragment();
                } else if (panelState == PANEL_OPEN) {
                    hideOperaPanel();
                    onKeyboardHidden();
                    pictureLayout.setVisibility(View.GONE);
                }
            } else {
                if (panelState == PANEL_CLOSED) {
                    showOperaFragment();
                    pickLatestPicture();
                } else if (panelState == PANEL_OPEN) {
                    hideOperaPanel();
                    onKeyboardHidden();
                    pictureLayout.setVisibility(View.GONE);
                }
            }
        } else if (v == pictureLayout) {
            // The latest-picture shortcut uses the 9 limit and hides itself when the grid is full.
            if (imageCount >= maxImageCount) {
                String maximage = String.format(getString(R.string.choose_pic_max_count), maxImageCount);
                ToastUtil.showToast(this, maximage);
                pictureLayout.setVisibility(View.GONE);
            } else {
                addLatestPicture();
            }
        } else if (v == hideKeyboardButton) {
            hideKeyboard();
        } else if (v == voiceIcon) {
            toggleVoicePanel();
        } else if (v == cameraIcon) {
            // A stored UPLOADTASKSTATE flag blocks the camera; otherwise the 20-image limit is
            // checked before the camera opens.
            if ((Boolean) PreferenceUtil.get(this, "UPLOADTASKSTATE", Boolean.valueOf(false))) {
                ToastUtil.showToast(this, "视频上传中,请稍后...");
            } else {
                if (imageCount >= maxPictureCount) {
                    String maximage = String.format(getString(R.string.choose_pic_max_count), maxPictureCount);
                    ToastUtil.showToast(this, maximage);
                    return;
                }

                openCamera();
            }
        } else if (v == picSelIcon) {
            openAlbum();
        } else if (v == remindLayout) {
            toggleRemind();
        }
    }

    /**
     * 是否有上传失败（没有objectId）的音视频附件
     */
    private boolean hasFailedMedia() {
        // A voice or video attachment counts as failed when both of its object ids are empty;
        // entries with no voice or video object are skipped.
        for (Attachment attachment : selectedAttachments) {
            if (attachment.getAttachmentType() == 26) {
                if (attachment.getAtt_voice() != null) {
                    if (StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2()) && StringUtils3.isEmpty
                        (attachment.getAtt_voice().getObjectId())) {
                        return true;
                    }
                }
            } else if (attachment.getAttachmentType() == 29) {
                if (attachment.getAtt_video() != null) {
                    if (StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2()) && StringUtils3.isEmpty
                        (attachment.getAtt_video().getObjectId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reports whether any attachment is a type 29 or type 26 entry, the types that
     * buildUploadParam and hasFailedMedia treat as video and voice.
     */
    private boolean hasMediaAttachment() {
        if (selectedAttachments != null && !selectedAttachments.isEmpty()) {
            for (Attachment attachment : selectedAttachments) {
                if (attachment.getAttachmentType() == 29 ||
                    attachment.getAttachmentType() == 26) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Hides the voice fragment if present, adds the operation fragment on first use, shows it and
     * opens the panel. State-loss commits avoid an exception if this runs after the state is
     * saved.
     */
    private void showOperaFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        if (getSupportFragmentManager().findFragmentByTag(TAG_OPERATION) == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_footer_panel, operaFragment, TAG_OPERATION).commitAllowingStateLoss();
        }
        getSupportFragmentManager().beginTransaction().show(operaFragment).commitAllowingStateLoss();
        showVoicePanel();
    }

    /**
     * The first time remind is switched on, a dialog explains it until the user confirms it, which
     * stores 1 under createTopicRemind; the checkbox flips in either case.
     */
    private void toggleRemind() {
        if (!remindCheckBox.isChecked() && PreferenceUtil.get(this, "createTopicRemind", 0) == 0) {
            showRemindDialog();
        }
        remindCheckBox.setChecked(!remindCheckBox.isChecked());
    }


    /**
     * Receives taps from the operation panel and maps each tab, identified by its string resource
     * id, to the matching picker or web page.
     */
    class ChatPanelListener implements InputBarListener {
        @Override
        public void onInputClick() {

        }

        @Override
        public boolean onSendText(CharSequence s) {
            return false;
        }

        @Override
        public void onItemClick(final int tabId) {
            // Taps are ignored unless the fragment is attached, and any latest-picture suggestion
            // is hidden first.
            if (operaFragment == null || !operaFragment.isAdded()) {
                return;
            }
            if (pictureLayout.getVisibility() == View.VISIBLE) {
                pictureLayout.setVisibility(View.GONE);
            }

            if (tabId == R.string.attach_video) {
                VideoLauncher.openVideoRecorder(CreateTopicActivity.this);
            } else if (tabId == R.string.attach_take_pic) {
                // Taking a photo here uses the same 20-image limit as the camera icon.
                if (imageCount >= maxPictureCount) {
                    String maximage = String.format(getString(R.string.choose_pic_max_count), maxPictureCount);
                    ToastUtil.showToast(CreateTopicActivity.this, maximage);
                    return;
                }
                openCamera();
            } else if (tabId == R.string.attach_picture) {
                openAlbum();
            } else if (tabId == R.string.attach_note) {
                openNoteSelector();
            } else if (tabId == R.string.attach_my) {//资源
                openResourceSelector();
            } else if (tabId == R.string.attach_qa) {//提问
                openQa();
            } else if (tabId == R.string.attach_live) {//直播
                openLoginThenLive();
            } else if (tabId == R.string.attach_sign_in) {//签到
                openSignIn();
            } else if (tabId == R.string.attach_red_packet) {//红包
                openRedPaper();
            } else if (tabId == R.string.attach_grouplist) {//转发群列表
                openGroupListForward();
            } else if (tabId == R.string.attach_wechat) {//转发群聊列表
                openWechatGroups();
            } else if (tabId == R.string.attach_yun_pan) {//打开云盘
                openCloudDisk();
            } else if (tabId == R.string.attach_voice) {//录音
                startVoiceRecord();
            } else if (tabId == R.string.attach_examination) { //考试
                openExamination();
            } else if (tabId == R.string.attach_local_file) { //本地文件
                showLocalFileMenu();
            } else if (tabId == R.string.attach_linker) { //链接
                openLinker();
            } else if (tabId == R.string.attach_location) {//地图
                openLocation();
            }
        }

        @Override
        public void onEmojiSelected(SmileUtils.EmojiItem item) {
        }

        @Override
        public void onExpressionClick(ExpressionInfo expressionInfo) {

        }

    }

    /**
     * 请求录音权限
     */
    private void requestRecordPermission() {
        // Requests the overlay permission with a recording rationale; on grant the voice panel is
        // toggled again.
        permissionPending = false;
        PermissionHelper.requestPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW,
                getString(R.string.permission_system_alert_window_rationale_record),
                REQUEST_RECORD_PERMISSION,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onDenied(String permission) {
                    }

                    @Override
                    public void onGranted(String permission) {
                        toggleVoicePanel();
                    }
                });
    }

    /**
     * Previews only the suggested latest picture; the picked images come back through
     * REQUEST_ALBUM_PREVIEW.
     */
    private void openImagePreview() {
        Intent intent = new Intent(this, AlbumPreviewActivity.class);
        intent.putExtra("canChooseOriginalImg", 1);
        List<ImageItem> previewImgList = new ArrayList<>();
        previewImgList.add(latestPicture);
        intent.putExtra("showImgList", (ArrayList<ImageItem>) previewImgList);
        startActivityForResult(intent, REQUEST_ALBUM_PREVIEW);
    }

    private void submitTopic() {
        // Two guards against double sends: the publishing flag and the shared fast-click check.
        if(publishing){
            return;
        }
        if (!CommonUtils.isFastClick()) {
            hideKeyboard();
            if (isNewTopic) {
                publishTopic();
            } else {
                publishEditedTopic();
            }
            // Any open latest-picture suggestion is closed once sending starts.
            if (pictureLayout.getVisibility() == View.VISIBLE) {
                pictureLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * While the keyboard is up, the bottom bar with the hide-keyboard button shows; 30 ms later
     * the operation panel is closed and the suggestion hidden.
     */
    @Override
    protected void onKeyboardShown() { //软键盘弹出事件
        bottomMainView.setVisibility(View.GONE);
        hideKeyboardButton.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operaPanel.setVisibility(View.VISIBLE);
                hideOperaPanel();
                if (pictureLayout.getVisibility() == View.VISIBLE) {
                    pictureLayout.setVisibility(View.GONE);
                }
            }
        }, 30L);
    }

    /**
     * 30 ms later, an open panel keeps the bottom bar, while a closed panel hides its container.
     */
    @Override
    protected void onKeyboardHidden() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (panelState == PANEL_OPEN) {
                    bottomMainView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    operaPanel.setVisibility(View.GONE);
                    bottomMainView.setVisibility(View.GONE);
                }
            }
        }, 30L);
    }

    /**
     * The preference is set only when the user confirms, so the dialog shows again if it is closed
     * another way.
     */
    public void showRemindDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("成员将收到红点提醒，且此话题默认置顶");
        dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                PreferenceUtil.put(CreateTopicActivity.this, "createTopicRemind", 1);
                paramDialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * The message depends on voiceUnfinished; confirming runs onVoiceReset, which drops the
     * recorder and closes the panel.
     */
    public void showDiscardVoiceDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        if (voiceUnfinished) {
            dialog.setMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.setMessage(R.string.recode_not_finish_message);
        }

        dialog.setNegativeButton(R.string.cancel, null)

            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onVoiceReset();
                }
            });
        dialog.show();
    }

    /**
     * Confirming drops the recording and, when submit is true, sends the topic right after.
     */
    public void showUnfinishedVoiceDialog(final boolean submit) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("录音未完成，确定要发表吗？");
        dialog.setNegativeButton(R.string.cancel, null)

            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onVoiceReset();
                    if (submit) {
                        submitTopic();
                    }
                }
            });
        dialog.show();
    }


    /**
     * Adds the suggested picture unless an image with the same path is already in the list; the
     * shown time is stored either way, so the same photo is not suggested again.
     */
    private void addLatestPicture() {
        if (latestPicture != null) {
            if (!containsImage(latestPicture)) {
                imageItems.add(latestPicture);
                imageCount++;
                imageGridView.notifyDataChanged();
                refreshSendState();
            }
            saveLatestPictureTime();
        }
        pictureLayout.setVisibility(View.GONE);
    }

    /**
     * commit() writes synchronously; pickLatestPicture compares the next photo's time with this
     * value.
     */
    private void saveLatestPictureTime() {
        getSharedPreferences("recent_picture", Context.MODE_PRIVATE)
            .edit().putLong("last_picture_time", latestPicture.getTokenTime()).commit();
    }

    /**
     * The keyboard is hidden at once and the panel opens 50 ms later; panelState turns to open
     * only inside that runnable, so checks made before it runs still see it closed.
     */
    private void showVoicePanel() {
        hideKeyboard();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operaFragment.setCurrentPage(0);
                footerPanel.setVisibility(View.VISIBLE);
                cameraIcon.setVisibility(View.GONE);
                voiceIcon.setVisibility(View.GONE);
                picSelIcon.setVisibility(View.GONE);
                operaPanel.setVisibility(View.VISIBLE);
                operaButton.setImageResource(R.drawable.icon_note_down);
                panelState = PANEL_OPEN;
                hideKeyboardButton.setVisibility(View.GONE);
                refreshAttachmentView();
                imageCountView.setVisibility(View.GONE);
            }
        }, 50L);
        if (voiceRecording && !voiceUnfinished) {
            voiceTagView.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the panel synchronously and restores the camera and voice icons. If a recording is
     * running and not waiting for upload, it also posts VoiceStateEvent(false) and shows the
     * recording tag.
     */
    private void hideOperaPanel() {
        operaFragment.setCurrentPage(0);
        footerPanel.setVisibility(View.GONE);
        operaPanel.setVisibility(View.GONE);
        cameraIcon.setVisibility(View.VISIBLE);
        voiceIcon.setVisibility(View.VISIBLE);
        picSelIcon.setVisibility(View.GONE);
        operaButton.setImageResource(R.drawable.note_panel_open);
        panelState = PANEL_CLOSED;
        imageCountView.setVisibility(View.GONE);
        if (voiceRecording && !voiceUnfinished) {
            EventBus.getDefault().post(new VoiceStateEvent(false));
            voiceTagView.setVisibility(View.VISIBLE);
        }

    }


    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("canChooseOriginalImg", 1);

        // Room left is 20 minus the current count, and each pick is capped at 9: with 15 images
        // the album gets imgMaxSize 5 and "from_group"; with 3 images it gets 9.
        int dvalue = maxPictureCount - imageCount;
        if (dvalue == 0) {
            String maximage = String.format(getString(R.string.choose_pic_max_count), maxPictureCount);
            ToastUtil.showToast(CreateTopicActivity.this, maximage);
            return;
        }
        if (dvalue < maxImageCount) {
            intent.putExtra("imgMaxSize", dvalue);
        } else {
            intent.putExtra("imgMaxSize", maxImageCount);
        }
        if (dvalue < maxImageCount) {
            intent.putExtra("from", "from_group");
        }
        startActivityForResult(intent, REQUEST_ALBUM);
    }


    private PickerPopup pickerPopup;

    /**
     * The popup is dismissed 210 ms after the choice.
     */
    private void dismissPicker() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pickerPopup != null) {
                    pickerPopup.dismiss();
                }
            }
        }, 210L);
    }

    /**
     * Unlike hideSoftInput, this does not check getCurrentFocus for null, so it needs a focused
     * view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * The popup is built once, reused on later calls, and shown over the root view.
     */
    private void showPicker() {
        if (pickerPopup == null) {
            pickerPopup = new PickerPopup(this);
            pickerPopup.setListener(new PickerPopup.PickerListener() {
                @Override
                public void onCamera() {
                    openCamera();
                    dismissPicker();
                }

                @Override
                public void onAlbum() {
                    openAlbum();
                    dismissPicker();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        pickerPopup.show(rootView);
    }

    private void openCamera() {

        // The camera needs mounted external storage; the topicimg folder under the storage root is
        // created when missing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(CreateTopicActivity.this, R.string.msg_no_sdcard);
            return;
        }

        File saveDirectory = new File(StoragePaths.rootPath + "/topicimg/");
        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }

        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        // The camera may take several photos, up to the room left below 20; during a voice call or
        // a recording the config gets a disable mode and a tip.
        builder.setMaxCount(maxPictureCount - imageCount);
        builder.setMultiple(true);
        if(VoiceCallManager.isCallRunning()){
            builder.setDisableMode(257);
            builder.setDisableTip("正在语音通话，请稍后再试");
        }else if(voiceRecording){
            builder.setDisableMode(257);
            builder.setDisableTip("正在录音，请稍后再试");
        }

        JCameraActivity.start4(this, builder.build(), REQUEST_JCAMERA);
    }


    /**
     * Asks for confirmation only when hasUnsavedContent is true; confirming or having nothing to
     * lose both run discardAndFinish.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedContent()) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("你真的要放弃此次编辑吗？");
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    dialog.dismiss();
                    discardAndFinish();
                }
            });
            dialog.show();
        } else {
            discardAndFinish();
        }
    }

    /**
     * A running recording always counts as unsaved. A new topic counts when any text, image or
     * attachment exists.
     */
    private boolean hasUnsavedContent() {
        if (voiceRecording) {
            return true;
        }
        if (isNewTopic) {
            if (StringUtils3.isEmpty(titleEdit.getText().toString())
                && StringUtils3.isEmpty(contentEdit.getText().toString())) {
                return !imageItems.isEmpty() || !selectedAttachments.isEmpty();
            } else {
                return true;
            }
        } else { //编辑模式
            // In edit mode nothing counts as unsaved until the body has loaded, so FROM_INFO can
            // be left while loading.
            if (topic == null || topic.getTopicBody() == null) {//先确保话题正文内容加载完成了
                return false;
            }
            TopicBody body = topic.getTopicBody();
            String title = body.getTitle() != null ? body.getTitle() : "";
            String content = body.getText_content() != null ? body.getText_content() : "";
            if (!titleEdit.getText().toString().equals(title)
                || !contentEdit.getText().toString().equals(content)) {
                return true;
            }
            //判断图片列表是否有改变
            boolean itemDiff = false;
            for (int i = 0; imageItems != null && i < imageItems.size(); i++) {
                if (!imageItems.get(i).isFromServer()) {//新增了上传图片
                    itemDiff = true;
                    break;
                }
            }
            // A local image or a changed image count marks the images as changed; a null server
            // image list skips the count check.
            if (itemDiff || body.getImg_data() == null) {

            } else if (imageItems.size() != body.getImg_data().size()) {//图片数量可能被删掉了
                itemDiff = true;
            }
            //判断附件列表是否改变
            List<Attachment> atts = topic.getTopicBody().getAttachment();
            if (atts != null && (!atts.containsAll(selectedAttachments)
                || !selectedAttachments.containsAll(atts))) {
                return true;
            }
            return itemDiff;
        }
    }

    /**
     * While publishing, this only cancels the tasks and hides the loading view, leaving the screen
     * open. Otherwise it closes the screen. In both cases the draft is deleted and the upload
     * caches are cleared.
     */
    private void discardAndFinish() {
        if (publishing) {
            cancelTask(this.publishTask);
            cancelTask(this.publishTaskEdit);
            loadingView.setVisibility(View.GONE);
            setPublishing(false);
        } else {
            hideKeyboard();
            finish();
        }
        removeGroupTopicHistory();
        clearChatCaches();
    }

    /**
     * 清除语音/录像的缓存数据
     */
    private void clearChatCaches() {
        // Clears the state of the shared voice and video upload managers.
        VoiceUploadManager.getInstance(this).clear();
        VideoUploadManager.getInstance(this).clear();
    }




    /**
     * Each branch handles one request code; refreshImage collects image changes so the grid and
     * send button refresh once at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean refreshImage = false;
        if (requestCode == REQUEST_JCAMERA) {
            if (resultCode == RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    int optMode = result.getOptMode();
                    // optMode 1 returns image URIs and 2 a video. An empty image list returns
                    // early, which also skips the final refresh.
                    if (optMode == 1) {
                        List<Uri> uriList = result.getImageUris();
                        if (uriList == null || uriList.isEmpty()) {
                            return;
                        }

                        for (Uri uri : uriList) {
                            // The scheme-specific part of each URI is used as the file path; the
                            // last one becomes cameraFile for the gallery scan.
                            String path = uri.getSchemeSpecificPart();
                            ImageItem item = new ImageItem();
                            item.setImagePath(path);
                            imageItems.add(item);
                        }
                        cameraFile = new File(uriList.get(uriList.size() - 1).getSchemeSpecificPart());
                        scanCameraFile();
                        imageCount = imageCount + uriList.size();
                        refreshImage = true;

                        saveDraft();
                    } else if (optMode == 2) {
                        uploadVideoUri(result.getVideoUri());
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK) {
                List<ImageItem> temp = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (temp != null && !temp.isEmpty()) {
                    // Album picks are added after the current images, and the count is reset from
                    // the list size.
                    imageItems.addAll(temp);
                    imageCount = imageItems.size();
                    saveDraft();
                }
                refreshImage = true;
            }
        } else if (requestCode == REQUEST_ALBUM_REPLACE) {
            if (resultCode == RESULT_OK) {
                List<ImageItem> temp = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (temp != null && !temp.isEmpty()) {
                    // A non-empty result replaces the whole list; an empty one leaves it as it
                    // was.
                    imageItems.clear();
                    imageItems.addAll(temp);//以列表结果为准
                    imageCount = imageItems.size();
                }
                refreshImage = true;
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == RESULT_OK) {
                ArrayList<Note> selectedNotes = data.getParcelableArrayListExtra("listSelectedNote");
                ArrayList<NoteBook> selectedNoteBooks = data.getParcelableArrayListExtra("listSelectedNoteBook");
                List<Attachment> notes = new ArrayList<>();
                List<Attachment> notebooks = new ArrayList<>();
                // Notes and notebooks may come back together; each set is converted and added on
                // its own.
                if (selectedNotes != null && !selectedNotes.isEmpty()) {//选中笔记模式
                    notes = toNoteAttachments(selectedNotes);
                    addAttachments(notes);

                }
                if (selectedNoteBooks != null && !selectedNoteBooks.isEmpty()) {//选中笔记本
                    notebooks = toNotebookAttachments(selectedNoteBooks);
                    addAttachments(notebooks);

                }
            }
        } else if (requestCode == REQUEST_NOTE_PICK) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Note note = data.getParcelableExtra("note");
                    if (note != null) {
                        ArrayList<Note> selectedNotes = new ArrayList<>();
                        selectedNotes.add(note);
                        List<Attachment> attachments = toNoteAttachments(selectedNotes);
                        addAttachments(attachments);
                        refreshAttachmentView();
                    }
                }
            }
        } else if (requestCode == REQUEST_WEB_APP) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attach_result = data.getParcelableArrayListExtra("attachmentList");
                if (attach_result != null) {
                    addAttachments(attach_result);
                }
            }
        } else if (requestCode == REQUEST_EXAMINATION) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attach_result = data.getParcelableArrayListExtra("attachmentList");
                if (attach_result != null) {
                    addAttachments(attach_result);
                }
            }
        } else if (requestCode == REQUEST_CHAT_ATTACH) {
            if (resultCode == RESULT_OK && data != null) {
                // A single attachment comes back here, used by the red packet flow.
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    List<Attachment> listAttachment = new ArrayList<Attachment>();
                    listAttachment.add(attachment);

                    addAttachments(listAttachment);
                }
            }
        } else if (requestCode == REQUEST_CHAT_SELECT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<ConversationInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                    if (selectedItems != null) {
                        List<Attachment> attachments = toConversationAttachments(selectedItems);
                        addAttachments(attachments);

                    }
                }
            }
        } else if (requestCode == REQUEST_CLOUD_FILE) { //云盘
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Cloud files come inside a bundle extra named "data".
                    Bundle bundle = data.getBundleExtra("data");
                    if (bundle != null) {
                        ArrayList<CloudDiskFile1> files = bundle.getParcelableArrayList("selectedCloudList");
                        if (files != null) {
                            List<Attachment> atts = CloudDiskHelper.toAttachments(files);
                            addAttachments(atts);
                        }
                    }
                }
            }
        } else if (requestCode == 888) {
            // Picking a notebook forwards to it and closes the screen; the forward popup is
            // dismissed in either case.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<NoteBook> selectedInfo = data.getParcelableArrayListExtra("selectedNotebooks");
                    NoteBook noteBook = null;
                    if (selectedInfo != null && !selectedInfo.isEmpty()) {//选中笔记本
                        noteBook = selectedInfo.get(0);
                        NoteForwardUtil.forwardToNoteBook(this, null, noteBook);

                        finish();
                    }

                    forwardPopup.dismiss();

                }
            }
        } else if (requestCode == REQUEST_PC_FILE) { //从电脑端传文件
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String url = data.getStringExtra("value");
                    // The page returns a string in "value", which the helper turns into cloud file
                    // entries.
                    ArrayList<CloudDiskFile1> files = CloudDiskHelper.parseCloudFiles(url, AccountManager.getInstance().getAccount());
                    if (files != null) {
                        List<Attachment> atts = CloudDiskHelper.toAttachments(files);
                        addAttachments(atts);
                    }
                }
            }
        } else if (requestCode == REQUEST_EDIT_ATTACHMENT) {
            if (resultCode == RESULT_OK && data != null) {
                Attachment att = data.getParcelableExtra("attachment");
                addAttachment(att);
                refreshAttachmentView();
            }
        } else if (requestCode == 65331) {
            if (resultCode == RESULT_OK) {
                uploadVideoUri(data.getData());
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK) {
                // The video location comes back as a string extra and is parsed into a Uri.
                uploadVideoUri(Uri.parse(data.getStringExtra("video_uri")));
            }
        } else if (requestCode == REQUEST_ALBUM_PREVIEW) {
            // Runs whatever the result code is; at 9 images it only shows the limit toast.
            if (imageCount >= maxImageCount) {
                String maximage = String.format(getString(R.string.choose_pic_max_count), maxImageCount);
                ToastUtil.showToast(CreateTopicActivity.this, maximage);
                return;
            }
            ArrayList<ImageItem> imgItemList = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImages");
            if (imgItemList != null) {
                imageItems.addAll(imgItemList);
                // Keeps the first 9: 7 existing plus 4 picked gives 11, and the last 2 are
                // dropped.
                if (imageItems.size() > 9) { //最多保留前9张
                    List<ImageItem> temp = new ArrayList<ImageItem>();
                    temp.addAll(imageItems.subList(0, 9));
                    imageItems.clear();
                    imageItems.addAll(temp);
                }
                imageCount = imageItems.size();
                refreshImage = true;
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) { //文件管理器选择文件
            if (resultCode == RESULT_OK && data != null) {
                // A file manager result with no files shows a failure toast.
                final ArrayList<ImportFileInfo> infos = data.getParcelableArrayListExtra("data"); //选中的文件
                if (infos != null && !infos.isEmpty()) {
                    List<Attachment> attachments = CloudDiskHelper.fromImportFiles(infos);
                    addAttachments(attachments);
                } else {
                    ToastUtil.showToast(CreateTopicActivity.this, "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    handleLinkerResult(data);
                }
            }
        } else if (requestCode == REQUEST_RECORD_PERMISSION) { //权限设置完成后重新打开录音面板
            toggleVoicePanel();
        } else if (requestCode == REQUEST_LOCATION) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachArrayList = data.getParcelableArrayListExtra("attachmentList");
                if (attachArrayList != null && !attachArrayList.isEmpty()) {
                    // Location attachments are added one at a time, refreshing the view after
                    // each.
                    for (Attachment attachment : attachArrayList) {
                        addAttachment(attachment);
                        refreshAttachmentView();
                    }
                }
            }
        }
        if (refreshImage) {
            imageGridView.notifyDataChanged();
            refreshSendState();
        }
    }

    /**
     * Each value is joined with "", so a missing extra becomes the text "null". The link is added
     * as a type 31 attachment, and any text is appended to the body field.
     */
    private void handleLinkerResult(Intent data) {
        String title = data.getStringExtra("title");
        String content = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");

        AttLinker linker = new AttLinker();
        linker.setTitle("" + title);
        linker.setTextContent("" + content);
        linker.setImgUrl("" + img);
        linker.setUrl("" + url);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(31);
        attachment.setAtt_linker(linker);

        addAttachmentAndRefresh(attachment);
        refreshAttachmentView();
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(contentEdit.getText().toString()+(content));
        }
    }

    //将拍摄的照片更新到系统媒体库
    private void scanCameraFile() {
        // Runs on the shared executor so gallery insertion and the scanner broadcast stay off the
        // UI thread; errors are only printed.
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (cameraFile != null && cameraFile.exists()) {
                    try {
                        new CameraHelper().insertToGallery(CreateTopicActivity.this, cameraFileName, cameraFile.getAbsolutePath());
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile
                            (cameraFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Uploads one local file to "/Upload-Files" with a progress dialog; retry runs execute again
     * on the same task object.
     */
    private void uploadLocalFile(final ImportFileInfo info) {
        final UploadProgressDialog progressDialog = new UploadProgressDialog(CreateTopicActivity.this, titleView);
        final UploadTask2 task = new UploadTask2(info, "/Upload-Files", this);
        progressDialog.setListener(new UploadProgressDialog.UploadProgressListener() {
            @Override
            public void onCancel() {
                task.cancel(true);
            }

            @Override
            public void onRetry() {
                task.execute();
            }
        });
        task.setListener(new UploadTask2.UploadTaskListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onComplete(Result result) {
                // Results that arrive after the screen started finishing are ignored.
                if (isFinishing()) {
                    return;
                }

                String cloudFileInfo = result.getRawData();
                try {
                    JSONObject jObj = new JSONObject(cloudFileInfo);
                    int uploadResult = jObj.optInt("result");
                    // A result of 1 shows success, dismisses the dialog one second later and adds
                    // the file as a type 18 cloud-disk attachment; any other value shows the
                    // server's errorMsg.
                    if (uploadResult == 1) {
                        progressDialog.showSuccess();
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 1000L);

                        //把这个附件也添加到列表中
                        Attachment attachment = new Attachment();
                        attachment.setAtt_clouddisk(CloudDiskIconUtil.toCloudFile(info, "/Upload-Files", AccountManager.getInstance().getAccount()));
                        attachment.setAttachmentType(18);
                        addAttachment(attachment);
                    } else {
                        progressDialog.showFailure();
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 1000L);

                        String errorMsg = jObj.optString("errorMsg");
                        ToastUtil.showToast(CreateTopicActivity.this, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int uploadSize, int totalSize) {
                progressDialog.setProgress(uploadSize, totalSize);
            }
        });
        task.execute();
    }

    /**
     * Turns a video Uri into an upload tied to the current group; when no upload can be made
     * nothing is added. The view refreshes 200 ms after adding, then the upload starts.
     */
    @TargetApi(19)
    @RequiresApi(api = 19)
    private void uploadVideoUri(Uri uri) {
        VideoUploadManager.getInstance(this);
        UploadAttachment uploadAttachment = VideoUploadManager.createUploadAttachment(this, uri, group.getId(),
                ChatModes.FROM_GROUP);
        if (uploadAttachment == null) {
            return;
        }
        addAttachmentAndRefresh(uploadAttachment.getAttachment());
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAttachmentView();
            }
        }, 200L);
        VideoUploadManager.getInstance(this).upload(uploadAttachment);
    }

    /**
     * Used only to dismiss upload dialogs one second after success or failure.
     */
    private Handler delayHandler = new Handler();

    /**
     * Selected resources arrive through this listener, which openResourceSelector installs on the
     * ResourceManager singleton.
     */
    private ResourceManager.ResourceAddListener resourceListener = new ResourceManager.ResourceAddListener() {
        @Override
        public void onResourcesAdded(List<Resource> resources) {
            if (resources != null && !resources.isEmpty()) {
                List<Attachment> attachments = toAttachments(resources);
                addAttachments(attachments);
            }
        }
    };

    /**
     * Passes the attachment through NoteAttachmentManager with a one-item converter, moves what
     * the manager collected into selectedAttachments, then clears the manager so the next call
     * starts empty. A null attachment still reaches the manager but adds nothing here.
     */
    private void addAttachmentAndRefresh(Attachment attachment) {
        NoteAttachmentManager.AttachmentConverter<Attachment> converter = new NoteAttachmentManager.AttachmentConverter
            <Attachment>() {
            @Override
            public List<Attachment> convert(Attachment obj) {
                List<Attachment> result = new ArrayList<>();
                result.add(obj);
                return result;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        };
        noteAttachmentHelper.addAttachment(attachment, converter);
        if (attachment == null) {
            return;
        }
        List<Attachment> attachments = noteAttachmentHelper.getAttachments();
        addAttachments(attachments);
        noteAttachmentHelper.clear();
    }

    /**
     * Same steps as addAttachmentAndRefresh; both leave the manager empty when they return.
     */
    private void addAttachment(Attachment attachment) {
        NoteAttachmentManager.AttachmentConverter<Attachment> converter = new NoteAttachmentManager.AttachmentConverter
            <Attachment>() {
            @Override
            public List<Attachment> convert(Attachment obj) {
                List<Attachment> result = new ArrayList<>();
                result.add(obj);
                return result;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        };
        noteAttachmentHelper.addAttachment(attachment, converter);
        if (attachment == null) {
            return;
        }
        List<Attachment> attachments = noteAttachmentHelper.getAttachments();

        addAttachments(attachments);
        noteAttachmentHelper.clear();

    }

    /**
     * Only a real change of group is stored: the new group is saved as JSON under
     * dynamic_new_group. The current group must be non-null.
     */
    private void saveGroupChange(Group g) {
        if (!StringUtils3.isEqual(g.getId(), group.getId())) {
            String newGroupDesc = JsonHelper.getGson().toJson(g);
            PreferenceUtil.put(this, "dynamic_new_group", newGroupDesc);
        }
    }


    /**
     * One attachment per conversation, in the same order.
     */
    private List<Attachment> toConversationAttachments(ArrayList<ConversationInfo> selectedItems) {
        List<Attachment> ret = new ArrayList<>();
        for (ConversationInfo info : selectedItems) {
            Attachment attachment = ForwardHelper.toAttachment(info);
            ret.add(attachment);
        }
        return ret;
    }

    /**
     * One attachment per group, in the same order.
     */
    private List<Attachment> toGroupAttachments(ArrayList<Group> list) {
        List<Attachment> ret = new ArrayList<>();
        for (Group group : list) {
            Attachment attachment = ForwardHelper.toAttachment(group);
            ret.add(attachment);
        }
        return ret;
    }

    /**
     * With no attachments the view is hidden; otherwise it shows the live list in edit mode.
     */
    private void refreshAttachmentView() {
        if (selectedAttachments.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
        } else {
            attachmentLayout.setShowTailView(false);
            attachmentLayout.setEditMode(true);
            attachmentLayout.setAttachmentList(selectedAttachments);
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
                // The first entry matching by compareTo is removed and the send button updated;
                // this path does not save the draft.
                @Override
                public void onItemRemoved(Attachment attachment) {
                    Iterator<Attachment> it = selectedAttachments.iterator();
                    while (it.hasNext()) {
                        if (it.next().compareTo(attachment)) {
                            it.remove();
                            break;
                        }
                    }
                    refreshSendState();
                }
            });
        }
    }


    /**
     * Each note is converted with the current account.
     */
    private List<Attachment> toNoteAttachments(List<Note> list) {
        List<Attachment> ret = new ArrayList<>();
        for (Note note : list) {
            Attachment attachment = ForwardHelper.toAttachment(this, note, AccountManager.getInstance()
                .getAccount());
            ret.add(attachment);
        }
        return ret;
    }

    private List<Attachment> toNotebookAttachments(List<NoteBook> list) {
        List<Attachment> ret = new ArrayList<>();
        for (NoteBook notebook : list) {
            Attachment attachment = ForwardHelper.toAttachment(notebook);
            ret.add(attachment);
        }
        return ret;
    }

    /**
     * Resources that cannot be turned into an attachment are skipped.
     */
    private List<Attachment> toAttachments(List<Resource> list) {
        List<Attachment> ret = new ArrayList<>();
        for (Resource resource : list) {
            Attachment attachment = ForwardHelper.toAttachment(resource, AccountManager.getInstance().getAccount());
            if (attachment == null) {
                continue;
            }
            ret.add(attachment);
        }
        return ret;
    }

    /**
     * The attachment list that is sent, saved in drafts and compared in edit mode; every add goes
     * through addAttachments.
     */
    private ArrayList<Attachment> selectedAttachments = new ArrayList<>();

    /**
     * Drops from the incoming list every entry that compareTo matches against an existing one, so
     * the caller's list is changed and must be mutable; entries are not checked against each
     * other. Selected [A] plus incoming [A,B] leaves incoming [B] and selected [A,B].
     */
    public void addAttachments(List<Attachment> list) {
        for (Iterator<Attachment> it = list.iterator(); it.hasNext(); ) {
            Attachment attachment = it.next();
            for (Attachment temp : selectedAttachments) {
                if (temp == null) {
                    continue;
                }
                if (temp.compareTo(attachment)) {
                    it.remove();
                    break;
                }
            }
        }
        selectedAttachments.addAll(list);
        refreshAttachmentView();
        refreshSendState();
        saveDraft();
    }

    /**
     * An unfinished task loses its listener before cancel, so publishCallback does not run for it.
     */
    private void cancelTask(MyAsyncTask task) {
        if (task != null && !task.isFinished()) { //task未进入Finished状态
            if (task instanceof TopicPublishTask) {
                ((TopicPublishTask) task).setListener(null);
            } else if (task instanceof TopicEditTask) {
                ((TopicEditTask) task).setListener(null);
            }
            // cancel(true) allows the running work to be interrupted.
            task.cancel(true);
        }
    }

    /**
     * imageCount is static and must be reset here, or the next screen would start with this count.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageCount = 0;
        if (imageItems != null) {
            imageItems.clear();
        }
        GroupPicker.getInstance().clearListener();
        topicDao.close();
        RecordManager.close();
        pictureHelper.release();
        pictureHelper = null;
    }

    /*-------------草稿模块------------------*/

    private void saveDraft() {
        // Only new topics have drafts; the whole draft is rewritten on every call.
        if (!isNewTopic) {
            return;
        }
        TopicHistory history = buildDraftHistory();
        topicDao.saveHistory(history);
    }

    private TopicHistory buildDraftHistory() {
        // A title or body of only whitespace is saved as ""; anything else keeps its spaces, so "
        // hi " stays " hi ".
        String title = titleEdit.getText().toString().trim();
        if (!StringUtils3.isEmpty(title)) {
            title = titleEdit.getText().toString();
        }

        String content = contentEdit.getText().toString().trim();
        if (!StringUtils3.isEmpty(content)) {
            content = contentEdit.getText().toString();
        }
        String selectImg = "";
        // Paths are joined with ";" and no trailing separator: a, b and c give "a;b;c".
        for (int i = 0; i < imageCount; i++) {
            if (i == imageCount - 1) {
                selectImg += imageItems.get(i).getImagePath();
            } else {
                selectImg += imageItems.get(i).getImagePath() + ";";
            }
        }
        String attachmentString = JsonHelper.getGson().toJson(selectedAttachments);
        TopicHistory history = new TopicHistory();
        history.setUid(AccountManager.getInstance().getAccount().getUid());
        history.setSelectImg(selectImg);
        history.setTitle(title);
        history.setContent(content);
        history.setGroupId(group.getId());
        history.setGroupBBSId(group.getBbsid());
        history.setAttachments(attachmentString);

        return history;
    }

    /**
     * Deletes the draft for this uid, group id and bbs id when one exists; group must be set.
     */
    private void removeGroupTopicHistory() {
        if (topicDao.hasHistory(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid())) {
            topicDao.deleteHistory(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid());
        }
    }

    /**
     * 红包调用
     */
    private void openRedPaper() {
        // The red packet selector gets stype "3", the group origin and the group's member count.
        Intent intent = new Intent(this, ChatSelectActivity.class);
        RedPaperParam attachs = new RedPaperParam();
        attachs.setStype("3");
        intent.putExtra("attachs", attachs);
        intent.putExtra(ChatModes.EXTRA_FROM, ChatModes.FROM_GROUP);
        intent.putExtra("memberCount", group.getMem_count());
        ActivityLauncher.launchForResult(this, intent, REQUEST_CHAT_ATTACH);
    }

    /**
     * Called when a recording is done: adds its voice attachment, removes the voice fragment,
     * clears both recording flags and closes the panel. The attachment is then wrapped as a type
     * 26 upload for the group and sent to VoiceUploadManager.
     */
    @Override
    @TargetApi(19)
    @RequiresApi(api = 19)
    public void onVoiceAttachment(Attachment att) {
        if (att != null) {
            addAttachment(att);
            refreshAttachmentView();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        voiceRecording = false;
        voiceUnfinished = false;

        voiceTagView.setVisibility(View.GONE);
        hideOperaPanel();
        voiceFragment = null;

        UploadAttachment ua = new UploadAttachment();
        ua.setAttachment(att);
        ua.setAttachmentType(26);
        ua.setId(group.getId());
        ua.setFrom(ChatModes.FROM_GROUP);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAttachmentView();
            }
        }, 200L);
        VoiceUploadManager.getInstance(this).upload(ua);
    }


    @Override
    public void onRecordPause() {
    }

    @Override
    public void onRecordResume() {
    }

    /**
     * After this, hiding or showing the panel no longer posts voice state events, and discard
     * dialogs use the not-uploaded message.
     */
    @Override
    public void onVoiceUnfinished() {
        voiceUnfinished = true;
    }

    /**
     * Removes the voice fragment, clears both recording flags, closes the recorder and closes the
     * panel.
     */
    @Override
    public void onVoiceReset() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        voiceRecording = false;
        voiceUnfinished = false;

        uploadingView.setVisibility(View.GONE);
        RecordManager.close();
        voiceTagView.setVisibility(View.GONE);
        hideOperaPanel();
        voiceFragment = null;
    }

    /**
     * Only clears the recording flag and the uploading label; the fragment stays in place.
     */
    @Override
    public void onRecordCancel() {
        voiceRecording = false;
        uploadingView.setVisibility(View.GONE);
    }

    /**
     * Marks a recording as running and not waiting for upload.
     */
    @Override
    public void onRecordStart() {
        voiceRecording = true;
        voiceUnfinished = false;
    }

    @Override
    public void onRecordButtonClick() { //录音按钮
        toggleVoicePanel();
    }

    /**
     * Removes this screen's voice fragment and closes the panel.
     */
    @Override
    public void onOtherRecordClick() {//点击别的录音按钮
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        voiceRecording = false;
        hideOperaPanel();
    }

    protected void startVoiceRecord() {
        toggleVoicePanel();
    }

    /**
     * While recording, this hides the operation fragment, shows the voice fragment, opens the
     * panel and posts VoiceStateEvent(true).
     */
    private void toggleVoicePanel() {
        if (voiceRecording) {//取消当前tab显示，重新显示录音tab
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_OPERATION);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
            getSupportFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
            showVoicePanel();
            if (voiceRecording && !voiceUnfinished) {
                EventBus.getDefault().post(new VoiceStateEvent(true));
                voiceTagView.setVisibility(View.GONE);
            }
        } else {
            // A running voice call blocks recording.
            if (VoiceCallManager.isCallRunning()) {
                ToastUtil.showToast(this, "正在语音通话，请稍后再试");
                return;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
            // A voice fragment that is still attached is shown again instead of creating a new
            // one.
            if (fragment != null && voiceFragment != null) {
                getSupportFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
                showVoicePanel();
                if (voiceRecording && !voiceUnfinished) {
                    EventBus.getDefault().post(new VoiceStateEvent(true));
                    voiceTagView.setVisibility(View.GONE);
                }
                return;
            }
            Bundle args = new Bundle();
            args.putBoolean("imedite", true);
            // A new recorder is added hidden and voiceRecording is set, so this branch does not
            // open the panel; the next call takes the recording branch and shows it.
            voiceFragment = new RecordHost();
            voiceFragment.setArguments(args);
            voiceFragment.setEditMode(true);
            voiceFragment.setRecordListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, voiceFragment,
                TAG_VOICE).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
            voiceRecording = true;
            voiceUnfinished = false;
        }
    }

    /**
     * The popup is anchored to the title; options are matched by their text, so
     * buildLocalFileOptions and this check must use the same strings.
     */
    private void showLocalFileMenu() {
        AttachMenuPopup popup = new AttachMenuPopup();
        popup.init(CreateTopicActivity.this, buildLocalFileOptions());
        popup.show(titleView);
        popup.setAttachMenuListener(new AttachMenuPopup.AttachMenuListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemClick(String optionName) {
                if (StringUtils3.isEqual(optionName, CreateTopicActivity.this.getResources().getString(R.string
                    .pupop_window_local_file))) {
                    openFileManager();
                } else if (StringUtils3.isEqual(optionName, CreateTopicActivity.this.getResources().getString(R.string
                    .pc_file))) {
                    openPcFileWeb();
                }
            }

        });
    }

    private List<String> buildLocalFileOptions() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.pc_file));
        list.add(getResources().getString(R.string.pupop_window_local_file));
        return list;
    }

    /**
     * Files picked here are meant for "/Upload-Files", in mode 2.
     */
    private void openFileManager() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    /**
     * The PC file page returns its result in the "value" extra, read under REQUEST_PC_FILE.
     */
    private void openPcFileWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPcFileUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_PC_FILE);

    }

    /**
     * Opens the chat group list in multiple-choice mode; the chosen conversations become
     * attachments.
     */
    private void openWechatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(ChatModes.EXTRA_FROM, ChatModes.FROM_SELECT_CHAT_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_SELECT);
    }


    /**
     * Replaces the shared picker's listener, so picks made from this path become attachments
     * instead of changing the group.
     */
    private void openGroupListForward() {
        GroupPicker.getInstance().setListener(groupForwardListener);
        GroupPicker.open(this);
    }

    private void openNotePicker() {
        Intent intent = new Intent(this, NoteListActivity.class);
        intent.putExtra("choiceModel", true);
        ActivityLauncher.launchForResult(this, intent, REQUEST_NOTE_SELECT);
    }

    private void openCloudDisk() {
        CloudFileListActivity.launchCloudListWithMode(this, 0, 0, REQUEST_CLOUD_FILE);
    }

    private void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.createIntent(this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceManager.getInstance().setResourceAddListener(resourceListener);
    }

    /**
     * The notes and notebooks already tracked by noteAttachmentHelper are passed to the selector.
     */
    private void openNoteSelector() {
        NoteSelectorLauncher.open(this, REQUEST_NOTE_PICK, REQUEST_NOTE_SELECT,
            noteAttachmentHelper.getSelected(Note.class, 2), noteAttachmentHelper.getSelected(NoteBook
                .class, 10));
    }

    private void openLocation() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * The live page opens only after the login check succeeds.
     */
    private void openLoginThenLive() {
        LoginHelper.checkLogin(this, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                openLive();
            }
        });
    }

    private void openLinker() {
        startActivityForResult(new Intent(this, NoteLinkerActivity.class), REQUEST_NOTE_LINKER);
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideSoftInput() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void openLive() {
        // An ongoing live session shows a tip instead; any attachments come back through
        // REQUEST_WEB_APP.
        if (LiveManager.isLiving()) {
            LiveManager.showLivingTip(this);
        } else if (VoiceCallManager.isCallRunning()) {
            ToastUtil.showToast(this, "正在语音通话，请稍后再试");
            return;
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.getLiveUrl(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), group.getId(), 1));
            params.setUseClientTool(1);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_WEB_APP);
        }
    }

    /**
     * The question page gets the shared post data, and its attachments come back through
     * REQUEST_WEB_APP.
     */
    private void openQa() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getQaUrl(this, 6));
        params.setPostData(buildPostData());
        params.setUseClientTool(2);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    private void openTopicLink() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getTopicLinkUrl(this, 2));
        params.setUseClientTool(1);
        params.setPostData(buildPostData());

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_QA);
    }

    private void openVote() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getVoteUrl(this, 2));
        params.setUseClientTool(1);
        params.setPostData(buildPostData());

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_QA);
    }


    /**
     * Without a group bbs id the page URL is left as "".
     */
    private void openSignIn() {
        WebViewerParams params = new WebViewerParams();

        String url = "";
        if (group != null && !StringUtils3.isBlank(group.getBbsid())) {
            url = ApiUrls.getSignInUrl(this, 6, group.getBbsid(), group.getId());
        }
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostData(buildPostData());

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }


    private void openExamination() {
        WebViewerParams params = new WebViewerParams();
        // The exam page URL is built from the account puid and the group id; attachments return
        // under REQUEST_EXAMINATION.
        params.setUrl(String.format(FanyaUrls.BASE_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s"
                , AccountManager.getInstance().getAccount().getPuid(), group.getId()));
        params.setUseClientTool(1);
        params.setPostData(buildPostData());

        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_EXAMINATION);
    }

    /**
     * initLoader reuses an existing loader with the same id, so the old one is destroyed first to
     * force a new request.
     */
    private void loadTopicBody(String id, String uuid) {
        loaderManager.destroyLoader(LOADER_TOPIC_BODY);
        // The grid width, screen width minus 24dp, is sent with the request.
        gridWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 24);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String url = ApiUrls.getTopicBodyUrl(id, uuid, puid, gridWidth);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        viewReload.setVisibility(View.GONE);
        viewReload.setOnClickListener(null);
        viewLoading.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_TOPIC_BODY, bundle, new TopicBodyLoaderCallbacks(id, uuid));
    }

    /**
     * Copies the body's fields onto the topic and keeps the body itself, so later edit checks can
     * read it through getTopicBody.
     */
    private void copyBodyToTopic(TopicBody body, Topic topic) {
        topic.setTopicBody(body);
        topic.setChoice(body.getChoice());
        topic.setContent(body.getText_content());
        topic.setContent_imgs(body.getImg_data());
        topic.setCreaterId(body.getCreaterId());
        topic.setCreaterName(body.getCreaterName());
        topic.setCreate_time(body.getCreate_time());
        topic.setId(body.getId());
        topic.setIsPraise(body.getIsPraise());
        topic.setPhoto(body.getPhoto());
        topic.setPraise_count(body.getPraise_count());
        topic.setReply_count(body.getReply_count());
        topic.setTitle(body.getTitle());
        topic.setTop(body.getTop());
        topic.setCreaterFacility(body.getCreaterFacility());
        topic.setIsRepost(body.getIsRepost());
        topic.setType(body.getType());
        topic.setAttachment(body.getAttachment());
        topic.setReadPersonCount(body.getReadPersonCount());
        topic.setShareUrl(body.getShareUrl());
    }

    /**
     * Retries the body download with the id and uuid it was made with.
     */
    class ViewReloadListener implements View.OnClickListener {
        public String topicId;
        public String uuid;

        public ViewReloadListener(String topicId, String uuid) {
            this.topicId = topicId;
            this.uuid = uuid;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.viewReload) {
                loadTopicBody(topicId, uuid);
            }
        }
    }

    private int gridWidth;

    /**
     * Loads the topic body with DepDataLoader; any other id returns null.
     */
    private class TopicBodyLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private String topicId;
        private String uuid;

        public TopicBodyLoaderCallbacks(String topicId, String uuid) {
            this.topicId = topicId;
            this.uuid = uuid;
        }

        @Override
        public Loader<TData<TopicBody>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOPIC_BODY) {
                return new DepDataLoader<>(CreateTopicActivity.this, args, TopicBody.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleBodyResult(loader, (TData<TopicBody>)data);
        }

        public void handleBodyResult(Loader<TData<TopicBody>> loader, TData<TopicBody> data) {
            // The loader is destroyed at once, so a reload later starts from a fresh request.
            loaderManager.destroyLoader(LOADER_TOPIC_BODY);
            viewLoading.setVisibility(View.GONE);
            // On success the topic is built and the grid and titles filled; these steps were
            // deferred from loadArguments for FROM_INFO.
            if (data.getResult() == 1) {
                TopicBody body = data.getData();
                Topic topic = new Topic();
                copyBodyToTopic(body, topic);
                CreateTopicActivity.this.topic = topic;
                initImageGrid();
                updateTitleAndSend();
            } else {
                // On failure the reload view is shown with a retry listener, and the server's
                // message is shown, or a fallback when it is blank.
                viewLoading.setVisibility(View.GONE);
                viewReload.setVisibility(View.VISIBLE);
                viewReload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTopicBody(topicId, uuid);
                    }
                });
                String message = data.getErrorMsg();
                if (StringUtils3.isBlank(message)) {
                    message = "话题正文加载失败了";
                }
                ToastUtil.showToast(CreateTopicActivity.this, message);

            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }


    /**
     * Generic result loader: it destroys the finished loader by its id and passes the result to
     * handleLoaderResult.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (Result) data);
        }


        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(CreateTopicActivity.this, args);
        }

        public void handleResult(Loader<Result> loader, Result result) {
            loaderManager.destroyLoader(loader.getId());
            handleLoaderResult(loader.getId(), result);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Only LOADER_ATTACHMENTS has a handler; other ids are ignored.
     */
    private void handleLoaderResult(int loadId, Result result) {
        if (loadId == LOADER_ATTACHMENTS) {
            handleAttachmentResult(result);
        }
    }

    /**
     * A blank response shows the result's message; otherwise the "message" array is read as
     * attachments and added.
     */
    private void handleAttachmentResult(Result result) {
        if (result != null) {
            String json = result.getRawData();
            if (StringUtils3.isBlank(json)) {
                ToastUtil.showToast(CreateTopicActivity.this, result.getMessage());
                return;
            }
            try {
                JSONObject jObj = new JSONObject(json);
                Gson gson = JsonHelper.getGson();
                Type type = new TypeToken<ArrayList<Attachment>>() {
                }.getType();

                List<Attachment> attachments = gson.fromJson(jObj.optJSONArray("message").toString(),
                    type);
                addAttachments(attachments);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the newest photo off the UI thread, then shows it on the UI thread as a one-tap
     * suggestion.
     */
    private void pickLatestPicture() {
        new Thread() {
            @Override
            public void run() {
                latestPicture = pictureHelper.getLatestImage();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (latestPicture == null) {
                            return;
                        }
                        long now = System.currentTimeMillis();
                        long lastPictureTime = latestPicture.getTokenTime();
                        // A suggestion appears only for a photo taken within 15 minutes (900000
                        // ms) whose time differs from the stored one: a photo from 10 minutes ago
                        // (600000 ms) is shown once.
                        if (now - lastPictureTime < 1000 * 60 * 15) {
                            long cachedTime = getSharedPreferences("recent_picture", MODE_PRIVATE).getLong("last_picture_time", 0);
                            if (lastPictureTime == cachedTime) {
                                pictureLayout.setVisibility(View.GONE);
                            } else {
                                pictureLayout.setVisibility(View.VISIBLE);
                                String thumbPath;
                                if (latestPicture != null) {
                                    thumbPath = latestPicture.getThumbnailPath();
                                    if (ConvertUtil.isEmpty(thumbPath)) {
                                        thumbPath = latestPicture.getImagePath();
                                    } else if (!new File(thumbPath).exists()) {
                                        thumbPath = latestPicture.getImagePath();
                                    }
                                } else {
                                    thumbPath = "camera_default";
                                }
                                thumbPath = "file://" + thumbPath;
                                Glide.with(CreateTopicActivity.this).load(thumbPath).into(pictureImage);
                                // The time is stored as soon as the suggestion shows, so the same
                                // photo is not offered again.
                                saveLatestPictureTime();
                            }
                        } else {
                            pictureLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Images match by path, with null paths handled by StringUtils3.isEqual.
     */
    private boolean containsImage(ImageItem picture) {
        for (ImageItem imageItem : imageItems) {
            if (StringUtils3.isEqual(picture.getImagePath(), imageItem.getImagePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Watches one field; mode 0 is the title and 1 the body.
     */
    private class ContentWatcher implements TextWatcher {
        /**
         * Trimmed length before the change, compared in afterTextChanged.
         */
        int last = 0; //暂存输入前的字数
        private int mode;

        public ContentWatcher(int mode) {
            this.mode = mode;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            last = s.toString().trim().length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The send button is refreshed only when the trimmed text goes from empty to non-empty
            // or back; other edits leave it as is.
            int now = s.toString().trim().length(); //修改后的字数
            if ((last == 0 && now > 0) || (last > 0 && now == 0)) {
                refreshSendState();
            }
            if (mode == 1) {
                // A body over 20000 trimmed characters is cut to the first 20000 characters of the
                // raw text; setText triggers this watcher again, which then saves the draft.
                if (now > 20000) {
                    CharSequence sub = s.subSequence(0, 20000);
                    contentEdit.setText(sub);
                    ToastUtil.showToast(CreateTopicActivity.this, "话题内容不能超过2万字哦");
                }
            } else if (mode == 0) {
                // A title over 200 characters only shows a toast and returns before saving the
                // draft.
                if (now > 200) {
                    ToastUtil.showToast(CreateTopicActivity.this, "话题标题不能超过200字哦");
                    return;
                }
            }
            saveDraft();
        }

        /**
         * Counts ASCII characters from 1 to 126 as half and all others as one, then rounds: "ab中"
         * gives 2, and "abc" gives 1.5, which rounds to 2.
         */
        private int weightedLength(CharSequence s) {
            int count = s.length();
            double len = 0;
            for (int i = 0; i < count; i++) {
                char tmp = s.charAt(i);
                if (tmp > 0 && tmp < 127) {
                    len += 0.5;
                } else {
                    len++;
                }
            }
            len = Math.round(len);
            return (int) len;
        }
    }

    /**
     * Tells the recorder UI that the panel is no longer visible while a recording is running and
     * not waiting for upload.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (voiceRecording && !voiceUnfinished) {
            EventBus.getDefault().post(new VoiceStateEvent(false));
        }
    }

    /**
     * Closes the panel, posts the hidden voice state if recording, then focuses the body and shows
     * the keyboard.
     */
    @Override
    public void onShowKeyboard() {
        hideOperaPanel();
        if (voiceRecording && !voiceUnfinished) {
            EventBus.getDefault().post(new VoiceStateEvent(false));
        }
        contentEdit.requestFocus();
        KeyboardUtils.showSoftInput(contentEdit);
    }

    /**
     * When visible is true the recording tag is hidden, recording is marked stopped and the voice
     * fragment is removed. Otherwise the tag shows only while the panel is closed.
     */
    @Override
    public void onVoiceVisibility(boolean visible) {
        if (visible) {
            voiceTagView.setVisibility(View.GONE);
            voiceRecording = false;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VOICE);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } else {
            if (panelState == PANEL_CLOSED) {
                voiceTagView.setVisibility(View.VISIBLE);
            } else {
                voiceTagView.setVisibility(View.GONE);
            }
        }
    }
}
