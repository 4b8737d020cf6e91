/*
 * Runs the share sheet for a single piece of content. It turns the launching Intent's extras into
 * a ForwardParams holding the attachments, then shows a list of recent forward targets under a
 * search bar and a ForwardHeader of option buttons. Each option or history row is routed to its
 * destination, mostly another activity started for a result; onActivityResult maps each request
 * code back, usually to setResult and finish. Picture-mode forwards (forward mode 2) copy the
 * first picture into a cache file and upload it with CloudUploadTask before it is saved to the
 * collection or turned into a QR code. The option order is kept per account in SharedPreferences,
 * and histories load on a worker thread and are pruned before they are shown.
 */
package com.elnoren.mobile.forward;

import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.ResourceHelper;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.converter.ResponseConverter;
import com.elnoren.library.util.CollectionStringUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.anhuishengtushuguan.wxapi.WXShareBean;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ChatForwarder;
import com.elnoren.mobile.chat.ui.ChatSearch;
import com.elnoren.mobile.chat.ui.SelectChatSearchActivity;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.AttSubject;
import com.elnoren.mobile.group.AttTopic;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupHistoryAdapter;
import com.elnoren.mobile.group.GroupResourceForwarder;
import com.elnoren.mobile.group.SourceConfig;
import com.elnoren.mobile.group.SubjectSettings;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupBranchHelper;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupShareDialog;
import com.elnoren.mobile.group.dao.GroupForwardDao;
import com.elnoren.mobile.group.event.ForwardCompleteEvent;
import com.elnoren.mobile.group.forward.ForwardTracker;
import com.elnoren.mobile.group.ui.ConversationOpener;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.dao.NotebookDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceLoader;
import com.elnoren.mobile.resource.ResourcePicker;
import com.elnoren.mobile.resource.ResourceUploader;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.dao.ResourceOrderDao;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.settings.AppDownLoadObj;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.ContactSelectActivity;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.storage.StorageManager;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.AppConfig;
import com.fanzhou.util.SignUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title's left button, the item listener for history rows and
 * the ForwardHeader listener for every option button, so all three entry paths end in methods of
 * this class.
 */
public class ForwardActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ForwardHeader.ForwardHeaderListener {


    /**
     * The label fields are public static and initLabels overwrites them from string resources on
     * every onCreate, so the literals here only hold until the first create. loadOptions builds
     * options with these labels, and the saved-order check and promoteOptionByName compare options
     * by label text. A saved order written under other label strings, for example in another
     * locale, no longer matches, and the default order is used instead.
     */
    public static String noteLabel = "笔记";
    private static final int LIMIT = 30;
    /**
     * The preferences file name is the account uid, an underscore and this value, so each account
     * keeps its own option order.
     */
    private static final String FORWARD_PARAMS_PREF = "forward_params";
    private static final String SORTED_OPTIONS_KEY = "sorted_options";
    public static String dynamicLabel = "动态";
    public static String groupLabel = "小组";
    public static String messageLabel = "消息";
    public static String collectionLabel = "收藏";
    public static String noticeLabel = "通知";
    public static String wechatLabel = "微信";
    public static String momentsLabel = "朋友圈";
    public static String contactsLabel = "通讯录";
    public static String courseLabel = "课程";
    public static String copyLinkLabel = "复制链接";
    public static String emailLabel = "邮箱";
    public static String qqLabel = "QQ";
    public static String contributeLabel = "投稿";
    public static String qrCodeLabel = "生成二维码";
    public static String siteMailLabel = "站内信函";
    public static String readBookLabel = "示例阅读本";

    /**
     * Read by buildForwardParams with Bundle.getInt, so a missing key gives mode 0 and takes the
     * path that derives an attachment from the source type.
     */
    public static final String FORWARD_MODE_KEY = "forwardMode";

    /**
     * Required extra: buildForwardParams returns null without it, and onCreate then finishes.
     */
    public static final String SOURCE_DATA_KEY = "sourceData";

    /**
     * Optional extra: a missing list is treated as an empty one.
     */
    public static final String ATTACHMENTS_KEY = "attachments";
    public static final String PICTURE_LISTS_KEY = "pictureLists";

    /**
     * Every request code must be distinct, because onActivityResult picks its branch by comparing
     * against each of them in turn.
     */
    private static final int REQUEST_NOTEBOOK_SELECT = 61569;

    private static final int REQUEST_GROUP_EDITOR = 65301;
    private static final int REQUEST_NOTE_EDITOR = 65302;
    private static final int REQUEST_CHAT_SELECT = 65303;
    private static final int REQUEST_CREATE_NOTICE = 65304;
    private static final int REQUEST_COURSE_FORWARD = 65305;

    private static final int REQUEST_CONTACTS = 65312;
    private static final int REQUEST_OPTION_SORT = 65313;
    private static final int REQUEST_FORWARD_PAGE = 65314;
    private static final int REQUEST_SEND_EMAIL = 65315;
    private static final int REQUEST_FORWARD_EDITOR = 65316;
    private static final int REQUEST_GROUP_PICKER = 65317;
    private static final int REQUEST_GROUP_FORWARD = 65318;
    private static final int REQUEST_CREATE_NOTE = 65319;

    private static final int REQUEST_QR_CODE = 65320;
    private static final int REQUEST_NOTICE_CREATE = 65321;
    private static final int REQUEST_READ_BOOK_BIND = 65322;

    private static final int REQUEST_MAGAZINE_VIEW = 65323;

    private static final int REQUEST_SHARE_TO_CHAT = 65324;

    private static final int REQUEST_SHARE_PICTURES = 65325;


    /**
     * Built once in onCreate. Later methods read it without null checks, because onCreate finishes
     * before initViews whenever it is null.
     */
    private ForwardParams forwardParams;
    /**
     * Read from the same extra that buildForwardParams uses. Many handlers dereference it
     * directly, which is safe only because a null source data also makes forwardParams null and
     * ends onCreate early.
     */
    private SourceData sourceData;

    private Button leftButton;
    private TextView titleView;
    private View loadingView;

    private SwipeListView historyListView;
    private ListFooter listFooter;
    private ForwardHeader forwardHeader;

    private ArrayList<ForwardHistory> histories;
    private GroupHistoryAdapter historyAdapter;
    /**
     * Stores and loads forward histories. The name notwithstanding, every history read and write
     * in this class goes through it.
     */
    private ConversationOpener historyStore;
    private ShareHelper shareHelper;
    /**
     * Reused as the result carrier: copyResourceToFolder puts "aid" and "target" extras into it
     * before setResult.
     */
    private Intent resultIntent = new Intent();

    /**
     * Set to true when a history row is tapped, and reset to false when a notebook or group picker
     * returns a selection.
     */
    private boolean isHistoryClicked = false;

    private ForwardEmail forwardEmail;

    //上传相关的
    private View loadingIndicator;//加载进度视图
    /**
     * Holds the most recent picture upload so that onBackPressed can cancel it while the upload
     * overlay is visible.
     */
    private CloudUploadTask cloudUploadTask;
    private View uploadView;//上传进度视图
    private ProgressBar uploadProgressBar;
    private TextView uploadCloseButton;//关闭上传视图按钮
    private TextView uploadProgressText;//进度文本
    private View uploadingLayout;//上传进行中布局
    private View uploadSuccessLayout;//上传成功布局
    private View uploadFailLayout;//上传失败布局
    private TextView uploadRetryText;//重新上传按钮

    /**
     * Posts the contribute entity built in onTopic. It is created in initUploadTask, and its
     * callback hides loadingView and reports the result.
     */
    private ForwardUploadTask uploadTask;


    /**
     * The conversation chosen before ShareToChatActivity is launched. onActivityResult reads it
     * when REQUEST_SHARE_TO_CHAT or REQUEST_SHARE_PICTURES returns, to know where the edited
     * message goes.
     */
    private ConversationInfo pendingConversation;

    /**
     * EventBus subscriber: any ForwardCompleteEvent posted while this screen is registered closes
     * it.
     */
    @Subscribe
    public void completeForward(ForwardCompleteEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before every early return, so the unregister in onDestroy always has
        // a matching registration, even when the screen finishes at once.
        EventBus.getDefault().register(this);
        // A logged-out user is sent to login and the screen closes. This must run before
        // initViews, because loadSavedOptions dereferences the current account.
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().toLogin();
            finish();
            return;
        }
        setContentView(R.layout.activity_topic_forward);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to forward.
        if (bundle == null) {
            finish();
            return;
        }
        // buildForwardParams returns null both when the source data extra is missing and when the
        // mode derives attachments but the source type is not recognised.
        forwardParams = buildForwardParams(bundle);
        sourceData = bundle.getParcelable(SOURCE_DATA_KEY);
        if (forwardParams == null) {
            finish();
            return;
        }

        // Must run before initViews, because loadOptions, called from there, builds every option
        // from these label strings.
        initLabels();

        historyStore = new ConversationOpener();

        shareHelper = new ShareHelper(this);

        initViews();

        // Created last because only onTopic uses it, and that can only be triggered from the
        // header after initViews.
        initUploadTask();
    }

    /**
     * Resolves each label from resources so that option names follow the app's language.
     * loadOptions and the label comparisons depend on these values.
     */
    private void initLabels() {
        noteLabel = getString(R.string.forward_note);
        groupLabel = getString(R.string.forward_groups);
        messageLabel = getString(R.string.forward_messages);
        collectionLabel = getString(R.string.forward_collections);
        noticeLabel = getString(R.string.forward_notice);
        wechatLabel = getString(R.string.forward_wechat);
        momentsLabel = getString(R.string.forward_wechatmemounts);
        contactsLabel = getString(R.string.forward_contacts);
        courseLabel = getString(R.string.forward_course);
        copyLinkLabel = getString(R.string.forward_copyurl);
        emailLabel = getString(R.string.forward_email);
        qqLabel = getString(R.string.forward_qq);
        contributeLabel = getString(R.string.forward_contribute);
        dynamicLabel = getString(R.string.forward_dynamic);
        siteMailLabel = getString(R.string.forward_mail);
        qrCodeLabel = getString(R.string.forward_qrcode);
        readBookLabel = getString(R.string.forward_read_book);
    }

    /**
     * Turns the raw extras into ForwardParams. Modes 1 and 3 keep the given attachments. Mode 2
     * drops them so that the pictures in the source data are the only content. Any other mode uses
     * the given attachments if there are some, and otherwise builds one attachment from the source
     * object chosen by sourceType. Example: mode 0, no attachments and sourceType 11 with no user
     * gives one resource attachment created with the current account.
     */
    private ForwardParams buildForwardParams(Bundle bundle) {
        int forwardMode = bundle.getInt(FORWARD_MODE_KEY);
        SourceData sourceData = bundle.getParcelable(SOURCE_DATA_KEY);
        ArrayList<Attachment> attachments = bundle.getParcelableArrayList(ATTACHMENTS_KEY);
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        // Checked after the attachment default so that a missing source ends the whole build with
        // null.
        if (sourceData == null) {
            return null;
        }
        // Normalises a missing picture list to an empty ArrayList so that later code can test
        // isEmpty on it.
        if (sourceData.getPictureInfoList() == null) {
            sourceData.setPictureInfoList(new ArrayList<ForwardPictureInfo>());
        }
        ForwardParams params = new ForwardParams();
        params.setSourceType(sourceData.getSourceType());
        params.setForwardMode(forwardMode);
        params.setSourceData(sourceData);
        params.setAttachmentList(attachments);

        int sourceType = params.getSourceType();
        int mode = params.getForwardMode();
        SourceData mSourceData = params.getSourceData();
        List<Attachment> realAttachments = new ArrayList<>();
        // Modes 1 and 3 pass the caller's attachments through as a fresh list, so later edits do
        // not touch the bundle's list.
        if (mode == 1 || mode == 3) {
            realAttachments.addAll(attachments);
            params.setAttachmentList(realAttachments);
        } else if (mode == 2) {
            params.setSourceData(sourceData);
            params.setAttachmentList(realAttachments);
        } else {
            // Attachments supplied by the caller win over anything that could be derived from
            // sourceType.
            if (CollectionStringUtils.isNotEmpty(attachments)) {
                realAttachments.addAll(attachments);
                params.setAttachmentList(realAttachments);
            } else {
                Attachment attachment = null;
                if (sourceType == 1) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getTopic());
                } else if (sourceType == 7) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getGroup());
                } else if (sourceType == 2) {
                    if (mSourceData.getUser() == null) {
                        AccountManager.getInstance().getAccount();
                    }
                    attachment = ForwardHelper.createAttachment(this, mSourceData.getNoteInfo());
                } else if (sourceType == 10) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getNoteBook());
                } else if (sourceType == 3
                        || sourceType == 4
                        || sourceType == 6
                        || sourceType == 5) {
                    // These four subject types share one helper, which receives the type to tell
                    // them apart.
                    attachment = ForwardHelper.createAttachment(mSourceData.getSubjectJson(), sourceType);
                } else if (sourceType == 17) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getCourseJson(), sourceType);
                } else if (sourceType == 16) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getSubjectJson(), sourceType);
                } else if (sourceType == 8) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getNoticeInfo());
                } else if (sourceType == 9) {
                    // Types 9, 43 and 45 carry a ready-made chat attachment that is forwarded
                    // unchanged.
                    attachment = mSourceData.getChatAttachment();
                } else if (sourceType == 11) {
                    // Falls back to the logged-in account when the source carries no user, so the
                    // resource attachment always has an owner.
                    Account account = mSourceData.getUser();
                    if (account == null) {
                        account = AccountManager.getInstance().getAccount();
                    }
                    attachment = ForwardHelper.createAttachment(mSourceData.getResource(), account);
                } else if (sourceType == 18) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getCloudDiskFile());
                } else if (sourceType == 20) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getUserForwordInfo());
                } else if (sourceType == 21) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getCourseInfoBean());
                } else if (sourceType == 22) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getAttStudyRoom());
                } else if (sourceType == 23) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getAttChatGroup());
                } else if (sourceType == 24) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getAppDownLoadObj());
                } else if (sourceType == 25) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getAttWebPage());
                } else if (sourceType == 27) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getReminder());
                } else if (sourceType == 37) {
                    // Same account fallback as type 11, but the helper is called with the account
                    // first, which selects a different overload.
                    Account account = mSourceData.getUser();
                    if (account == null) {
                        account = AccountManager.getInstance().getAccount();
                    }
                    attachment = ForwardHelper.createAttachment(account, mSourceData.getResource());
                } else if (sourceType == 38) {
                    attachment = ForwardHelper.createGroupCloudAttachment(mSourceData.getCloudDiskFile());
                } else if (sourceType == 40) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getAttCourseCloneInfo());
                } else if (sourceType == 41) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getSubjectJson());
                } else if (sourceType == 43) {
                    attachment = mSourceData.getChatAttachment();
                } else if (sourceType == 44) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getAttClassQRCodeInfo());
                } else if (sourceType == 45) {
                    attachment = mSourceData.getChatAttachment();
                } else if (sourceType == 48) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getResource(), mSourceData.getGroup());
                } else if (sourceType == 47) {
                    attachment = ForwardHelper.createAttachment(mSourceData.getTopicFolder(), mSourceData.getGroup());
                } else {
                    return null;
                }
                // A helper that returns null leaves the list empty rather than failing, so the
                // screen still opens with no attachment.
                if (attachment != null) {
                    realAttachments.add(attachment);
                }
                params.setAttachmentList(realAttachments);
            }
        }
        return params;
    }

    /**
     * Builds the list in a fixed order. The search bar is added as the first header and the
     * ForwardHeader as the second, so search sits above the options. loadOptions must run before
     * refreshHeader, because refreshHeader hands the options list to the header.
     */
    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        // Source type 40 uses its own fixed title; every other type shows the generic share title.
        if (forwardParams.getSourceType() == 40) {
            titleView.setText("克隆课程");
        } else {
            titleView.setText(getString(R.string.forward_shard));
        }
        loadingView = findViewById(R.id.viewLoading);
        historyListView = (SwipeListView) findViewById(R.id.lvHistory);
        // Rows swipe only to the left, where the pin and delete actions handled by
        // historyActionListener are reached.
        historyListView.setRightSwipeEnabled(false);
        historyListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);

        // Inflated without a parent because it is only used as a list header view.
        View searchView = getLayoutInflater().inflate(R.layout.search_bar_normal, null);

        SearchBar searchBar = (SearchBar) searchView;
        searchBar.setStyle(1);
        historyListView.addHeaderView(searchView);

        listFooter = new ListFooter(this);
        historyListView.addFooterView(listFooter);
        // Footer loading stays off until reloadHistories knows whether there are any rows.
        listFooter.setLoadEnable(false);
        loadOptions();
        forwardHeader = new ForwardHeader(this);
        // Tapping the search bar opens chat search in forward mode with the current attachments
        // and loaded histories, so a found chat can be forwarded to directly.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForwardActivity.this,
                        SelectChatSearchActivity.class);
                Bundle extras = new Bundle();
                extras.putInt(ChatModes.EXTRA_FROM,
                        ChatModes.FROM_FORWARD);
                extras.putInt(ChatModes.EXTRA_FROM_TYPE,
                        ChatModes.FROM_FORWARD);
                ArrayList<Attachment> atts = new ArrayList<Attachment>();
                atts.addAll(forwardParams.getAttachmentList());
                extras.putParcelableArrayList("attachmentList", atts);
                // Passes the histories list as it stands at tap time. Before the first background
                // load completes, it is still empty.
                extras.putParcelableArrayList("histories",
                        histories);

                extras.putBoolean("choiceModel", false);
                extras.putBoolean("selectModel", true);
                extras.putInt("selCount", 0);
                // Only the first picture goes along as an image message body. If it cannot be
                // turned into a body, the tap is abandoned after a toast.
                List<ForwardPictureInfo> pictureInfoList = sourceData.getPictureInfoList();
                if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
                    ForwardPictureInfo info = pictureInfoList.get(0);
                    ChatMessageBody body = info == null ? null : buildPictureBody(info);
                    if (body == null) {
                        ToastUtil.showToast(ForwardActivity.this, "获取图片失败");
                        return;
                    }
                    extras.putParcelable("EMMessageBody", body);
                }
                intent.putExtras(extras);
                startActivityForResult(intent, REQUEST_CHAT_SELECT);
            }
        });
        // Options are applied to the header before it is added to the list, so the first layout
        // already shows them.
        refreshHeader();

        forwardHeader.setOnForwardListener(this);
        historyListView.addHeaderView(forwardHeader);

        // Created empty here and filled later on the UI thread by reloadHistories.
        histories = new ArrayList<>();
        historyAdapter = new GroupHistoryAdapter(this, histories);
        historyAdapter.setHistoryActionListener(historyActionListener);
        historyListView.setAdapter(historyAdapter);

        historyListView.setOnItemClickListener(this);
        historyListView.setOnScrollListener(scrollListener);

        reloadHistories();

        loadingIndicator = findViewById(R.id.loading);
        // Hidden at start, and again after each network step that shows it.
        loadingIndicator.setVisibility(View.GONE);

        uploadView = findViewById(R.id.upload_view);
        // The overlay stays hidden until UploadCallback.onStart shows it for a picture upload.
        uploadView.setVisibility(View.GONE);
        uploadProgressBar = (ProgressBar) uploadView.findViewById(R.id.progress_bar);
        uploadCloseButton = (TextView) uploadView.findViewById(R.id.btn_close);
        uploadProgressText = (TextView) uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        uploadSuccessLayout = uploadView.findViewById(R.id.rl_upload_success);
        uploadFailLayout = uploadView.findViewById(R.id.rl_upload_fail);
        uploadRetryText = (TextView) uploadView.findViewById(R.id.tv_fail_reload);
        uploadRetryText.setText("上传失败");

    }

    /**
     * Handles the swipe actions on a history row. Pinning (top sign 0) happens at once, but
     * unpinning and hiding both ask for confirmation first. Cancelling either dialog closes the
     * swiped row so it does not stay open.
     */
    private GroupHistoryAdapter.HistoryActionListener historyActionListener = new GroupHistoryAdapter.HistoryActionListener() {
        @Override
        public void onTopClicked(final ForwardHistory history) {
            if (history.getTopSign() == 0) {
                toggleHistoryTop(history);
            } else {
                ConfirmDialog dialog = new ConfirmDialog(ForwardActivity.this);
                dialog.setMessage("确定取消置顶吗？");
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toggleHistoryTop(history);
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        historyListView.closeOpenedItems();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onDeleteClicked(final ForwardHistory history) {
            // Hiding is confirmed first; deleteHistory then hides the record for the current
            // account rather than removing it.
            ConfirmDialog dialog = new ConfirmDialog(ForwardActivity.this);
            dialog.setMessage("真的要取消显示这条记录吗?");
            dialog.setPositiveButton(getString(
                    R.string.validate_listview_Sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteHistory(history);

                        }
                    });
            dialog.setNegativeButton(getString(
                    R.string.validate_listview_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            historyListView.closeOpenedItems();
                            dialog.dismiss();
                        }
                    });
            dialog.setCancelable(false);
            dialog.show();
        }
    };


    /**
     * Flips the pin flag: 0 becomes 1, and any other value becomes 0. It stamps the current time,
     * persists the record, then reloads the whole list so the new order comes from the store.
     */
    private void toggleHistoryTop(ForwardHistory history) {
        historyListView.closeOpenedItems();
        if (history.getTopSign() == 0) {
            history.setTopSign(1);
        } else {
            history.setTopSign(0);
        }
        history.setUpdateTime(System.currentTimeMillis());
        historyStore.updateHistory(ForwardActivity.this, history);
        reloadHistories();
    }

    /**
     * Closes the swiped row before the list is rebuilt, then hides the record for the current
     * account and reloads.
     */
    private void deleteHistory(ForwardHistory forwardHistory) {
        historyListView.closeOpenedItems();
        historyStore.hideHistory(ForwardActivity.this,
                AccountManager.getInstance().getAccount(),
                forwardHistory);
        reloadHistories();
    }

    /**
     * Both header sections get the same ordered options list, so reordering it and calling this
     * again updates the whole header.
     */
    private void refreshHeader() {
        forwardHeader.setupOptions(options, forwardParams);
        forwardHeader.setupMoreOptions(options, forwardParams);
    }

    /**
     * The ordered option list shown in the header. After loadOptions its first four entries are
     * always the entries of mainOptions.
     */
    private List<ForwardOption> options = new ArrayList<>();
    /**
     * The four options pinned to the front: note, group, message and site mail, in that order.
     */
    private List<ForwardOption> mainOptions = new ArrayList<>();


    /**
     * Builds the 16 default options, then uses the saved order only if it has the same size and
     * every default has a saved match on icon, disabled icon and label. Either way, the four main
     * options are forced to the front and followed by the rest in the chosen order, skipping their
     * labels. Example: a saved order starting course, note, group gives note, group, message,
     * mail, course and then the rest.
     */
    private void loadOptions() {
        List<ForwardOption> newOptions = new ArrayList<>();

        ForwardOption option1 = new ForwardOption(
                "ic_forward_note",
                "ic_forward_note",
                noteLabel);
        newOptions.add(option1);
        ForwardOption option2 = new ForwardOption(
                "ic_forward_group",
                "ic_forward_group",
                groupLabel);
        newOptions.add(option2);

        ForwardOption option3 = new ForwardOption(
                "ic_forward_message",
                "ic_forward_message",
                messageLabel);
        newOptions.add(option3);

        ForwardOption mail = new ForwardOption(
                "icon_forward_mail",
                "icon_forward_mail",
                siteMailLabel);
        newOptions.add(mail);

        ForwardOption collection = new ForwardOption(
                "ic_forward_shufang",
                "ic_forward_shufang",
                collectionLabel);
        newOptions.add(collection);

        ForwardOption notice = new ForwardOption(
                "ic_forward_notice",
                "ic_forward_notice",
                noticeLabel);
        newOptions.add(notice);

        // The second icon is the one shown when the option is unavailable. WeChat, moments and QQ
        // have distinct unavailable icons, while the others reuse their normal icon.
        ForwardOption wechat = new ForwardOption(
                "ic_forward_weixin",
                "ic_forward_weixin_unavailable",
                wechatLabel);
        newOptions.add(wechat);

        ForwardOption wechatMemounts = new ForwardOption(
                "ic_forward_wx_friends",
                "ic_forward_wx_friends_unavailable",
                momentsLabel);
        newOptions.add(wechatMemounts);

        ForwardOption qrCode = new ForwardOption(
                "ic_forward_qrcode",
                "ic_forward_qrcode",
                qrCodeLabel);
        newOptions.add(qrCode);

        ForwardOption copy = new ForwardOption(
                "ic_forward_copy_link",
                "ic_forward_copy_link",
                copyLinkLabel);
        newOptions.add(copy);

        ForwardOption email = new ForwardOption(
                "ic_forward_email",
                "ic_forward_email",
                emailLabel);
        newOptions.add(email);
        ForwardOption qq = new ForwardOption(
                "ic_forward_qq",
                "ic_forward_qq_unavailable",
                qqLabel);
        newOptions.add(qq);
        ForwardOption contribute = new ForwardOption("ic_forward_contribute",
                "ic_forward_contribute", contributeLabel);
        newOptions.add(contribute);
        ForwardOption mContact = new ForwardOption("ic_forward_contacts",
                "ic_forward_contacts",
                contactsLabel);
        newOptions.add(mContact);
        ForwardOption course = new ForwardOption("ic_forward_course",
                "ic_forward_course",
                courseLabel);
        newOptions.add(course);

        ForwardOption readBook = new ForwardOption("icon_forward_read_book",
                "icon_forward_read_book",
                readBookLabel);
        newOptions.add(readBook);

        // Loaded per account; null when nothing usable was saved.
        List<ForwardOption> sortedOptions = loadSavedOptions();
        boolean needSort = false;
        // A missing, empty or different-sized saved list means the set of options has changed. For
        // example, a list saved before an option was added has 15 entries and falls back to the
        // defaults.
        if (sortedOptions == null
                || sortedOptions.isEmpty()
                || newOptions.size() != sortedOptions.size()) {
            needSort = true;
        } else {
            boolean changed = false;
            // Each default must appear somewhere in the saved list with all three fields equal.
            // The first one without a match marks the saved order as stale.
            for (ForwardOption newOption : newOptions) {
                boolean exist = false;
                for (ForwardOption sortedOption : sortedOptions) {
                    if (!exist
                            && StringUtils3.isEqual(newOption.getIcon(),
                            sortedOption.getIcon())
                            && StringUtils3.isEqual(newOption.getDisabledIcon(),
                            sortedOption.getDisabledIcon())
                            && StringUtils3.isEqual(newOption.getOption(),
                            sortedOption.getOption())) {
                        exist = true;
                    }
                }
                if (!exist) {
                    changed = true;
                    break;
                }
            }
            if (changed) {
                needSort = true;
            } else {
                needSort = false;
            }
        }
        // On a mismatch the defaults replace the saved order. Nothing is written back here; the
        // order is only saved after a sort or a promotion.
        if (needSort) {
            options.clear();
            options.addAll(newOptions);
        } else {
            options.clear();
            options.addAll(sortedOptions);
        }
        // mainOptions is rebuilt from this call's default objects, so the pinned four are the
        // fresh instances even when the saved order is used for the rest.
        mainOptions.clear();
        mainOptions.add(option1);
        mainOptions.add(option2);
        mainOptions.add(option3);
        mainOptions.add(mail);

        // The merge compares by label only, so a saved copy of a main option is dropped in favour
        // of the pinned instance and appears once.
        List<ForwardOption> all = new ArrayList<>();
        all.addAll(mainOptions);
        for (ForwardOption option : options) {
            boolean exist = false;
            for (ForwardOption mainOption : mainOptions) {
                if (StringUtils3.isEqual(option.getOption(), mainOption.getOption())) {
                    exist = true;
                }
            }
            if (!exist) {
                all.add(option);
            }
        }
        // The options list object is kept and refilled rather than replaced.
        options.clear();
        options.addAll(all);
        all.clear();
    }


    /**
     * Returns the per-account saved order, or null when no value is stored, the value is empty or
     * Gson cannot parse it. The account is dereferenced directly, which relies on onCreate having
     * returned early for a logged-out user.
     */
    private List<ForwardOption> loadSavedOptions() {
        Account account = AccountManager.getInstance().getAccount();
        SharedPreferences sp = getSharedPreferences(account.getUid() + "_" + FORWARD_PARAMS_PREF, MODE_PRIVATE);

        String jsonSortedOption = sp.getString(SORTED_OPTIONS_KEY, null);
        if (!StringUtils3.isEmpty(jsonSortedOption)) {
            try {
                List<ForwardOption> stored = JsonHelper.getGson().fromJson(jsonSortedOption, new TypeToken<List<ForwardOption>>() {
                }.getType());
                return stored;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Serialises the whole list with Gson and writes it with commit, which stores it synchronously
     * on the calling thread and overwrites the previous order.
     */
    private void saveSortedOptions(List<ForwardOption> options) {
        String jsonSortedOption = JsonHelper.getGson().toJson(options);
        Account account = AccountManager.getInstance().getAccount();
        SharedPreferences sp = getSharedPreferences(account.getUid() + "_" + FORWARD_PARAMS_PREF, MODE_PRIVATE);
        sp.edit().putString(SORTED_OPTIONS_KEY, jsonSortedOption).commit();
    }


    /**
     * Switches footer loading off as soon as every row fits on screen. Only reloadHistories turns
     * it back on.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount <= visibleItemCount) {
                listFooter.setLoadEnable(false);
            }
        }
    };

    /**
     * Loads and prunes histories on a worker thread, then swaps them into the adapter on the UI
     * thread. The isFinishing check skips view updates once the screen is closing. The worker's
     * list is cleared after its items have been copied into histories.
     */
    private void reloadHistories() {
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ForwardHistory> list = historyStore.loadHistories(context);
                removeInvalidHistories(context, list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (list.isEmpty()) {
                            // No histories means no history heading and no footer loading.
                            forwardHeader.setHistoryTagVisibility(View.GONE);
                            listFooter.setLoadEnable(false);
                        } else {
                            forwardHeader.setHistoryTagVisibility(View.VISIBLE);
                            listFooter.setLoadEnable(true);
                            listFooter.loadComplete();
                        }
                        histories.clear();
                        histories.addAll(list);
                        historyAdapter.notifyDataSetChanged();
                        list.clear();
                    }
                });
            }
        }).start();
    }


    /**
     * Drops histories whose target is no longer usable. Group (1) and conversation (3) rows are
     * kept as they are. A notebook row (2) other than id "-1" is dropped, and removed from the
     * store, when the notebook is missing locally, has edit status 2 or is not operable. A
     * collection row (4) must resolve to a locally known folder, or to one whose key is "0". Any
     * other target type is kept unchanged.
     */
    private void removeInvalidHistories(Context context, List<ForwardHistory> histories) {
        NotebookDao notebookDao = NotebookDao.getInstance(this);
        GroupForwardDao groupForwardDao = new GroupForwardDao(context);
        Iterator<ForwardHistory> iterator = histories.iterator();
        while (iterator.hasNext()) {
            ForwardHistory forwardHistory = iterator.next();
            int targetType = forwardHistory.getTargetType();
            if (targetType == 1) {
                continue;
            } else if (targetType == 2) {
                // The "-1" notebook id is never looked up, so that entry always survives;
                // openNoteEditor turns a "-1" notebook into a null notebook.
                if (!"-1".equals(forwardHistory.getId())) {
                    NoteBook noteBook = notebookDao.getNotebook(forwardHistory.getId());
                    if (noteBook == null || noteBook.getEditStatus() == 2) {
                        iterator.remove();
                        historyStore.removeHistory(this, forwardHistory);
                        continue;
                    } else if (noteBook != null && noteBook.getOperable() == 0) {
                        iterator.remove();
                        historyStore.removeHistory(this, forwardHistory);
                    }
                }
            } else if (targetType == 3) {
                continue;
            } else if (targetType == 4) {
                // A collection history stores its folder as Resource JSON. If that cannot be
                // parsed, the row is only dropped from this list and the store is left unchanged.
                Resource historyResource = JsonHelper.getGson().fromJson(forwardHistory.getJson(), Resource.class);
                if (historyResource == null) {
                    iterator.remove();
                    continue;
                }
                boolean resourceChecked = false;
                Resource lastResource = null;
                // The local lookup needs both key and catalogue id. Example: a stored folder with
                // key "0" and no catalogue id skips the DAO and is accepted by the check below,
                // using the stored copy.
                if (!StringUtils3.isEmpty(historyResource.getKey())
                        && !StringUtils3.isEmpty(historyResource.getCataid())) {
                    ResourceOrderDao resourceOrderDao = ResourceOrderDao.getInstance(context);
                    lastResource = resourceOrderDao.findResource(AccountManager.getInstance().getAccount().getUid(),
                            historyResource.getCataid(), historyResource.getKey());
                    if (lastResource != null) {
                        resourceChecked = true;
                    }
                }
                if (!resourceChecked && StringUtils3.isEqual("0", historyResource.getKey())) {
                    resourceChecked = true;
                    lastResource = historyResource;
                }
                // A valid folder has its JSON replaced in memory by the local copy and its folder
                // field cleared. Outside picture mode the row is also dropped when the current
                // content cannot be built into a Resource, since nothing could be added to the
                // folder.
                if (resourceChecked) {
                    if (forwardParams.getForwardMode() == 2) {
                        forwardHistory.setJson(JsonHelper.getGson().toJson(lastResource));
                        forwardHistory.setFolder(null);
                    } else {
                        if (forwardHeader.buildResource(sourceData, forwardParams) == null) {
                            iterator.remove();
                        } else {
                            forwardHistory.setJson(JsonHelper.getGson().toJson(lastResource));
                            forwardHistory.setFolder(null);
                        }
                    }

                } else {
                    // An unresolvable folder is dropped from the list and deleted from the group
                    // forward DAO under target type 4 for the current account.
                    iterator.remove();
                    groupForwardDao.deleteHistory(AccountManager.getInstance().getAccount().getUid(), forwardHistory.getId(),
                            4);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (uploadView.getVisibility() == View.VISIBLE) {
            uploadView.setVisibility(View.GONE);
            if (cloudUploadTask != null) {
                cloudUploadTask.onCancelled();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks data-folder permission for the first group only. If allowed, the user is asked
     * whether to share the resource into the group's folder. If denied, or if the check fails, the
     * plain group editor opens instead. The loading indicator covers the check.
     */
    private void checkGroupsForResource(final List<Group> groups, final Resource resource) {
        GroupManager manager = GroupManager.getInstance(this);
        manager.checkDataFolderAuth(groups.get(0), new GroupManager.CheckCallback() {
            @Override
            public void onStart() {
                loadingIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(boolean allowed) {
                if (allowed) {
                    confirmGroupForward(groups, resource);
                } else {
                    openGroupEditor(groups);
                }
                loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onError(String msg) {
                openGroupEditor(groups);
                loadingIndicator.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the share popup anchored to the title view. Choosing share forwards the resource into
     * the group, cancelling falls back to the group editor, and dismissing does nothing.
     */
    private void confirmGroupForward(final List<Group> groups, final Resource resource) {
        GroupShareDialog dialog = new GroupShareDialog(titleView, ForwardActivity.this);
        dialog.setCallback(new GroupShareDialog.GroupShareCallback() {
            @Override
            public void onShareToGroup() {
                forwardResourceToGroup(groups, resource);
            }

            @Override
            public void onShareCanceled() {
                openGroupEditor(groups);
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.showPopup();
    }

    /**
     * Acts only when exactly one group was chosen, which is the case for history taps. The
     * forwarder's result returns as REQUEST_GROUP_FORWARD.
     */
    private void forwardResourceToGroup(final List<Group> groups, final Resource resource) {
        if (groups.size() == 1) {
            Group group = groups.get(0);
            if (resource == null) {
                ToastUtil.showToast(this, "数据源出错!");
                return;
            }
            GroupResourceForwarder.forward(this, group, resource, REQUEST_GROUP_FORWARD);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        isHistoryClicked = true;
        if (CommonUtils.isFastClick(300L)) {
            return;
        }
        // Header views were added with null data, so tapping the search bar or option header area
        // yields null here and is ignored.
        ForwardHistory history = (ForwardHistory) parent.getItemAtPosition(position);
        if (history == null) {
            return;
        }
        int targetType = history.getTargetType();
        // Group targets: with a resource that may go into a folder and a group allowing
        // data-folder adds (flag 1), the permission check decides the route. Otherwise the group
        // editor opens directly and the tap is tracked with the same code as onGroup. A row whose
        // group is gone is removed.
        if (targetType == 1
                || targetType == 5
        ) {
            Group group = history.getGroup();
            if (group != null) {
                List<Group> groups = new ArrayList<>();
                groups.add(group);
                Resource resource = ForwardResourceBuilder.getInstance().buildResource(sourceData, forwardParams);
                if (resource != null && ForwardResourceBuilder.getInstance().canAddToFolder(resource)
                        && group.getGroupAuth().getAddDataFolder() == 1) {
                    checkGroupsForResource(groups, resource);
                } else {
                    openGroupEditor(groups);
                    ForwardTracker.getInstance().track(forwardParams, 2);
                }
            } else {
                removeHistoryItem(history);
            }
        } else if (targetType == 2) {
            // Notebook target: opens the note editor for that notebook and tracks with the same
            // code as onNotebook, or removes the row if the notebook is missing.
            NoteBook noteBook = history.getNoteBook();
            if (noteBook != null) {
                List<NoteBook> noteBooks = new ArrayList<>();
                noteBooks.add(noteBook);
                openNoteEditor(noteBooks);
                ForwardTracker.getInstance().track(forwardParams, 1);
            } else {
                removeHistoryItem(history);
            }
        } else if (targetType == 3) {
            // Conversation target: forwards into that chat and tracks with the same code as
            // onChat, or removes the row if the conversation is missing.
            ConversationInfo conversation = history.getConversationInfo();
            if (conversation != null) {
                forwardToConversation(conversation);
                ForwardTracker.getInstance().track(forwardParams, 3);
            } else {
                removeHistoryItem(history);
            }
        } else if (targetType == 4) {
            // Collection folder target, tracked with the same code as onSaveToCollection. In
            // picture mode the first picture is uploaded into the folder from history. Otherwise
            // the content is built into a Resource and copied there after a duplicate check.
            ForwardTracker.getInstance().track(forwardParams, 6);
            if (forwardParams.getForwardMode() == 2) {
                uploadResourcePictures(history.getFolder());
                return;
            }
            Resource resource = forwardHeader.buildResource(forwardParams);
            if (resource == null) {
                return;
            }
            addResourceToCollection(resource, history.getFolder());
        }
    }


    /**
     * Removes the first row with the same id from both the store and the visible list, then
     * refreshes the adapter. Every listed history must have a non-null id, because equals is
     * called on it.
     */
    private void removeHistoryItem(ForwardHistory history) {
        for (int i = 0; i < histories.size(); i++) {
            if (histories.get(i).getId().equals(history.getId())) {
                historyStore.removeHistory(this, histories.get(i));
                histories.remove(i);
                historyAdapter.notifyDataSetChanged();
                return;
            }
        }
    }


    @Override
    public void onCopyLink() {
        ForwardTracker.getInstance().track(forwardParams, 11);
        copyShareLinkAndFinish(forwardParams);
    }

    @Override
    public void onNotebook() {
        ForwardTracker.getInstance().track(forwardParams, 1);
        openNotebookSelector();
    }

    /**
     * Picked notebooks come back as REQUEST_NOTEBOOK_SELECT and open the note editor.
     */
    private void openNotebookSelector() {
        Intent intent = new Intent(this, NoteBookSelectorActivity.class);
        startActivityForResult(intent, REQUEST_NOTEBOOK_SELECT);
    }

    @Override
    public void onGroup() {
        ForwardTracker.getInstance().track(forwardParams, 2);
        openGroupPicker();
    }

    @Override
    public void onChat() {
        ForwardTracker.getInstance().track(forwardParams, 3);
        Intent intent = new Intent(this, SelectChatSearchActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(ChatModes.EXTRA_FROM, ChatModes.FROM_FORWARD);
        ArrayList<Attachment> atts = new ArrayList<>();
        atts.addAll(forwardParams.getAttachmentList());
        extras.putParcelableArrayList("attachmentList", atts);
        List<ForwardPictureInfo> pictureInfoList = sourceData.getPictureInfoList();
        if (pictureInfoList != null && !pictureInfoList.isEmpty()) {
            ForwardPictureInfo info = pictureInfoList.get(0);
            ChatMessageBody body = info == null ? null : buildPictureBody(info);
            if (body == null) {
                ToastUtil.showToast(ForwardActivity.this, "获取图片失败");
                return;
            }
            extras.putParcelable("EMMessageBody", body);
        }
        extras.putBoolean("choiceModel", false);
        intent.putExtras(extras);
        ActivityLauncher.launchForResult(this, intent, REQUEST_CHAT_SELECT);
    }

    @Override
    public void onNotice() {
        ForwardTracker.getInstance().track(forwardParams, 7);
        openCreateNotice();
    }


    /**
     * Passes copies of the attachments and, when present, the pictures. The editor's result comes
     * back as REQUEST_CREATE_NOTICE.
     */
    private void openCreateNotice() {
        Intent intent = new Intent(this, CreateNoticeActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ChatModes.EXTRA_FROM,
                ChatModes.FROM_FORWARD);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.addAll(forwardParams.getAttachmentList());
        bundle.putParcelableArrayList("attachmentList", attachments);
        if (sourceData.getPictureInfoList() != null) {
            bundle.putParcelableArrayList("pictureList", new ArrayList<>(sourceData.getPictureInfoList()));
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_NOTICE);
    }

    /**
     * Returns null for a null or empty input, and otherwise a list that leaves out pictures
     * without a usable local file. That list may itself be empty.
     */
    private List<ChatMessageBody> buildPictureBodies(List<ForwardPictureInfo> pictureInfos) {
        if (pictureInfos == null || pictureInfos.isEmpty()) {
            return null;
        }
        List<ChatMessageBody> bodies = new ArrayList<>();
        for (ForwardPictureInfo info : pictureInfos) {
            ChatMessageBody body = buildPictureBody(info);
            if (body != null) {
                bodies.add(body);
            }
        }
        return bodies;
    }

    /**
     * An empty path shows a toast and gives null; a path whose file does not exist gives null
     * silently. Otherwise the file is wrapped as an IMAGE message body for the chat SDK.
     */
    private ChatMessageBody buildPictureBody(ForwardPictureInfo info) {
        ChatMessageBody body = new ChatMessageBody();
        if (TextUtils.isEmpty(info.getLocalPath())) {
            ToastUtil.showToast(ForwardActivity.this, "获取图片失败");
            return null;
        }
        File file = new File(info.getLocalPath());
        if (!file.exists()) {
            return null;
        }
        EMImageMessageBody imageMessageBody = new EMImageMessageBody(file);
        body.setMessageBody(imageMessageBody);
        body.setType(EMMessage.Type.IMAGE);
        return body;
    }

    /**
     * With no attachments, picture mode goes through the compose screen with the pictures, and
     * other modes ask for confirmation and then send. With attachments, the compose screen opens
     * with only the first attachment, and the chosen conversation is kept in pendingConversation
     * until its result arrives.
     */
    private void forwardToConversation(final ConversationInfo conversation) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.addAll(forwardParams.getAttachmentList());
        String name = conversation.getTitle();
        if (attachments.isEmpty()) {
            if (forwardParams.getForwardMode() == 2) {
                forwardPicturesToConversation(conversation, name);
                return;
            }
            confirmConversationForward(conversation, name);
        } else {
            pendingConversation = conversation;
            Intent intent = new Intent(this, ShareToChatActivity.class);
            // The title is the "send to" resource string followed by the conversation title.
            intent.putExtra("title", getString(R.string.comment_send_to) + name);
            intent.putExtra("attachment", attachments.get(0));
            startActivityForResult(intent, REQUEST_SHARE_TO_CHAT);
        }
    }

    /**
     * Expects the source picture list to be a non-null ArrayList, because it is cast and passed as
     * a parcelable list extra. An empty list does nothing. The compose screen's text and picks
     * return as REQUEST_SHARE_PICTURES.
     */
    private void forwardPicturesToConversation(final ConversationInfo conversation, String name) {
        ArrayList<ForwardPictureInfo> pictureInfoList =
                (ArrayList<ForwardPictureInfo>) sourceData.getPictureInfoList();
        if (pictureInfoList.isEmpty()) {
            return;
        }
        pendingConversation = conversation;
        Intent intent = new Intent(this, ShareToChatActivity.class);
        intent.putExtra("title", getString(R.string.comment_send_to) + name);
        intent.putParcelableArrayListExtra("pictureList", pictureInfoList);
        startActivityForResult(intent, REQUEST_SHARE_PICTURES);
    }

    private void confirmConversationForward(final ConversationInfo conversation, String name) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        // For conversations of type 2, the SDK's local group supplies a member count. Example:
        // title "Study" with 12 members shows "Study(12人)". An unknown group, or a count of 0,
        // gets the fixed group-chat suffix.
        if (conversation.getType() == 2) {
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(conversation.getId());
            if (emGroup != null && emGroup.getMemberCount() > 0) {
                name = name + "(" + emGroup.getMemberCount() + "人)";
            } else {
                name = name + "(群聊)";
            }
        }
        dialog.setMessage("确定转发给：\n\n" + name);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                // The dialog is dismissed before sending, so the send starts with no dialog left
                // on screen.
                sendAttachmentsToConversation(conversation);
            }
        });
        dialog.show();
    }

    /**
     * Sends the pictures picked in the compose screen first, then its text, into the pending
     * conversation; attachments are not sent on this path. The callback maps result codes to
     * toasts (1 success, 2 failure, 6 muted, 7 self-chat) and then reports RESULT_OK and finishes
     * whatever the code was. Nothing is sent if both attachments and messages are empty.
     */
    private void sendMessagesToConversation(final ConversationInfo conversation, final String content, final List<ImageItem> imageItems) {
        ArrayList<Attachment> atts = new ArrayList<>();
        atts.addAll(forwardParams.getAttachmentList());
        List<ChatMessageBody> messages = new ArrayList<>();
        if (imageItems != null && !imageItems.isEmpty()) {
            for (ImageItem item : imageItems) {
                ChatMessageBody body = ForwardHelper.createImageMessageBody(item);
                if (body != null) {
                    messages.add(body);
                }
            }
        }
        if (!TextUtils.isEmpty(content)) {
            ChatMessageBody body = ForwardHelper.createTextMessageBody(content);
            messages.add(body);
        }

        if (atts.isEmpty() && messages.isEmpty()) {
            return;
        }
        ChatForwarder forwarder = new ChatForwarder(this);
        forwarder.setConversation(conversation);

        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The result is compared with boxed Integers, so a code outside these values only
                // finishes the screen.
                if (result.equals(1)) {
                    ConversationOpener storer = new ConversationOpener();
                    storer.saveHistory(ForwardActivity.this, conversation);
                    ToastUtil.showToast(ForwardActivity.this, "转发成功");
                } else if (result.equals(2)) {
                    ToastUtil.showToast(ForwardActivity.this, "转发失败");
                } else if (result.equals(6)) {
                    // Code 6 reports a muted group chat for type 2 conversations and a muted class
                    // chat for any other type.
                    if (conversation.getType() == 2) {
                        //群聊禁言
                        ToastUtil.showToast(ForwardActivity.this, "该群聊已禁言");
                    } else {
                        //班级禁言
                        ToastUtil.showToast(ForwardActivity.this, "该班级已禁言");
                    }

                } else if (result.equals(7)) {
                    ToastUtil.showToast(ForwardActivity.this, "不能跟自己聊天");
                }
                setResult(RESULT_OK);
                finish();
            }
        };
        forwarder.sendMessages(messages, callback);
        // The history is saved as soon as sending starts, independently of the later outcome; a
        // success saves it again in the callback.
        if (conversation != null) {
            ConversationOpener storer = new ConversationOpener();
            storer.saveHistory(ForwardActivity.this, conversation);
        }
    }

    /**
     * Builds the text body before the pictures, the opposite of sendMessagesToConversation, and
     * sends it together with all attachments. Code 8 means the user has left, or the group was
     * dissolved: the conversation's history is removed after the toast. Every outcome then sets
     * RESULT_OK and finishes.
     */
    private void sendMixedToConversation(final ConversationInfo conversation, final String content, final List<ImageItem> imageItems) {
        ArrayList<Attachment> atts = new ArrayList<>();
        atts.addAll(forwardParams.getAttachmentList());
        List<ChatMessageBody> messages = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            ChatMessageBody body = ForwardHelper.createTextMessageBody(content);
            messages.add(body);
        }
        if (imageItems != null && !imageItems.isEmpty()) {
            for (ImageItem item : imageItems) {
                ChatMessageBody body = ForwardHelper.createImageMessageBody(item);
                if (body != null) {
                    messages.add(body);
                }
            }
        }

        if (atts.isEmpty() && messages.isEmpty()) {
            return;
        }
        ChatForwarder forwarder = new ChatForwarder(this);
        forwarder.setConversation(conversation);

        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    ConversationOpener storer = new ConversationOpener();
                    storer.saveHistory(ForwardActivity.this, conversation);
                    ToastUtil.showToast(ForwardActivity.this, "转发成功");
                } else if (result.equals(2)) {
                    ToastUtil.showToast(ForwardActivity.this, "转发失败");
                } else if (result.equals(6)) {
                    if (conversation.getType() == 2) {
                        //群聊禁言
                        ToastUtil.showToast(ForwardActivity.this, "该群聊已禁言");
                    } else {
                        //班级禁言
                        ToastUtil.showToast(ForwardActivity.this, "该班级已禁言");
                    }

                } else if (result.equals(7)) {
                    ToastUtil.showToast(ForwardActivity.this, "不能跟自己聊天");
                } else if (result.equals(8)) {
                    ToastUtil.showToast(ForwardActivity.this, "你已退出该群聊或该群聊已解散");
                    historyStore.removeConversationHistory(ForwardActivity.this, conversation);
                }
                setResult(RESULT_OK);
                finish();
            }
        };
        forwarder.forwardAttachmentsWithMessages(atts, messages, callback);
        if (conversation != null) {
            historyStore.saveHistory(ForwardActivity.this, conversation);
        }
    }

    /**
     * Used after the confirm dialog. Attachments are forwarded when there are any, and only
     * otherwise are the source pictures sent as image messages. Nothing happens when both are
     * empty. Result codes are handled as in sendMixedToConversation.
     */
    private void sendAttachmentsToConversation(final ConversationInfo conversation) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.addAll(forwardParams.getAttachmentList());
        List<ChatMessageBody> pictureList = buildPictureBodies(sourceData.getPictureInfoList());
        if (attachments.isEmpty() && (pictureList == null || pictureList.isEmpty())) {
            return;
        }
        ChatForwarder forwarder = new ChatForwarder(this);
        forwarder.setConversation(conversation);

        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result.equals(1)) {
                    ConversationOpener storer = new ConversationOpener();
                    storer.saveHistory(ForwardActivity.this, conversation);
                    ToastUtil.showToast(ForwardActivity.this, "转发成功");
                } else if (result.equals(2)) {
                    ToastUtil.showToast(ForwardActivity.this, "转发失败");
                } else if (result.equals(6)) {
                    if (conversation.getType() == 2) {
                        //群聊禁言
                        ToastUtil.showToast(ForwardActivity.this, "该群聊已禁言");
                    } else {
                        //班级禁言
                        ToastUtil.showToast(ForwardActivity.this, "该班级已禁言");
                    }

                } else if (result.equals(7)) {
                    ToastUtil.showToast(ForwardActivity.this, "不能跟自己聊天");
                } else if (result.equals(8)) {
                    ToastUtil.showToast(ForwardActivity.this, "你已退出该群聊或该群聊已解散");
                    historyStore.removeConversationHistory(ForwardActivity.this, conversation);
                }
                setResult(RESULT_OK);
                finish();
            }
        };
        if (!attachments.isEmpty()) {
            forwarder.forwardAttachments(attachments, callback);
        } else {
            forwarder.sendMessages(pictureList, callback);
        }
        if (conversation != null) {
            historyStore.saveHistory(ForwardActivity.this, conversation);
        }
    }

    @Override
    public void onCourse() {
        ForwardTracker.getInstance().track(forwardParams, 5);
        openCourseForward();
    }

    /**
     * Passes both the raw source data and the built params; a successful REQUEST_COURSE_FORWARD
     * result closes this screen.
     */
    private void openCourseForward() {
        Intent intent = new Intent(this, ForwardCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(SOURCE_DATA_KEY, sourceData);
        bundle.putParcelable("forwardParams", forwardParams);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_COURSE_FORWARD);
    }

    @Override
    public void onContacts() {
        ForwardTracker.getInstance().track(forwardParams, 15);
        Intent intent = new Intent(this, ContactSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ChatModes.EXTRA_FROM, ChatModes.FROM_FORWARD);
        bundle.putInt(ChatModes.EXTRA_FROM_TYPE, ChatModes.FROM_FORWARD);
        bundle.putInt("AddGroupNewMember2Activity", 11);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.addAll(forwardParams.getAttachmentList());
        bundle.putParcelableArrayList("attachmentList", attachments);
        if (sourceData.getPictureInfoList() != null) {
            bundle.putParcelableArrayList("pictureList", new ArrayList<>(sourceData.getPictureInfoList()));
        }
        if (sourceData.getVideoInfoList() != null) {
            bundle.putParcelableArrayList("videoList", new ArrayList<>(sourceData.getVideoInfoList()));
        }
        intent.putExtras(bundle);
        ActivityLauncher.launchForResult(this, intent, REQUEST_CONTACTS);
    }

    //--微信转发相关--------------------------------------------------------

    private ShareHelper.ShareCallback shareCallback = new ShareHelper.ShareCallback() {
        @Override
        public void onResult(SHARE_MEDIA platform, int result) {
            if (result == RESULT_OK) {
                labelOf(platform);
                setResult(RESULT_OK);
                finish();
            }
        }

        // Maps the share SDK platform to its option label; platforms other than WEIXIN,
        // WEIXIN_CIRCLE and QQ give null.
        private String labelOf(SHARE_MEDIA platform) {
            if (platform == SHARE_MEDIA.WEIXIN) {
                return wechatLabel;
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                return momentsLabel;
            } else if (platform == SHARE_MEDIA.QQ) {
                return qqLabel;
            } else {
                return null;
            }
        }
    };

    /**
     * Only picture mode has an image to share, and only the first picture is used. The whole file
     * is read into memory: with java.nio Files on API 26 and above, with commons-io FileUtils
     * below that. A missing file, an empty read or any read error gives null, and callers toast
     * about the path.
     */
    private UMImage buildShareImage() {
        if (forwardParams == null || forwardParams.getForwardMode() != 2) {
            return null;
        }
        List<ForwardPictureInfo> pictureInfoList = sourceData.getPictureInfoList();
        if (pictureInfoList == null || pictureInfoList.isEmpty()) {
            return null;
        }
        String localPath = pictureInfoList.get(0).getLocalPath();
        if (StringUtils3.isEmpty(localPath)) {
            return null;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] bytes = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bytes = Files.readAllBytes(new File(localPath).toPath());
            } else {
                bytes = FileUtils.readFileToByteArray(file);
            }
            if (bytes != null && bytes.length > 0) {
                UMImage image = new UMImage(this, bytes);
                return image;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the app id as a query parameter, with "&" if the URL already has a query and "?"
     * otherwise. Example: "page?x=1" becomes "page?x=1&appId=" plus APP_ID. Returns null when
     * there is no target URL.
     */
    private UMWeb buildShareWeb(WXShareBean shareBean) {
        if (shareBean == null || StringUtils3.isEmpty(shareBean.getWithTargetUrl())) {
            return null;
        }
        String url = shareBean.getWithTargetUrl();
        if (url.contains("?")) {
            url += "&appId=" + AppConfig.APP_ID;
        } else {
            url += "?appId=" + AppConfig.APP_ID;
        }
        UMWeb web = new UMWeb(url);
        if (!StringUtils3.isBlank(shareBean.getTitleText())) {
            web.setTitle(shareBean.getTitleText());
        }
        if (!StringUtils3.isBlank(shareBean.getWithText())) {
            web.setDescription(shareBean.getWithText());
        }
        if (shareBean.getWithMedia() != null) {
            // A media value starting with "http" in any case is loaded as a remote thumbnail. Any
            // other value is treated as a drawable resource name, falling back to the share logo,
            // and no thumbnail is set when neither name resolves to a non-zero id.
            if (shareBean.getWithMedia().toLowerCase().startsWith("http")) {
                web.setThumb(new UMImage(this, shareBean.getWithMedia()));
            } else {
                int defaultIcon = ResourceHelper.getDrawableId(this, shareBean.getWithMedia());
                if (defaultIcon == 0) {
                    defaultIcon = ResourceHelper.getDrawableId(this, "ic_share_logo");
                }
                if (defaultIcon != 0) {
                    web.setThumb(new UMImage(this, defaultIcon));
                }
            }
        } else {
            int defaultIcon = ResourceHelper.getDrawableId(this, "ic_share_logo");
            if (defaultIcon != 0) {
                web.setThumb(new UMImage(this, defaultIcon));
            }
        }
        return web;
    }


    @Override
    public void onWechat() {
        ForwardTracker.getInstance().track(forwardParams, 8);
        if (forwardParams.getForwardMode() == 2) {
            UMImage image = buildShareImage();
            if (image != null) {
                shareHelper.shareToWechat(this, image, shareCallback);
            } else {
                Toast.makeText(this, "图片路劲获取出错!", Toast.LENGTH_SHORT).show();
            }
        } else {
            WXShareBean shareBean = forwardHeader.buildShareBean(forwardParams, false);
            UMWeb web = buildShareWeb(shareBean);
            if (web == null) {
                ToastUtil.showToast(ForwardActivity.this, "分享失败");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            shareHelper.shareToWechat(this, web, shareCallback);
        }
    }


    @Override
    public void onMoments() {
        ForwardTracker.getInstance().track(forwardParams, 9);
        if (forwardParams.getForwardMode() == 2) {
            UMImage image = buildShareImage();
            if (image != null) {
                shareHelper.shareToMoments(this, image, shareCallback);
            } else {
                Toast.makeText(this, "图片路劲获取出错!", Toast.LENGTH_SHORT).show();
            }
        } else {
            WXShareBean shareBean = forwardHeader.buildShareBean(forwardParams, false);
            UMWeb web = buildShareWeb(shareBean);
            if (web == null) {
                ToastUtil.showToast(ForwardActivity.this, "分享失败");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            shareHelper.shareToMoments(this, web, shareCallback);
        }
    }

    @Override
    public void onQq() {
        ForwardTracker.getInstance().track(forwardParams, 13);
        if (forwardParams.getForwardMode() == 2) {
            UMImage image = buildShareImage();
            if (image != null) {
                shareHelper.shareToQq(this, image, shareCallback);
            } else {
                Toast.makeText(this, "图片路劲获取出错!", Toast.LENGTH_SHORT).show();
            }
        } else {
            WXShareBean shareBean = forwardHeader.buildShareBean(forwardParams, false);
            UMWeb web = buildShareWeb(shareBean);
            if (web == null) {
                ToastUtil.showToast(ForwardActivity.this, "分享失败");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            shareHelper.shareToQq(this, web, shareCallback);
        }
    }


    @Override
    public void onSiteMail() {
        List<Attachment> attachments = forwardParams.getAttachmentList();
        if (attachments != null && attachments.isEmpty()) {
        }
    }

    @Override
    public void onTopic() {
        ForwardTracker.getInstance().track(forwardParams, 14);
        MultipartEntity entity = ForwardResourceBuilder
                .getInstance()
                .buildContributeEntity(AccountManager.getInstance().getAccount(), sourceData, forwardParams);
        if (entity != null) {
            loadingView.setVisibility(View.VISIBLE);
            uploadTask.upload(this, entity);
        }
    }

    @Override
    public void onCreateNote() {
        openCreateNote();
    }

    @Override
    public void onQrCode() {
        ForwardTracker.getInstance().track(forwardParams, 10);
        // Picture mode may need an upload before the QR page can open; prepareQrCode decides.
        prepareQrCode();
    }

    @Override
    public void onNoticeCreate() {
        ForwardTracker.getInstance().track(forwardParams, 4);
        openNoticeCreate();
    }

    @Override
    public void onMagazineBind() {
        ForwardTracker.getInstance().track(forwardParams, 16);
        requestMagazineBind();
    }

    @Override
    public void onOptionSelected(String name) {
        promoteOptionByName(name);
    }

    /**
     * Asks the server whether the current user has a reader bound, sending uid and puid through
     * AuthInterceptor. The converter returns the raw body text. A true data.status means bound and
     * goes to handleMagazineBound; false opens the bind page. A non-blank msg is toasted on
     * success and on error, where the error message is parsed as JSON to find it. The response is
     * observed with this activity as lifecycle owner.
     */
    private void requestMagazineBind() {
        Account account = AccountManager.getInstance().getAccount();
        String uid = account.getUid();
        NetworkClient
                .getInstance()
                .addInterceptors(new Interceptor[]{new AuthInterceptor()})
                .setConverter(new ResponseConverter() {

                    @Override
                    public Object convert(ResponseBody responseBody) throws IOException {
                        return readBody(responseBody);
                    }

                    public String readBody(ResponseBody value) throws IOException {
                        return value.string();
                    }
                })
                .baseUrl("https://los.readerhub.example/")
                .create(ForwardApi.class)
                .checkReaderBind(uid, AccountManager.getInstance().getAccount().getPuid())
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResult((Resource2) o);
                    }

                    public void handleResult(@Nullable Resource2<String> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccessful()) {
                            loadingView.setVisibility(View.GONE);
                            String json = resource.data;
                            if (!StringUtils3.isBlank(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String msg = jsonObject.optString("msg");
                                    JSONObject dataObject = jsonObject.optJSONObject("data");
                                    if (dataObject != null) {
                                        if (dataObject.optBoolean("status")) {
                                            //绑定过
                                            handleMagazineBound();

                                        } else {
                                            //未绑定过
                                            openMagazineBindPage();
                                        }
                                    }
                                    if (!StringUtils3.isBlank(msg)) {
                                        ToastUtil.showToast(ForwardActivity.this, msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (resource.isError()) {
                            if (resource.error != null) {
                                String msg = resource.error.getMessage();
                                if (!StringUtils3.isBlank(msg)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(msg);
                                        msg = jsonObject.optString("msg");
                                        if (!StringUtils3.isBlank(msg)) {
                                            ToastUtil.showToast(ForwardActivity.this, msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Needs a first attachment carrying a subject. Type 3 asks the user to bind a reader first.
     * Type 6 opens the magazine bind page in the web viewer: page type 0 passes only the magazine
     * key, while types 1 and 2 also pass the URL-encoded issue name and the year. The viewer's
     * result returns as REQUEST_MAGAZINE_VIEW.
     */
    private void openMagazineBindPage() {
        if (forwardParams == null
                || forwardParams.getAttachmentList() == null
                || forwardParams.getAttachmentList().isEmpty()) {
            return;
        }
        Attachment attachment = forwardParams.getAttachmentList().get(0);
        if (attachment == null || attachment.getAtt_subject() == null) {
            return;
        }
        if (attachment.getAttachmentType() == 3) {
            //阅读本转发
            showReadBookBindDialog();
        } else if (attachment.getAttachmentType() == 6) {
            AttSubject subject = attachment.getAtt_subject();
            if (subject == null || subject.getSettings() == null || subject.getSettings().getSourceConfig() == null) {
                return;
            }

            String url = "";
            SubjectSettings settings = subject.getSettings();
            SourceConfig sourceConfig = settings.getSourceConfig();
            if (sourceConfig.getPageType() == 0) {
                url = String.format("http:lib.readerhub.example/readerstudy/index?magazine_share=true&magazine_id=%s#/scan-device-bind", sourceConfig.getAidEncKey());
            } else if (sourceConfig.getPageType() == 1 || sourceConfig.getPageType() == 2) {
                String issue = settings.getSourceConfig().getIssue();
                try {
                    url = String.format("http:lib.readerhub.example/readerstudy/index?magazine_share=true&magazine_id=%s&issue_name=%s&year=%s#/scan-device-bind",
                            sourceConfig.getAidEncKey(), URLEncoder.encode(issue, "utf-8"), sourceConfig.getYear());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(2);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_MAGAZINE_VIEW);
        }
    }

    /**
     * Runs once a reader is known to be bound. A type 3 attachment is forwarded as a reading book.
     * For type 6, page type 0 opens the magazine share page, and page types 1 and 2 post the issue
     * forward directly. Other page types and attachment types do nothing.
     */
    private void handleMagazineBound() {
        if (forwardParams == null
                || forwardParams.getAttachmentList() == null
                || forwardParams.getAttachmentList().isEmpty()) {
            return;
        }
        Attachment attachment = forwardParams.getAttachmentList().get(0);
        if (attachment == null || attachment.getAtt_subject() == null) {
            return;
        }
        if (attachment.getAttachmentType() == 3) {
            //阅读本转发
            submitReadBookForward();
        } else if (attachment.getAttachmentType() == 6) {
            AttSubject subject = attachment.getAtt_subject();
            if (subject == null || subject.getSettings() == null || subject.getSettings().getSourceConfig() == null) {
                return;
            }
            SourceConfig sourceConfig = subject.getSettings().getSourceConfig();
            if (sourceConfig.getPageType() == 0) {
                openMagazineShare(subject.getSettings());
            } else if (sourceConfig.getPageType() == 1) {
                submitSubjectForward(subject);
            } else if (sourceConfig.getPageType() == 2) {
                submitSubjectForward(subject);
            }
        }
    }

    /**
     * Posts magid, sectyear, issue, uid and puid as a UTF-8 JSON body through AuthInterceptor. If
     * the JSON cannot be built, nothing is sent. A true data.status opens the success dialog and
     * ensures a toast with a default text; any other non-blank msg is still toasted. Error
     * messages are parsed as JSON for msg, and the indicator is hidden when the request ends
     * either way.
     */
    private void submitSubjectForward(final AttSubject attSubject) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        SubjectSettings subjectSettings = attSubject.getSettings();
        if (subjectSettings == null || subjectSettings.getSourceConfig() == null) {
            return;
        }
        final SourceConfig sourceConfig = subjectSettings.getSourceConfig();
        JSONObject rootJsonObject = new JSONObject();
        RequestBody requestBody = null;
        try {
            rootJsonObject.put("magid", sourceConfig.getAidEncKey());
            rootJsonObject.put("sectyear", sourceConfig.getYear());
            rootJsonObject.put("issue", sourceConfig.getIssue());
            rootJsonObject.put("uid", uid);
            rootJsonObject.put("puid", AccountManager.getInstance().getAccount().getPuid());
            MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
            requestBody = RequestBody.create(mediaType, rootJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestBody == null) {
            return;
        }

        NetworkClient
                .getInstance()
                .addInterceptors(new Interceptor[]{new AuthInterceptor()})
                .baseUrl("https://los.readerhub.example/")
                .create(ForwardApi.class)
                .forwardMagazine(requestBody)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResult((Resource2) o);
                    }

                    public void handleResult(@Nullable Resource2<String> resource) {
                        if (resource.isLoading()) {
                            loadingIndicator.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccessful()) {
                            String json = resource.data;
                            if (!StringUtils3.isBlank(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String msg = jsonObject.optString("msg");
                                    JSONObject dataObject = jsonObject.optJSONObject("data");
                                    if (dataObject != null) {
                                        if (dataObject.optBoolean("status")) {
                                            if (StringUtils3.isBlank(msg)) {
                                                msg = "转发成功";
                                            }
                                            showForwardSuccessDialog(sourceConfig);
                                        }
                                        if (!StringUtils3.isBlank(msg)) {
                                            ToastUtil.showToast(ForwardActivity.this, msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            loadingIndicator.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            if (resource.error != null) {
                                String msg = resource.error.getMessage();
                                if (!StringUtils3.isBlank(msg)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(msg);
                                        msg = jsonObject.optString("msg");
                                        if (!StringUtils3.isBlank(msg)) {
                                            ToastUtil.showToast(ForwardActivity.this, msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * Cannot be cancelled, so the user must confirm, which reports RESULT_OK and closes the sheet.
     * The message shows the magazine name and issue from the source config.
     */
    private void showForwardSuccessDialog(SourceConfig config) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("转发成功");
        dialog.setMessage("《" + config.getMagname() + " " + config.getIssue() + "》已进行转发,阅读本联网后您将收到转发的期刊");
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Opens the plain magazine share page in the web viewer, with only the magazine key; its
     * result is handled like the bind page's.
     */
    private void openMagazineShare(SubjectSettings settings) {
        SourceConfig sourceConfig = settings.getSourceConfig();
        if (sourceConfig == null) {
            return;
        }
        String url = String.format("http:lib.readerhub.example/readerstudy/index?" +
                "magazine_share=true&magazine_id=%s", sourceConfig.getAidEncKey());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_MAGAZINE_VIEW);
    }

    /**
     * Explains that a reader must be bound first. The positive button opens the bind page, whose
     * result is REQUEST_READ_BOOK_BIND.
     */
    private void showReadBookBindDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.forward_read_book_band_message);
        dialog.setPositiveButton(R.string.forward_read_book_band_message_postive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openReadBookBind();
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Shown after the bind page reports success. The "done" button submits the reading-book
     * forward.
     */
    private void showReadBookSuccessDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.forward_read_book_forward_message);
        dialog.setTitle(getString(R.string.forward_read_book_band_success));
        dialog.setPositiveButton(R.string.commen_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitReadBookForward();
            }
        });
        dialog.show();
    }


    private String buildSignature(long timestamp) {
        String result = timestamp + "SIGN_SALT_PLACEHOLDER";
        result = SignUtils.md5(result);
        return result;
    }

    /**
     * The web viewer's result is expected to carry JSON in "value" with a "reader_bind_success"
     * flag, which onActivityResult checks.
     */
    private void openReadBookBind() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl("http://lib.readerhub.example/wechat-signup/study-landpage.html?callback_for_spec_share=1");
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_READ_BOOK_BIND);
    }

    /**
     * Requires a first attachment of type 3 with a subject. The author comes from the "author"
     * field of the settings' other-config JSON, falling back to the chapter description when that
     * is blank, unparsable or absent. The course id is the subject aid with every "mooc_" removed,
     * so "mooc_123" becomes "123". A true data.status reports RESULT_OK and finishes, then toasts.
     */
    private void submitReadBookForward() {
        if (forwardParams == null
                || forwardParams.getAttachmentList() == null
                || forwardParams.getAttachmentList().isEmpty()) {
            return;
        }
        Attachment attachment = forwardParams.getAttachmentList().get(0);
        if (attachment == null
                || attachment.getAttachmentType() != 3
                || attachment.getAtt_subject() == null) {
            return;
        }

        String uid = AccountManager.getInstance().getAccount().getUid();
        AttSubject subject = attachment.getAtt_subject();
        String remarkBuilder = "";
        String author = "";
        SubjectSettings settings = subject.getSettings();
        if (settings != null) {
            author = remarkBuilder;
            String remark = settings.getOtherConfig();
            if (!StringUtils3.isBlank(remark)) {
                try {
                    JSONObject jsonObject = new JSONObject(remark);
                    author = jsonObject.optString("author");
                } catch (Exception e) {
                    e.printStackTrace();
                    author = remarkBuilder;
                }
            }
        }
        if (StringUtils3.isBlank(author)) {
            author = subject.getChapterDescription();
        }
        String shelfNo = subject.getAid();
        if (!StringUtils3.isBlank(shelfNo)) {
            shelfNo = shelfNo.replace("mooc_", "");
        }
        String title = subject.getSubjectTitle();
        JSONObject rootJsonObject = new JSONObject();
        RequestBody requestBody = null;
        try {
            rootJsonObject.put("course_id", shelfNo);
            rootJsonObject.put("author", author);
            rootJsonObject.put("title", title);
            rootJsonObject.put("uid", uid);
            rootJsonObject.put("puid", AccountManager.getInstance().getAccount().getPuid());
            MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
            requestBody = RequestBody.create(mediaType, rootJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestBody == null) {
            return;
        }

        NetworkClient
                .getInstance()
                .addInterceptors(new Interceptor[]{new AuthInterceptor()})
                .baseUrl("https://los.readerhub.example/")
                .create(ForwardApi.class)
                .forwardBook(requestBody)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResult((Resource2) o);
                    }

                    public void handleResult(@Nullable Resource2<String> resource) {
                        if (resource.isLoading()) {
                            loadingIndicator.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccessful()) {
                            String json = resource.data;
                            if (!StringUtils3.isBlank(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String msg = jsonObject.optString("msg");
                                    JSONObject dataObject = jsonObject.optJSONObject("data");
                                    if (dataObject != null) {
                                        if (dataObject.optBoolean("status")) {
                                            if (StringUtils3.isBlank(msg)) {
                                                msg = "转发成功";
                                            }
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                        if (!StringUtils3.isBlank(msg)) {
                                            ToastUtil.showToast(ForwardActivity.this, msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            loadingIndicator.setVisibility(View.GONE);
                        } else if (resource.isError()) {
                            if (resource.error != null) {
                                String msg = resource.error.getMessage();
                                if (!StringUtils3.isBlank(msg)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(msg);
                                        msg = jsonObject.optString("msg");
                                        if (!StringUtils3.isBlank(msg)) {
                                            ToastUtil.showToast(ForwardActivity.this, msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Unlike openCreateNotice, it adds a sourceType extra of 1000 and returns under
     * REQUEST_NOTICE_CREATE; both request codes close the screen with RESULT_OK on success.
     */
    private void openNoticeCreate() {
        Intent intent = new Intent(this, CreateNoticeActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ChatModes.EXTRA_FROM, ChatModes.FROM_FORWARD);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.addAll(forwardParams.getAttachmentList());
        bundle.putParcelableArrayList("attachmentList", attachments);
        if (sourceData.getPictureInfoList() != null) {
            bundle.putParcelableArrayList("pictureList", new ArrayList<>(sourceData.getPictureInfoList()));
        }
        intent.putExtras(bundle);
        intent.putExtra("sourceType", 1000);
        startActivityForResult(intent, REQUEST_NOTICE_CREATE);
    }

    /**
     * Outside picture mode the QR page opens at once. In picture mode the first picture must
     * exist, and if it has no remote URL yet it is uploaded first so that a URL can be put into
     * the code.
     */
    private void prepareQrCode() {
        if (forwardParams == null) {
            return;
        }
        if (forwardParams.getForwardMode() == 2) {
            if (forwardParams.getSourceData() == null) {
                return;
            }
            List<ForwardPictureInfo> pictureInfoList = forwardParams.getSourceData().getPictureInfoList();
            if (pictureInfoList == null
                    || pictureInfoList.isEmpty()
                    || pictureInfoList.get(0) == null) {
                return;
            }
            ForwardPictureInfo info = pictureInfoList.get(0);
            if (StringUtils3.isBlank(info.getImgUrl())) {
                uploadPictureForQr(info);
            } else {
                openQrCodePage();
            }
        } else {
            openQrCodePage();
        }
    }

    /**
     * Copies the picture to the cache and uploads the copy in QR mode (1). The callback receives
     * the same picture object so that it can set the URL in place before openQrCodePage.
     */
    private void uploadPictureForQr(ForwardPictureInfo pictureInfo) {
        String localPath = pictureInfo.getLocalPath();
        if (StringUtils3.isBlank(localPath)) {
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return;
        }
        File cacheDir = saveImageToCache(file);
        if (cacheDir != null) {
            cloudUploadTask = new CloudUploadTask(cacheDir, ForwardActivity.this);
            cloudUploadTask.setCallback(new UploadCallback(1, null, pictureInfo));
            cloudUploadTask.execute(new String[0]);
        }
    }


    /**
     * The picture info updated by the upload path is the object held inside forwardParams' source
     * data, so the params passed here already carry its image URL.
     */
    private void openQrCodePage() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("forwardSource", forwardParams);
        ForwardForQRCodeActivity.start(this, bundle, REQUEST_QR_CODE);
    }

    /**
     * Opens a new note in a default notebook, found by its title: the public-notes notebook first,
     * then the shared one. If neither exists, a null notebook is passed. A successful
     * REQUEST_CREATE_NOTE closes the screen.
     */
    private void openCreateNote() {
        Intent intent = new Intent(this, CreateNoteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ChatModes.EXTRA_FROM, ChatModes.FROM_FORWARD);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.addAll(forwardParams.getAttachmentList());
        bundle.putParcelableArrayList("listAttachment", attachments);
        if (sourceData.getPictureInfoList() != null) {
            bundle.putParcelableArrayList("pictureList", new ArrayList<>(sourceData.getPictureInfoList()));
        }
        NotebookDao dao = NotebookDao.getInstance(this);
        NoteBook sysNote = dao.findNotebook(null, "公开笔记");
        if (sysNote == null) {
            sysNote = dao.findNotebook(null, "共享");
        }
        bundle.putParcelable("noteBook", sysNote);
        bundle.putBoolean("isSaveDraft", true);
        bundle.putBoolean("useNewEditor", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_NOTE);
    }

    @Override
    public void onOptionSort() {
        Intent intent = new Intent(this, ForwardOptionSortActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<ForwardOption> targetOptions = new ArrayList<>();
        targetOptions.addAll(options);
        bundle.putParcelableArrayList("forwardOptionList", targetOptions);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_OPTION_SORT);
    }

    @Override
    public void onSaveToCollection() {
        //分享到收藏
        ForwardTracker.getInstance().track(forwardParams, 6);
        // Picture mode uploads the first picture with no target folder, so the folder is picked
        // after the upload succeeds.
        if (forwardParams.getForwardMode() == 2) {
            uploadResourcePictures(null);
            return;
        }
        //先把附件转换为资料,然后判断资料是否在收藏中,如果不在,选择文件夹后,复制到该文件夹下,如果在,提示资料已在收藏中
        final Resource resource = forwardHeader.buildResource(sourceData, forwardParams);
        if (resource == null) {
            return;
        }
        ResourceLoader.getInstance().checkCollected(this, resource.getCataid(), resource.getKey(), new ResourceLoader.LoadCallback() {
            @Override
            public void onLoaded(String requestKey, String orderCataId, boolean resourceExist) {
                if (isFinishing()) {
                    return;
                }
                if (resourceExist) {
                    ToastUtil.showToast(ForwardActivity.this, getString(R.string.bookCollections_collectionalreadyexit));
                } else {
                    ResourcePicker.pickFolder(ForwardActivity.this, new ResourcePicker.PickListener() {
                        @Override
                        public void onPicked(Resource targetResource) {
                            addResourceToCollection(resource, targetResource);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads only the first source picture in collection mode (0). A null target means
     * saveImageToCollection asks for a folder afterwards; a history row passes its folder instead.
     * Any missing piece (list, picture, path or file) ends the call silently.
     */
    private void uploadResourcePictures(Resource targetResource) {
        List<ForwardPictureInfo> pictureInfoList =
                forwardParams.getSourceData().getPictureInfoList();
        if (pictureInfoList == null || pictureInfoList.isEmpty()) {
            return;
        }
        ForwardPictureInfo info = pictureInfoList.get(0);
        if (info == null) {
            return;
        }
        String localPath = info.getLocalPath();
        if (StringUtils3.isBlank(localPath)) {
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return;
        }
        File cacheDir = saveImageToCache(file);
        if (cacheDir != null) {
            cloudUploadTask = new CloudUploadTask(cacheDir, ForwardActivity.this);
            cloudUploadTask.setCallback(new UploadCallback(0, targetResource, null));
            cloudUploadTask.execute(new String[0]);
        }
    }

    /**
     * Copies the picture into the app's image directory, creating it if needed, and names the copy
     * with a 14-digit timestamp to the second. Two copies made within the same second get the same
     * name. Callers use the returned copy file as the file to upload.
     */
    private File saveImageToCache(File sourceFile) {
        File cacheDir = StorageManager.getInstance().getDirectory("chaoxingmobile_images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        File file = new File(cacheDir, "图片" + sdf.format(date) + ".jpg");
        ActivityUtils.copyFile(sourceFile, file);
        return file;
    }

    /**
     * Looks up the uploaded object by id. The converter wraps the body in a Result with status 0
     * when it is empty, or status 1 with a parsed CloudObject. The object's http URL is preferred
     * over its download URL, and the picture's image URL is set before the QR page opens. Any
     * other successful response shows the QR failure toast; a request error only hides the
     * spinner.
     */
    private void fetchPictureUrl(String objectId, final ForwardPictureInfo info) {
        NetworkClient
                .getInstance()
                .setConverter(new ResponseConverter() {
                    @Override
                    public Object convert(ResponseBody responseBody) throws IOException {
                        return parseResult(responseBody);
                    }

                    public Result parseResult(ResponseBody value) throws IOException {
                        String json = value.string();
                        Result result = new Result<>();
                        if (StringUtils3.isEmpty(json)) {
                            result.setStatus(0);
                        } else {
                            result.setStatus(1);
                            result.setData(JsonHelper.getGson().fromJson(json, CloudObject.class));
                        }
                        return result;
                    }
                })
                .baseUrl("https://mooc1-api.studyhub.example/")
                .create(ForwardApi.class)
                .getCloudObject(objectId)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResult((Resource2) o);
                    }

                    public void handleResult(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingIndicator.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccessful()) {
                            loadingIndicator.setVisibility(View.GONE);
                            Result result = resource.data;
                            if (result.getStatus() == 1) {
                                CloudObject cloudObject = (CloudObject) result.getData();
                                if (cloudObject != null) {
                                    if (!StringUtils3.isEmpty(cloudObject.getHttp())) {
                                        info.setImgUrl(cloudObject.getHttp());
                                    } else {
                                        info.setImgUrl(cloudObject.getDownload());
                                    }
                                    openQrCodePage();
                                    return;
                                }
                            }
                            ToastUtil.showToast(ForwardActivity.this, "生成二维码失败！");
                        } else if (resource.isError()) {
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * Parses the upload response's "data" into a cloud file, giving it a timestamped name when it
     * has none, and converts it to a Resource for the current account. If the fixed catalogue id
     * already holds that key, the user is told it is already collected. Otherwise it is uploaded
     * into the given folder, or into one picked now when none was given. On success the folder is
     * saved to history on a worker thread and the sheet closes with RESULT_OK. The server message
     * is toasted in every case.
     */
    private void saveImageToCollection(String json, final Resource resource) {
        try {
            JSONObject resourceObject = new JSONObject(json);
            String dataJson = resourceObject.optString("data");

            CloudDiskFile1 file = JsonHelper.getGson().fromJson(dataJson, CloudDiskFile1.class);
            String fileName = file.getName();
            if (StringUtils3.isEmpty(fileName)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                file.setName("图片" + sdf.format(date) + ".jpg");
            }
            final Resource picked = CloudDiskHelper.toResource(file, AccountManager.getInstance().getAccount());
            ResourceOrderDao dao = ResourceOrderDao.getInstance(ForwardActivity.this);
            Resource bookCollections_temp = dao.findResource(AccountManager.getInstance().getAccount().getUid(),
                    "100000019", "" + picked.getKey());
            if (bookCollections_temp == null) {
                if (resource == null) {
                    ResourcePicker.pickFolder(ForwardActivity.this,
                            new ResourcePicker.PickListener() {
                                @Override
                                public void onPicked(final Resource targetResource) {
                                    ResourceUploader.uploadToFolder(ForwardActivity.this, targetResource, picked, new ResourceUploader.UploadCallback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onResult(Result result) {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            if (result.getStatus() == 1) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ConversationOpener storer = new ConversationOpener();
                                                        storer.saveHistory(getApplicationContext(), targetResource);
                                                    }
                                                }).start();
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                            ToastUtil.showToast(ForwardActivity.this,
                                                    result.getMessage());
                                        }
                                    });
                                }
                            });
                } else {
                    ResourceUploader.uploadToFolder(ForwardActivity.this, resource, picked, new ResourceUploader.UploadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(Result result) {
                            if (isFinishing()) {
                                return;
                            }
                            if (result.getStatus() == 1) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConversationOpener storer = new ConversationOpener();
                                        storer.saveHistory(getApplicationContext(), resource);
                                    }
                                }).start();
                                setResult(RESULT_OK);
                                finish();
                            }
                            ToastUtil.showToast(ForwardActivity.this,
                                    result.getMessage());
                        }
                    });
                }
            } else {
                ToastUtil.showToast(ForwardActivity.this,
                        getString(R.string.bookCollections_collectionalreadyexit_pic));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoop() {
        // do nothing here.
    }

    @Override
    public void onSendEmail() {
        ForwardTracker.getInstance().track(forwardParams, 12);
        sendEmail();
    }

    /**
     * Emails only when there is exactly one attachment and buildEmail can make a draft for its
     * type. The send intent is wrapped in a chooser. Any exception from launching it is caught and
     * logged, so the sheet stays open.
     */
    private void sendEmail() {
        List<Attachment> attachments = forwardParams.getAttachmentList();
        if (attachments == null || attachments.size() != 1) {
            return;
        }
        Attachment attachment = attachments.get(0);
        if (attachment == null) {
            return;
        }
        ForwardEmail email = buildEmail(attachment);
        if (email == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, email.getAddressRecievers());
        //设置邮件标题
        intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
        //设置邮件内容
        intent.putExtra(Intent.EXTRA_TEXT, email.getContent());
        try {
            Intent chooreIntent = Intent.createChooser(intent, "请选择邮件分享");
            chooreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(chooreIntent, REQUEST_SEND_EMAIL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the upload overlay for one picture upload. Mode 0 saves the uploaded file to the
     * collection, and mode 1 gets an image URL for the QR page. Only the fields for the chosen
     * mode are used: the target folder for mode 0 and the picture info for mode 1.
     */
    private class UploadCallback implements CloudUploadTask.CloudUploadCallback {

        private Resource resource;
        private ForwardPictureInfo pictureInfo;
        private int mode;// 0:收藏,1:生成二维码

        public UploadCallback(int mode, Resource resource, ForwardPictureInfo pictureInfo) {
            this.resource = resource;
            this.pictureInfo = pictureInfo;
            this.mode = mode;
        }

        @Override
        public void onStart() {
            // Each upload starts with the in-progress layout, an empty progress bar and no percent
            // text.
            uploadView.setVisibility(View.VISIBLE);
            uploadingLayout.setVisibility(View.VISIBLE);
            uploadFailLayout.setVisibility(View.GONE);
            uploadSuccessLayout.setVisibility(View.GONE);
            uploadProgressBar.setProgress(0);
            uploadProgressText.setText("");
        }

        @Override
        public void onResult(Result result) {
            // Results that arrive while the screen is finishing, or with no result or no raw data,
            // are ignored, and the overlay stays as it was.
            if (isFinishing()) {
                return;
            }
            if (result == null) {
                return;
            }
            String raw = result.getRawData();
            if (StringUtils3.isEmpty(raw)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(raw);
                // The raw response is JSON with a boolean "result". On success the overlay is
                // hidden completely before the next step runs.
                if (jsonObject.optBoolean("result")) {
                    //上传成功
                    uploadingLayout.setVisibility(View.GONE);
                    uploadFailLayout.setVisibility(View.GONE);
                    uploadSuccessLayout.setVisibility(View.VISIBLE);
                    uploadView.setVisibility(View.GONE);
                    if (mode == 0) {
                        saveImageToCollection(raw, resource);
                    } else if (mode == 1) {
                        JSONObject resourceObject = new JSONObject(raw);
                        String data = resourceObject.optString("data");
                        CloudDiskFile1 cloudDiskFile = JsonHelper.getGson().fromJson(data, CloudDiskFile1.class);
                        // A thumbnail URL is used directly; without one, the object id is resolved
                        // to a URL over the network first.
                        if (cloudDiskFile != null) {
                            String imgUrl = cloudDiskFile.getThumbnail();
                            if (StringUtils3.isBlank(imgUrl)) {
                                fetchPictureUrl(cloudDiskFile.getObjectId(), pictureInfo);
                            } else {
                                pictureInfo.setImgUrl(imgUrl);
                                openQrCodePage();
                            }
                        }
                    }
                } else {
                    //上传失败
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000L);
                    uploadSuccessLayout.setVisibility(View.GONE);
                    uploadFailLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(int byteWrite, int totalSize) {
            uploadProgressBar.setMax(totalSize);
            uploadProgressBar.setProgress(byteWrite);
            // Progress is the bytes written as a share of the total size, truncated to a whole
            // percent. Example: 512 of 2048 bytes gives 25%.
            uploadProgressText.setText((int) (byteWrite * 1.0 / (totalSize * 1.0) * 100) + "%");
        }
    }

    /**
     * Checks the collection again just before copying. An item that is already there only shows a
     * toast, and the sheet stays open.
     */
    private void addResourceToCollection(final Resource source, final Resource target) {
        ResourceLoader.getInstance().checkCollected(this, source.getCataid(), source.getKey(), new ResourceLoader.LoadCallback() {
            @Override
            public void onLoaded(String requestKey, String orderCataId, boolean resourceExist) {
                if (isFinishing()) {
                    return;
                }
                if (resourceExist) {
                    ToastUtil.showToast(ForwardActivity.this, getString(R.string.bookCollections_collectionalreadyexit));
                } else {
                    copyResourceToFolder(source, target);
                }
            }
        });
    }

    /**
     * Copies the source into the target's folder, found by its cfid. When the copy reports a
     * change, the target is saved to history on a worker thread and the server message is toasted,
     * unless the screen is already finishing. Either way, the result carries the first copied
     * resource's key as "aid" with target "shufang", then the sheet closes with RESULT_OK.
     */
    private void copyResourceToFolder(final Resource source, final Resource target) {
        final FolderInfo folder = ResourceUtils.getFolderInfo(target);
        ResourceLoader.getInstance().copyToFolder(this, source, folder.getCfid(), new ResourceLoader.ListCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(final Context context, List<Resource> resourceSubList, boolean changed, String message) {
                if (changed) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ConversationOpener storer = new ConversationOpener();
                            storer.saveHistory(context, target);
                        }
                    }).start();
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtil.showToast(ForwardActivity.this, message);
                }
                Bundle bundle = new Bundle();
                if (resourceSubList != null && !resourceSubList.isEmpty()) {
                    Resource sourceResource = resourceSubList.get(0);
                    bundle.putString("aid", sourceResource.getKey());
                    bundle.putString("target", "shufang");
                }
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void onFailed(Context context, List<Resource> resourceSubList, boolean netError, String errorMessage) {

            }
        });
    }


    /**
     * Dispatches on the request code. Most successful results close the sheet, some also reporting
     * RESULT_OK. The option-sort, bind, magazine and compose-screen codes instead continue the
     * forward here. Every result is also handed to the share SDK at the end, except when the bind
     * or magazine branches return early on a blank value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked notebook is used, by openNoteEditor.
        if (requestCode == REQUEST_NOTEBOOK_SELECT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        List<NoteBook> notebooks = bundle.getParcelableArrayList("selectedNotebooks");
                        if (notebooks != null && !notebooks.isEmpty()) {
                            isHistoryClicked = false;
                            openNoteEditor(notebooks);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_GROUP_EDITOR) {
            if (resultCode == RESULT_OK) {
                // The group editor must return data with RESULT_OK, because it is read without a
                // null check. The success text is toasted, or the error text when there is none.
                String success = data.getStringExtra("success");
                String error = data.getStringExtra("error");
                success = StringUtils3.isEmpty(success) ? error : success;
                ToastUtil.showToast(this, success);
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_NOTE_EDITOR) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_CHAT_SELECT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_GROUP_FORWARD) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_COURSE_FORWARD) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_SEND_EMAIL) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_CREATE_NOTE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_CONTACTS) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_FORWARD_PAGE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_FORWARD_EDITOR) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_GROUP_PICKER) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_OPTION_SORT) {
            if (resultCode == RESULT_OK
                    && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    List<ForwardOption> forwardOptionList =
                            bundle.getParcelableArrayList("forwardOptionList");
                    if (forwardOptionList != null && !forwardOptionList.isEmpty()) {
                        options.clear();
                        options.addAll(forwardOptionList);
                        forwardOptionList.clear();
                        saveSortedOptions(options);
                        refreshHeader();
                    }

                    ForwardOption option = bundle.getParcelable("option");
                    if (option != null) {
                        forwardHeader.performOption(option);
                    }
                }
            }
        } else if (requestCode == REQUEST_QR_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_NOTICE_CREATE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_READ_BOOK_BIND) {
            if (data != null && resultCode == RESULT_OK) {
                // The bind page returns JSON in "value". Only a true "reader_bind_success"
                // continues, to the success dialog.
                String value = data.getStringExtra("value");
                if (StringUtils3.isBlank(value)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    if (jsonObject.optBoolean("reader_bind_success")) {
                        showReadBookSuccessDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_MAGAZINE_VIEW) {
            if (data != null && resultCode == RESULT_OK) {
                String value = data.getStringExtra("value");
                if (StringUtils3.isBlank(value)) {
                    return;
                }
                try {
                    // Example: {"magazine_share_success":true,"exit_level":1} reports RESULT_OK
                    // and finishes. A false share flag skips the exit_level read, so
                    // {"reader_bind_success__magazine":true} goes straight on to
                    // handleMagazineBound. A true share flag without exit_level throws
                    // JSONException, which skips the bind check.
                    JSONObject jsonObject = new JSONObject(value);
                    boolean bindSuccess = jsonObject.optBoolean("reader_bind_success__magazine");
                    if (jsonObject.optBoolean("magazine_share_success") && jsonObject.getInt("exit_level") > 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    if (bindSuccess) {
                        handleMagazineBound();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_SHARE_TO_CHAT) {
            // The compose screen's edited text and picked images are sent with the attachments to
            // the conversation chosen before it opened.
            if (data != null && resultCode == RESULT_OK) {
                String content = data.getStringExtra("content");
                List<ImageItem> sendImages = data.getParcelableArrayListExtra("selectedBmp");
                sendMixedToConversation(pendingConversation, content, sendImages);
            }
        } else if (requestCode == REQUEST_SHARE_PICTURES) {
            // Picture mode sends only the edited text and picked images to the conversation chosen
            // before the compose screen opened.
            if (data != null && resultCode == RESULT_OK) {
                String content = data.getStringExtra("content");
                List<ImageItem> sendImages = data.getParcelableArrayListExtra("selectedBmp");
                sendMessagesToConversation(pendingConversation, content, sendImages);
            }
        }
        UMShareAPI.get(getApplication()).onActivityResult(requestCode, resultCode, data);
    }

    private void promoteOptionForRequest(int requestCode) {
        if (requestCode == REQUEST_GROUP_EDITOR) {
            promoteOptionByName(groupLabel);
        } else if (requestCode == REQUEST_COURSE_FORWARD) {
            promoteOptionByName(courseLabel);
        } else if (requestCode == REQUEST_CONTACTS) {
            promoteOptionByName(contactsLabel);
        } else if (requestCode == REQUEST_FORWARD_PAGE) {
        } else if (requestCode == REQUEST_CHAT_SELECT) {
            promoteOptionByName(messageLabel);
        } else if (requestCode == REQUEST_NOTE_EDITOR) {
            promoteOptionByName(noteLabel);
        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            promoteOptionByName(noticeLabel);
        } else if (requestCode == REQUEST_NOTICE_CREATE) {
            promoteOptionByName(siteMailLabel);
        } else if (requestCode == REQUEST_QR_CODE) {
            promoteOptionByName(qrCodeLabel);
        }
    }

    /**
     * Moves a matching option found at index 5 or later to index 4, the fifth slot, shifting the
     * entries between down by one, then saves the order and redraws the header. Example: a match
     * at index 9 lands at 4, and the old entries 4 to 8 become 5 to 9. Indexes 0 to 4 never move,
     * so the four pinned options stay first.
     */
    private void promoteOptionByName(String name) {
        for (int i = 0; i < options.size(); i++) {
            if (i >= 5 && StringUtils3.isEqual(name, options.get(i).getOption())) {
                ForwardOption removeItem = options.remove(i);
                //移到第五个位置
                options.add(4, removeItem);
                saveSortedOptions(options);
                refreshHeader();
            }
        }
    }

    /**
     * Anything other than exactly one attachment shows the "nothing to copy" toast and closes
     * without a result. Otherwise the attachment's share URL gets the app id appended as in
     * buildShareWeb and is copied. An empty URL still shows that toast, but the screen closes with
     * RESULT_OK.
     */
    private void copyShareLinkAndFinish(ForwardParams params) {
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments == null || attachments.size() != 1) {
            copyToClipboard(null);
            finish();
            return;
        }
        Attachment attachment = attachments.get(0);
        String url = ForwardHelper.getShareUrl(attachment);
        if (!StringUtils3.isEmpty(url)) {
            if (url.contains("?")) {
                url += "&appId=" + AppConfig.APP_ID;
            } else {
                url += "?appId=" + AppConfig.APP_ID;
            }
        }
        copyToClipboard(url);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A blank URL only shows a toast; otherwise the URL is put on the system clipboard as plain
     * text with no label.
     */
    private void copyToClipboard(String url) {
        if (StringUtils3.isBlank(url)) {
            ToastUtil.showToast(this, "没有内容可以复制");
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, url));
        ToastUtil.showToast(this, "复制成功");
    }

    /**
     * Registers the list listener on the shared GroupBranchHelper, which onDestroy releases, and
     * opens selection with mode 2 and the built resource. The chosen groups arrive in
     * groupListListener.
     */
    private void openGroupPicker() {
        GroupBranchHelper.getInstance().setGroupListListener(groupListListener);
        GroupBranchHelper.selectGroups(this,
                REQUEST_GROUP_PICKER,
                2,
                ForwardResourceBuilder.getInstance().buildResource(sourceData, forwardParams));
    }

    private GroupBranchHelper.GroupSelectListener groupFolderListener =
            new GroupBranchHelper.GroupSelectListener() {
                @Override
                public void onGroupSelected(Group group, TopicFolder folder) {
                    if (group == null || folder == null) {
                        return;
                    }
                    openGroupEditorWithFolder(group, folder);
                }
            };

    /**
     * Copies the chosen groups, clears the helper's list and opens the group editor with the copy.
     */
    private GroupBranchHelper.GroupListListener groupListListener = new GroupBranchHelper.GroupListListener() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            ArrayList<Group> list = new ArrayList<>();
            list.addAll(groups);
            groups.clear();
            isHistoryClicked = false;
            openGroupEditor(list);
        }
    };

    private void openGroupEditorWithFolder(Group group, TopicFolder topicFolder) {
        Intent intent = new Intent(this, ForwardToGroupEditorActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("forwardParams", forwardParams);
        args.putParcelable("topicFolder", topicFolder);
        args.putParcelable("fowrd_group", group);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_GROUP_EDITOR);

    }

    /**
     * Copies the groups into an ArrayList so that they can go into the bundle. The editor's result
     * returns as REQUEST_GROUP_EDITOR.
     */
    private void openGroupEditor(List<Group> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        ArrayList<Group> groupArrayList = new ArrayList<>();
        groupArrayList.addAll(groups);
        Intent intent = new Intent(this, ForwardToGroupEditorActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("forwardParams", forwardParams);
        args.putParcelableArrayList("selectedGroups",
                groupArrayList);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_GROUP_EDITOR);
    }

    /**
     * Only the first notebook is passed. Its "-1" id, the same id removeInvalidHistories never
     * checks, is turned into a null notebook for the editor. Attachments and pictures are passed
     * as copies, and the note is saved as a draft in the new editor.
     */
    private void openNoteEditor(List<NoteBook> notebooks) {
        if (notebooks == null || notebooks.isEmpty()) {
            return;
        }
        ArrayList<NoteBook> groupArrayList = new ArrayList<>();
        groupArrayList.addAll(notebooks);
        Intent intent = new Intent(this, CreateNoteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ChatModes.EXTRA_FROM, ChatModes.FROM_FORWARD);
        if (forwardParams.getAttachmentList() != null) {
            bundle.putParcelableArrayList("listAttachment", new ArrayList<>(forwardParams.getAttachmentList()));
        }
        if (sourceData.getPictureInfoList() != null) {
            bundle.putParcelableArrayList("pictureList", new ArrayList<>(sourceData.getPictureInfoList()));
        }
        NoteBook notebook = notebooks.get(0);
        if ("-1".equals(notebook.getCid())) {
            notebook = null;
        }
        bundle.putParcelable("noteBook", notebook);
        bundle.putBoolean("isSaveDraft", true);
        bundle.putBoolean("useNewEditor", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_NOTE_EDITOR);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared group helper set up by openGroupPicker and unregisters from EventBus
        // before the base teardown.
        GroupBranchHelper.getInstance().release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The subject is the topic title, or a fixed platform subject when the title is empty. Content
     * is set only when there is a share URL: the text, cut to its first 70 characters plus "..."
     * when longer, then a blank line, then the URL. Example: a 100-character post gives 70
     * characters and "...". A missing topic gives null.
     */
    public ForwardEmail buildTopicEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AttTopic topic = attachment.getAtt_topic();
        if (topic == null) {
            return null;
        }
        //开始构建邮件
        if (!StringUtils3.isEmpty(topic.getTitle())) {
            emailDraft.setSubject(topic.getTitle());
        } else {
            emailDraft.setSubject("示例平台分享");
        }

        if (!StringUtils3.isEmpty(topic.getShareUrl())) {
            String text = topic.getContent();
            if (!StringUtils3.isEmpty(text)) {
                if (text.length() > 70) {
                    text = text.substring(0, 70) + "...";
                }
            } else {
                text = "";
            }
            emailDraft.setContent(text + "\r\n\r\n" + topic.getShareUrl());
        }
        return emailDraft;
    }

    /**
     * Same rules as buildTopicEmail, using the note's plain-text content.
     */
    public ForwardEmail buildNoteEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AttNote note = attachment.getAtt_note();
        if (note == null) {
            return null;
        }
        //开始构建邮件
        if (!StringUtils3.isEmpty(note.getTitle())) {
            emailDraft.setSubject(note.getTitle());
        } else {
            emailDraft.setSubject("示例平台分享");
        }

        if (!StringUtils3.isEmpty(note.getShareUrl())) {
            String text = note.getContentTxt();
            if (!StringUtils3.isEmpty(text)) {
                if (text.length() > 70) {
                    text = text.substring(0, 70) + "...";
                }
            } else {
                text = "";
            }
            emailDraft.setContent(text + "\r\n\r\n" + note.getShareUrl());
        }
        return emailDraft;
    }

    /**
     * Category 0 takes the subject's title, description and link, and category 1 the chapter's.
     * Any other category returns a blank draft rather than null.
     */
    public ForwardEmail buildSubjectEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AttSubject subject = attachment.getAtt_subject();
        if (subject == null) {
            return null;
        }
        if (subject.getCategory() == 0) {
            //分享专题
            emailDraft.setSubject(subject.getSubjectTitle());
            emailDraft.setContent(subject.getSubjectDescription() + "\r\n\r\n" + subject.getSubjectLink());
        } else if (subject.getCategory() == 1) {
            //分享章节
            emailDraft.setSubject(subject.getChapterTitle());
            emailDraft.setContent(subject.getChapterDescription() + "\r\n\r\n" + subject.getChapterLink());
        }
        return emailDraft;
    }

    /**
     * Uses the course name as subject, and the knowledge label followed by its URL as content.
     */
    public ForwardEmail buildCourseEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AttCourse course = attachment.getAtt_course();
        if (course == null) {
            return null;
        }
        emailDraft.setSubject(course.getCourseName());
        emailDraft.setContent(course.getKnowledgeLabel() + "\r\n\r\n" + course.getKnowledgeUrl());
        return emailDraft;
    }


    /**
     * Same rules as buildTopicEmail, except that a missing notice gives a blank draft instead of
     * null, which sendEmail still sends to the chooser.
     */
    public ForwardEmail buildNoticeEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        NoticeInfo notice = attachment.getAtt_notice();
        if (notice != null) {
            //开始构建邮件
            if (!StringUtils3.isEmpty(notice.getTitle())) {
                emailDraft.setSubject(notice.getTitle());
            } else {
                emailDraft.setSubject("示例平台分享");
            }

            if (!StringUtils3.isEmpty(notice.getShareUrl())) {
                String text = notice.getContent();
                if (!StringUtils3.isEmpty(text)) {
                    if (text.length() > 70) {
                        text = text.substring(0, 70) + "...";
                    }
                } else {
                    text = "";
                }
                emailDraft.setContent(text + "\r\n\r\n" + notice.getShareUrl());
            }
        }
        return emailDraft;
    }


    /**
     * The subject is the region's name, and the content is its app logo value.
     */
    public ForwardEmail buildRegionEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        Region region = attachment.getAtt_region();
        if (region == null) {
            return null;
        }
        emailDraft.setSubject(region.getName());
        emailDraft.setContent(region.getAppLogo());
        return emailDraft;
    }


    /**
     * Picks the draft builder by attachment type; types 3, 4 and 6 all use the subject builder.
     * Type 15 is handled only when its chat course is of type 4, which is a live session. Every
     * other type gives null, so sendEmail does nothing.
     */
    public ForwardEmail buildEmail(Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 1) {
            return buildTopicEmail(attachment);
        } else if (attachmentType == 2) {
            return buildNoteEmail(attachment);
        } else if (attachmentType == 3
                || attachmentType == 4
                || attachmentType == 6) {
            return buildSubjectEmail(attachment);
        } else if (attachmentType == 17) {
            return buildCourseEmail(attachment);
        } else if (attachmentType == 8) {
            return buildNoticeEmail(attachment);
        } else if (attachmentType == 16) {
            return buildRegionEmail(attachment);
        } else if (attachmentType == 24) {
            return buildAppDownloadEmail(attachment);
        } else if (attachmentType == 7) {
            return buildGroupEmail(attachment);
        } else if (attachmentType == 25) {
            return buildWebEmail(attachment);
        } else if (attachmentType == 18) {
            return buildCloudDiskEmail(attachment);
        } else if (attachmentType == 15) {
            if (attachment.getAtt_chat_course() != null
                    && attachment.getAtt_chat_course().getType() == 4) {
                return buildLiveEmail(attachment);
            }

        } else if (attachmentType == 44) {
            return buildClassQrEmail(attachment);
        }
        return null;
    }

    /**
     * Uses the fixed platform subject, with the course name and the class QR URL as content.
     */
    private ForwardEmail buildClassQrEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AttClassQRCodeInfo qrcodeInfo = attachment.getAtt_class_qrcode_info();
        if (qrcodeInfo == null) {
            return null;
        }
        emailDraft.setSubject("示例平台分享");
        emailDraft.setContent(qrcodeInfo.getCourseName() + "\r\n\r\n" + qrcodeInfo.getUrl());
        return emailDraft;
    }

    /**
     * The title falls back from the live title to its introduction, then to a fixed label, and is
     * followed by the live share URL from ForwardHelper.
     */
    private ForwardEmail buildLiveEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AttChatCourse url = attachment.getAtt_chat_course();
        LiveParams params = url != null && attachment.getAtt_chat_course().getType() == 4 ? url.getLiveParams() : null;
        if (params == null) {
            return null;
        }
        emailDraft.setSubject("示例平台分享");
        String title =
                !StringUtils3.isBlank(params.getLiveTitle())
                        ? params.getLiveTitle()
                        : !StringUtils3.isBlank(params.getLiveIntroduce())
                        ? params.getLiveIntroduce()
                        : "直播";
        emailDraft.setContent(title + "\r\n\r\n" + ForwardHelper.getLiveShareUrl(attachment));
        return emailDraft;
    }

    /**
     * The content link is built from the file's id appended to a fixed file-view address, after
     * the file name.
     */
    private ForwardEmail buildCloudDiskEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AttCloudDiskFile file = attachment.getAtt_clouddisk();
        if (file == null) {
            return null;
        }
        emailDraft.setSubject("示例平台分享");
        String title = file.getName();
        String url = "http://cloud.studyhub.example/view/fileview?objectid="
                + file.getFileId();
        emailDraft.setContent(title + "\r\n\r\n" + url);
        return emailDraft;
    }

    /**
     * Uses the page title followed by the page URL.
     */
    private ForwardEmail buildWebEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AttWebPage page = attachment.getAtt_web();
        if (page == null) {
            return null;
        }
        emailDraft.setSubject("示例平台分享");
        emailDraft.setContent(page.getTitle() + "\r\n\r\n" + page.getUrl());
        return emailDraft;
    }

    /**
     * Uses the group name followed by its share URL.
     */
    private ForwardEmail buildGroupEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AttGroupInfo page = attachment.getAtt_group();
        if (page == null) {
            return null;
        }
        emailDraft.setSubject("示例平台分享");
        emailDraft.setContent(page.getName() + "\r\n\r\n" + page.getShareUrl());
        return emailDraft;
    }

    /**
     * Uses the app title as subject, with the description and download URL as content.
     */
    private ForwardEmail buildAppDownloadEmail(Attachment attachment) {
        ForwardEmail emailDraft = new ForwardEmail();
        AppDownLoadObj appDownLoadObj = attachment.getAtt_appdownload();
        if (appDownLoadObj == null) {
            return null;
        }
        emailDraft.setSubject(appDownLoadObj.getAppTitle());
        emailDraft.setContent(appDownLoadObj.getDescription() + "\r\n\r\n"
                + appDownLoadObj.getDownloadUrl());
        return emailDraft;

    }

    /**
     * On a contribute result loadingView is hidden. Status 1 closes the sheet and toasts success.
     * Anything else toasts the server message, or a default failure text when the message is
     * empty. Results that arrive after finishing are ignored.
     */
    private void initUploadTask() {
        uploadTask = new ForwardUploadTask();
        uploadTask.setCallback(new ForwardUploadTask.ParentCallback() {
            @Override
            public void onResult(Result result) {
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                //投稿请求结束,判断其结果
                String toastInfo = "";
                if (result.getStatus() == 1) {
                    finish();
                    toastInfo = "投稿成功了";
                } else {
                    toastInfo = result.getMessage();
                    if (StringUtils3.isEmpty(toastInfo)) {
                        toastInfo = "投稿失败了";
                    }
                }
                ToastUtil.showToast(ForwardActivity.this, toastInfo);
            }
        });
    }
}
