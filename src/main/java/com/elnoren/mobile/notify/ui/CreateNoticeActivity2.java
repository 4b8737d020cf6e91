/*
 * Screen for writing a notice or a private letter. It holds receivers and copy receivers, a title,
 * a body, up to nine images, attachments, reminders and a voice recording. onCreate reads the
 * launch intent and runs initViews before the type-specific init methods, because those methods
 * write into the edit fields and the header. A new notice goes from buildUploadParam to
 * NoticeUploadTask or TopicUploadTask on a single-thread executor, and NoticeUploadCallback
 * handles the reply. Edits of an existing notice go through refreshNoticeData and
 * NoticeLoaderCallbacks, and submitNotice2 keeps a local draft. The receiver selections and
 * imageCount are static, so onCreate and finish both clear them.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.util.PopupTracker;
import com.elnoren.core.widget.ConfirmDialog;
import com.tokenautocomplete.TokenCompleteTextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.AtMeStore;
import com.elnoren.mobile.chat.manager.ChatForwarder;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.EditorBar;
import com.elnoren.mobile.chat.ui.ImageSelectHelper;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.chat.ui.LiveCallback;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.CloudDiskIconUtil;
import com.elnoren.mobile.clouddisk.UploadProgressDialog;
import com.elnoren.mobile.clouddisk.UploadTask2;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.popup.AttachMenuPopup;
import com.elnoren.mobile.event.RecordStateEvent;
import com.elnoren.mobile.event.VoiceRecordEvent;

import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupHelper;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.live.LiveStatusChecker;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.picker.NoteSelectorLauncher;
import com.elnoren.mobile.note.ui.MicroCourseListActivity;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.NoticeUploadTask;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.TopicUploadTask;
import com.elnoren.mobile.notify.bean.EditorDiscussionResult;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.db.NotifyHistoryDao;
import com.elnoren.mobile.notify.event.NoticeRefreshEvent;
import com.elnoren.mobile.notify.event.NoticeUpdatedEvent;
import com.elnoren.mobile.notify.event.StartDragEvent;
import com.elnoren.mobile.notify.widget.ClazzNoticePopup;
import com.elnoren.mobile.notify.widget.ContactsCompletionInputView;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.DiscardNoticePopup;
import com.elnoren.mobile.notify.widget.NoticeErrorPopup;
import com.elnoren.mobile.notify.widget.NoticePopup;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.FileUploadHelper;
import com.elnoren.mobile.util.MediaSaver;
import com.elnoren.mobile.util.NoteImageUtils;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.util.VideoLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.ui.RecordHost;
import com.elnoren.record.manager.RecordManager;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.util.RemindHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.video.util.Logger;
import com.fanzhou.cache.ImageCacheUtil;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.task.DataCacheTask;
import com.fanzhou.task.HttpTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.task.TaskListener;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.BitmapUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * View clicks arrive in onClick and attachment-menu picks in onItemClick. The voice recorder
 * fragment reports through the RecordListener callbacks near the end of the class. The input bar
 * callbacks are kept empty, apart from onSendText returning false.
 */
public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, InputBarListener, RecordHost.RecordListener {
    /**
     * Public request codes for receiver and copy-receiver selection. The pickers this screen
     * starts itself pass literal codes, and onActivityResult compares against those same literals.
     */
    public static final int REQUEST_SELECT_RECEIVER = 100;
    public static final int REQUEST_SELECT_CC_RECEIVER = 101;
    /**
     * Same value, 65348, as REQ_CODE_NOTICE and REQUEST_CODE_BASE. onActivityResult treats 65348
     * as the chat-group selection started by openChatGroupPicker and reads a conversation list
     * from that result.
     */
    public static final int REQUEST_PREVIEW_IMAGE = 65348;

    /**
     * Private request codes. onActivityResult compares against the literal values, so these names
     * only document them. 65313 is the camera opened by openCameraForPictures, 65314 is the album
     * picker, and 65315 is the preview gallery opened by tapping an image in the grid.
     */
    private static final int REQUEST_TAKE_PHOTO = 65313;
    private static final int REQUEST_PICK_IMAGE = 65314;
    private static final int REQUEST_ALBUM = 65315;
    private static final int REQUEST_SELECT_GROUP = 65347;
    private static final int REQUEST_SELECT_NOTE = 65365;
    private static final int REQUEST_SELECT_RESOURCE = 61222;
    private static final int REQUEST_SELECT_CONVERSATION = 61252;
    private static final int REQUEST_SELECT_NOTEBOOK = 65366;
    private static final int REQUEST_SELECT_FILE = 65376;
    private static final int REQUEST_SELECT_CLOUD_FILE = 65381;

    private static final int MAX_ATTACHMENT_COUNT = 6;
    /**
     * Same 1080 limit that scaleBitmap and decodeSampledBitmap write as a literal. It caps the
     * shorter side of a recompressed image before upload.
     */
    private static final int MAX_PIXEL_SIZE = 1080;

    private static final int REQUEST_SELECT_COURSE = 65360;
    private static final int REQUEST_SELECT_CLAZZ = 65361;
    public static final int REQUEST_SELECT_CONTACTS = 65299;
    public static final int REQUEST_SELECT_TOPIC = 65367;
    public static final int REQUEST_SELECT_DEPARTMENT = 65300;
    public static final int REQUEST_EDIT_RECEIVER = 65320;
    public static final int REQUEST_SELECT_VIDEO = 62247;

    /**
     * Panel state that showNotePanel stores in maxReceiverCount; hideNotePanel stores 100 instead.
     * onClick and showFooterPanel read 100 as "panel hidden" and 101 as "panel shown" when the
     * operation button is pressed.
     */
    public final static int PANEL_STATE_SHOWN = 101;
    public final static int FLAG_SEND_ENABLED = 1;
    public final static int FLAG_REPLY_ENABLED = 1;
    public final static int REQUEST_IMAGE_MESSAGE = 65317;
    public final static int REQUEST_CAMERA_ALBUM = 65318;
    public final static int REQUEST_SELECT_LOCATION = 65319;
    public final static int REQUEST_EDIT_CC_RECEIVER = 65320;
    public static final int REQUEST_FORWARD_IMAGES = 65346;
    /**
     * Values of entryMode and of the send_type extra: 0 means a letter and 1 means a notice.
     * buildUploadParam and submitNotice2 turn them into source types.
     */
    public static final int SEND_TYPE_LETTER = 0; //私信
    public static final int SEND_TYPE_NOTICE = 1;  //通知

    /**
     * Number of images in selectedImages. The add, delete, load and picker paths keep it in step
     * with the list. The grid adapter takes its count from it, and submitNotice2 uses it as the
     * bound of its copy loop. It is static, so finish resets it to 0.
     */
    public static int imageCount;
    /**
     * Receiver and copy-receiver selections held in static fields, where the token listeners and
     * pickers reach them. onCreate clears them first and may then replace them with intent extras
     * or parsed draft JSON; finish clears them again on the way out.
     */
    public static SelPersonInfo selectedPersons = new SelPersonInfo();
    public static SelPersonInfo copyRecipientSelection = new SelPersonInfo();
    /**
     * Tags used to find the voice recorder and the operation panel fragments inside the footer
     * container (fl_footer_panel).
     */
    private static String voiceFragmentTag = "voice";
    private static String operationFragmentTag = "operation";

    protected ImageSelectHelper inputHelper;
    protected NoticeAdapter adapter;
    protected int currentPosition;
    /**
     * Notice being replied to. It and its replies head the list shown under the form.
     * buildUploadParam derives the reply floor string from the same list, and submitNotice2 stores
     * the notice as replyStr in a draft.
     */
    protected NoticeInfo notice;
    /**
     * Header widget with the receiver and copy-receiver rows. Each row has an input view, a
     * container, a handwrite view and a drag-enabled item list.
     */
    protected ViewNoticeReceiver noticeReceiver;
    private TopicGridView topicGridView;
    private TextView tipView;
    private TextView hintTextView;
    private ImageView addPicIcon;
    private NoteAttachmentManager attachmentManager;
    private String courseName;
    private String presetTag;
    private RelativeLayout voiceTip;
    private OperationPanelFragment operationFragment;
    private FrameLayout panelContainer;
    private LinearLayout bottomBar;
    private TextView remindTextView;
    /**
     * Unread-reminder choices returned by the remind screen under request 1. A send time still in
     * the future counts as an unsaved change in updateSendButtonState and onBackPressed.
     * NoticeLoaderCallbacks sends every field of it with an update.
     */
    private NoticeRemindInfo remindInfo;
    private RelativeLayout replyModeLayout;
    private ImageView remindIcon;
    private ImageView replyModeIcon;
    private FileUploadHelper fileHelper;
    private ContentView contentView;
    /**
     * Latest gallery image offered by showRecentPicturePopup. The image-selection callback set in
     * onCreate only accepts a picture while this is non-null.
     */
    private ImageItem lastPicture;
    /**
     * Client UUID sent with each new notice. It is created on first use and kept across retries,
     * and only cleared after the server accepts the notice. A resend after an error therefore
     * carries the same id.
     */
    private UUID uploadId;
    private ArrayList<ForwardPictureInfo> forwardPictures;
    private TextView sendView;
    /**
     * The args bundle from the intent. It carries the course-mode values mFrom, clazzList,
     * courseid, isMirror and courseName, which onCreate reads.
     */
    private Bundle savedState;
    protected TextView hintText;
    private SharedPreferences prefs;
    /**
     * Last photo taken with the camera. onSaveInstanceState keeps it across recreation, and
     * scanSavedFile copies it into the gallery.
     */
    private File cacheFile;
    private View emptyView;
    /**
     * Current images and the images the edited notice started with. isSameImageList compares the
     * two lists to tell whether the edit changed the pictures.
     */
    private List<ImageItem> selectedImages;
    private List<ImageItem> originalImages;
    protected View loadingView;
    private CharCountWatcher titleWatcher;
    private CharCountWatcher contentWatcher;
    /**
     * Equals 1 when the args bundle carries mFrom 1 (course/class mode). In that mode groups are
     * sent as bbs ids, receivers are picked per class, and noticeTarget is built in
     * buildUploadParam.
     */
    private int sendMode;
    /**
     * Launch type from ChatModes.EXTRA_FROM_TYPE. initFromSendIntent may replace it with the
     * ChatModes.ID extra before the forward and reply checks run.
     */
    private int noticeType;
    private NoticeErrorPopup alertDialog;
    private AttachmentViewLayout attachmentLayout;//附件布局
    private String clazzId;
    private String courseId;
    private NotifyHistoryDao dataHelper;
    private NoticeInfo noticeInfo;
    private LoaderManager loaderManager;
    /**
     * Title passed in by forward, reply and reply-all launches. It becomes the title field text,
     * with a "Re:" prefix for replies.
     */
    private String draftKey;
    private View headerView;
    private CreateNoticeListView noticeListView;
    private List<NoticeInfo> noticeList;
    /**
     * SEND_TYPE_NOTICE or SEND_TYPE_LETTER. It comes from the from_common extra and is then
     * adjusted by the send_type extra, a send intent, or the edited notice's source type.
     */
    private int entryMode;
    /**
     * Equals 1 for launches where the send button reads "done"; setupSendCandidate also hides the
     * reply-mode row for them unless the form came from the draft box.
     */
    private int isShowCs;
    private String defaultContent;
    private RecordHost editorFragment;
    private DraftNoticeDao noticeDbManager;
    private NoticePopup noticePopup;
    private DiscardNoticePopup exitPopup;
    private int sendType;
    private boolean fromDraft;
    /**
     * Drag start point from the last StartDragEvent. moveReceiver hands it to the receiver widget
     * when the list reports a drop.
     */
    private int dragX;
    private int dragY;
    protected TextView headerText;
    protected EditText contentEdit;
    protected EditText titleEdit;
    protected View inputLayout;
    protected TextView countView;
    protected Context appContext;
    private boolean isAnonymous = false;
    private boolean isPrivate = false;
    private boolean enabled = true;
    private int maxImageCount = 9;
    private Handler handler = new Handler();
    private boolean canChangeReceiver = true;
    /**
     * Single worker for upload tasks, the red-packet link request and gallery scans, so these run
     * one after another. finish shuts it down, and submitNotice and sendRedPacketAttachments check
     * isShutdown before queuing.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ArrayList<Attachment> attachments = new ArrayList<>();
    protected int mode = 0;
    /**
     * Course-mode picks copied from the picker results. buildClassesJson groups contactList by
     * class and appends clazzList for the class sync request.
     */
    private List<ContactPersonInfo> contactList = new ArrayList<>();
    private List<Clazz> clazzList = new ArrayList<>();
    public String defaultType = "通知";
    /**
     * Holds the footer panel state, 100 while hidden and PANEL_STATE_SHOWN while shown. onClick
     * and showFooterPanel branch on it.
     */
    private int maxReceiverCount = 100;
    /**
     * True from onPrepared until the recording is finished, cancelled, uploaded or dropped.
     * Sending, updating and leaving ask first while it is set.
     */
    private boolean isRecording = false;
    private boolean isSending = false;
    protected Handler delayHandler = new Handler();
    private int courseType = 0;
    /**
     * Reply mode sent as letter_mode. It defaults to "0", is "1" when the last send choice was a
     * letter, and is replaced by the edited notice's value or by the reply-mode screen result.
     */
    private String letterMode = "0";
    /**
     * Mirrors tokens added to or removed from a token input into selectedPersons. Each token is
     * cast to Parcelable.
     */
    private TokenCompleteTextView.TokenListener<Parcelable> receiverTokenListener = new TokenCompleteTextView.TokenListener() {
        @Override
        public void onTokenRemoved(Object token) {
            removeSelection((Parcelable) token);
        }

        @Override
        public void onTokenAdded(Object token) {
            addSelection((Parcelable) token);
        }

        public void addSelection(Parcelable parcelable) {
            CreateNoticeActivity2.selectedPersons.addItem(parcelable);
        }

        public void removeSelection(Parcelable parcelable) {
            CreateNoticeActivity2.selectedPersons.removeItem(parcelable);
        }
    };
    /**
     * Same as receiverTokenListener, but feeds copyRecipientSelection.
     */
    private TokenCompleteTextView.TokenListener<Parcelable> csReceiverTokenListener = new TokenCompleteTextView.TokenListener() {
        @Override
        public void onTokenRemoved(Object token) {
            removeSelection((Parcelable) token);
        }

        @Override
        public void onTokenAdded(Object token) {
            addSelection((Parcelable) token);
        }

        public void addSelection(Parcelable parcelable) {
            CreateNoticeActivity2.copyRecipientSelection.addItem(parcelable);
        }

        public void removeSelection(Parcelable parcelable) {
            CreateNoticeActivity2.copyRecipientSelection.removeItem(parcelable);
        }
    };

    /**
     * Registered with ResourceManager by pickFromMyResources. An empty or null pick is ignored;
     * otherwise the resources are attached and the send button refreshed.
     */
    private ResourceManager.ResourceAddListener resourceCallback = new ResourceManager.ResourceAddListener() {

        @Override
        public void onResourcesAdded(List<Resource> resources) {
            if (resources != null && !resources.isEmpty()) {
                attachResources(resources);
                refreshAttachments();
            }
        }
    };
    private List<String> imagePaths = new ArrayList<>();
    private Handler delayHandler2 = new Handler();


    /**
     * Registered with GroupSelector by openGroupPicker. The loaded groups go through
     * attachmentManager.replaceList, then the list height and send button are refreshed.
     */
    private GroupSelector.GroupListListener groupCallback = new GroupSelector.GroupListListener() {

        @Override
        public void onGroupsLoaded(List<Group> groups) {
            attachGroups(groups);
            refreshListHeight();
            refreshAttachments();
        }
    };

    /**
     * The order is fixed. The static selections are cleared, then intent extras or an edited
     * notice may replace them. initViews wires the views, applySendType and the init*Intent
     * methods fill them, and only afterwards is each receiver row bound to its selection, because
     * the init methods can swap the static objects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-to-go-back is turned off, so leaving always goes through onBackPressed and its
        // draft checks.
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        appContext = this;
        noticeList = new ArrayList<>();
        // Clears selections left over from an earlier compose screen before any extras are
        // applied.
        selectedPersons.clear();
        copyRecipientSelection.clear();

        loaderManager = getSupportLoaderManager();
        noticeDbManager = DraftNoticeDao.getInstance(this);
        emptyView = createContentView();
        // Inflated without a parent; initViews adds it to the list as the header row, so the whole
        // form scrolls above the replied notices.
        headerView = getLayoutInflater().inflate(R.layout.create_notify_view2_header, null);//列表头部布局
        dataHelper = new NotifyHistoryDao(this);
        setContentView(emptyView);
        // Created here so NoticeUploadCallback can show it when the server rejects a send with -1
        // or -2.
        errorPopup = new NoticeErrorPopup(this);
        // The "notice_info" file keeps upload parameters by notice id and the time of the last
        // offered recent picture.
        prefs = getSharedPreferences("notice_info", MODE_PRIVATE);
        Intent intent = getIntent();
        SelPersonInfo selPersonInfo = intent.getParcelableExtra("selPersonInfo");
        SelPersonInfo selPersonInfoCs = intent.getParcelableExtra("selPersonInfoCs");
        ArrayList selSubjectItems = intent.getParcelableArrayListExtra("selSubjectItems");
        canChangeReceiver = intent.getBooleanExtra("canChangeReceiver", true);
        entryMode = intent.getIntExtra("from_common", 0);
        sendType = intent.getIntExtra("send_type", -1);
        isShowCs = intent.getIntExtra("isShowCs", 0);
        fromDraft = intent.getBooleanExtra("isRetracement", false);
        presetTag = intent.getStringExtra("tag");

        // UI flag from ChatModes.EXTRA_UI_FLAG. It selects the no-receiver, note and picture
        // variants of the form and is passed to the operation panel.
        mode = intent.getIntExtra(ChatModes.EXTRA_UI_FLAG, 0);
        notice = getIntent().getParcelableExtra("replyNotice");
        if (notice != null) {
            // For source types 4001 and 4002, a first line of 同意 or 拒绝 gets the creator name and
            // an approval label in front. For example, content "同意\nok" from creator X becomes
            // "X的审批意见: 同意\nok". An empty content still splits into one element, so contents[0]
            // exists.
            if (notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
                String content = notice.getContent();
                String[] contents = content.split("\n");
                String title = contents[0];
                if (title.equals("同意") || title.equals("拒绝")) {
                    content = notice.getCreaterName() + "的审批意见: " + content;
                    notice.setContent(content);
                }
            }

            // The replied notice comes first, then its replies. Clearing the reply list on notice
            // afterwards leaves the thread only in noticeList, which the adapter and the reply
            // floor read.
            noticeList.add(notice);
            if (notice.getReply() != null) {
                noticeList.addAll(notice.getReply());
                notice.setReply(null);
            }
        }
        // Extras replace the static selections outright rather than merging into them.
        if (null != selPersonInfo) {
            selectedPersons = selPersonInfo;
        }

        if (null != selPersonInfoCs) {
            copyRecipientSelection = selPersonInfoCs;
        }

        // Subject items join selectedPersons as person type 10. buildUploadParam reads that list
        // into the tozhuantiids array.
        if (selSubjectItems != null && !selSubjectItems.isEmpty()) {
            selectedPersons.addPersonList(selSubjectItems, 10);
        }

        noticeType = intent.getIntExtra(ChatModes.EXTRA_FROM_TYPE, 0);

        savedState = intent.getBundleExtra("args");
        noticeInfo = intent.getParcelableExtra("notice");

        selectedImages = new ArrayList<>();
        originalImages = new ArrayList<>();
        inputHelper = new ImageSelectHelper(this);
        // Editing a saved notice. Images, the replied notice and both selections are stored as
        // JSON strings, the same fields submitNotice2 writes for a draft, and they are parsed back
        // here.
        if (noticeType == ChatModes.TYPE_EDIT_NOTICE) {
            noticeInfo = getIntent().getParcelableExtra("noticeInfo");
            Type imageType = new TypeToken<ArrayList<TopicImage>>() {
            }.getType();
            // The parsed image list is set on noticeInfo, so loadNoticeContent can read it as
            // objects.
            ArrayList topicImages = (ArrayList) JsonHelper.getInstance().fromJson(noticeInfo.getImgStr(), imageType);
            noticeInfo.setImgs(topicImages);

            notice = JsonHelper.getInstance().fromJson(noticeInfo.getReplyStr(), NoticeInfo.class);
            if (notice != null) {
                noticeList.add(notice);
                if (notice.getReply() != null) {
                    noticeList.addAll(notice.getReply());
                    notice.setReply(null);
                }
            }

            SelPersonInfo temp = JsonHelper.getInstance().fromJson(noticeInfo.getSelPersonInfo(), SelPersonInfo.class);
            SelPersonInfo temp1 = JsonHelper.getInstance().fromJson(noticeInfo.getSelPersonInfoCs(), SelPersonInfo.class);

            if (null != temp) {
                selectedPersons = temp;
            }

            if (null != temp1) {
                copyRecipientSelection = temp1;
            }
            if (noticeInfo.getSourceType() == 0) {
                // sourceType 为 0 时按通知发送
                entryMode = SEND_TYPE_NOTICE;
            }
            if (!TextUtils.isEmpty(noticeInfo.getTag())) {
                presetTag = noticeInfo.getTag();
            }
        }

        // initViews must run before everything below, since the following code writes into the
        // edit fields, the header and the receiver rows.
        initViews();
        // After 300 ms, once the view has settled, opens the keyboard. A fresh compose with
        // changeable receivers targets the receiver input; every other case targets the content
        // field. sendMode is read when the runnable fires, so the course-mode value set further
        // down is already in place.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (noticeInfo == null && notice == null && canChangeReceiver) {
                    if (sendMode == 1) {
                        contentEdit.requestFocus();
                        KeyboardUtils.showSoftInput(noticeReceiver.receiverView.inputView);
                    } else {
                        if (mode == ChatModes.UI_FLAG_NO_RECEIVER) {
                            KeyboardUtils.showSoftInput(contentEdit);
                        } else {
                            //收件人设置为可以获得焦点,然后弹出软键盘
                            noticeReceiver.receiverView.inputView.setFocusable(true);
                            KeyboardUtils.showSoftInput(noticeReceiver.receiverView.inputView);
                        }
                    }

                } else {
                    KeyboardUtils.showSoftInput(contentEdit);
                }
            }
        }, 300L);

        attachmentManager = new NoteAttachmentManager(this);

        // Course mode. The classes from the bundle become receivers, the title defaults to the
        // course name in 《》 (for example 《Math》), and the course id and mirror flag later feed the
        // tag and the mooc URL in buildUploadParam.
        if (savedState != null) {
            sendMode = savedState.getInt("mFrom");
            if (sendMode == 1) {
                ArrayList clazzes = savedState.getParcelableArrayList("clazzList");
                courseId = savedState.getString("courseid");
                courseType = savedState.getInt("isMirror", 0);
                courseName = savedState.getString("courseName");
                titleEdit.setText("《" + courseName + "》");
                selectedPersons.list_clazz.addAll(clazzes);
                updateSendButtonState();
                clazzList.addAll(clazzes);
            }
        }

        // A single picture picked through the input helper. It is accepted only while a recent
        // picture is on offer, and refused with a toast once imageCount has reached maxImageCount,
        // e.g. a tenth picture when the limit is 9.
        inputHelper.setCallback(new ImageSelectHelper.Callback() {
            @Override
            public void onImageSelected(String picPath) {
                if (lastPicture != null) {
                    if (imageCount >= maxImageCount) {
                        String maxPicNum = String.format(getString(R.string.choose_pic_max_count), maxImageCount);
                        ToastUtil.showToast(CreateNoticeActivity2.this, maxPicNum);
                        return;
                    }
                    addImagePath(picPath);
                }

            }
        });
        attachmentManager.bindAttachmentView(attachmentLayout);
        if (noticeInfo != null) {
            loadNoticeContent();
        }
        // Stores "1" under "ds" in course mode and null otherwise. refreshRemindIcon reads this
        // key to decide whether to ask with course type 14.
        String letterMode = sendMode == 1 ? "1" : null;
        PreferenceUtil.put(appContext, "ds", letterMode);
        // applySendType writes the send-candidate preference, and setupSendCandidate at the end of
        // onCreate reads it back, so this call must come first.
        applySendType();
        // Only the launch type's own init method runs. A send intent can change noticeType before
        // the forward and reply checks below.
        if (noticeType == ChatModes.TYPE_SEND) {
            initFromSendIntent();
        }
        if (noticeType == ChatModes.TYPE_FORWARD) {
            initForwardIntent();
        }

        if (noticeType == ChatModes.TYPE_REPLY) {
            initReplyIntent();
        }

        if (noticeType == ChatModes.TYPE_REPLY_ALL) {
            initReplyAllIntent();
        }

        // An edited notice brings its own attachment list, which replaces any list an init method
        // took from the intent.
        if (noticeInfo != null) {
            attachments = noticeInfo.getList_attachment();
        }

        // Forwarded pictures with a local file become grid images; entries without a local path
        // are skipped.
        if (noticeInfo == null && forwardPictures != null && !forwardPictures.isEmpty()) {
            for (int i = 0; i < forwardPictures.size(); i++) {
                ForwardPictureInfo f = forwardPictures.get(i);
                if (!TextUtils.isEmpty(f.getLocalPath())) {
                    addImagePath(f.getLocalPath());
                }
            }
        }

        // Carried-in attachments are shown and then locked, because attachAndCollapse turns
        // attachment editing off.
        if (attachments != null) {
            attachAndCollapse(attachments);
            refreshAttachments();
        }
        updateSendButtonState();

        // Receivers cannot be reordered by drag in course mode or for a notice of source type 14.
        if (TextUtils.isEmpty(courseId)) {
            // sourceType 为 14 的通知不允许拖动接收人
            if (noticeInfo != null && noticeInfo.getSourceType() == 14) {
                noticeReceiver.receiverView.setAllowDrag(false);
                noticeReceiver.ccReceiverView.setAllowDrag(false);
            }
        } else {
            noticeReceiver.receiverView.setAllowDrag(false);
            noticeReceiver.ccReceiverView.setAllowDrag(false);
        }


        // A launch that fixes the receivers, other than one from the draft box, locks both rows
        // against editing and dragging. The copy row is hidden together with its divider when it
        // holds nothing.
        if (!canChangeReceiver && !fromDraft) {
            noticeReceiver.receiverView.handwriteView.setVisibility(View.GONE);
            noticeReceiver.receiverView.setClickable(false);
            noticeReceiver.receiverView.setCanChangeReceiver(false);
            noticeReceiver.receiverView.setAllowDrag(false);

            noticeReceiver.ccReceiverView.handwriteView.setVisibility(View.GONE);
            noticeReceiver.ccReceiverView.setClickable(false);
            noticeReceiver.ccReceiverView.setCanChangeReceiver(false);
            noticeReceiver.ccReceiverView.setAllowDrag(false);

            //没有抄送不显示
            if (copyRecipientSelection.getSize() == 0) {
                noticeReceiver.ccReceiverView.setVisibility(View.GONE);
                noticeReceiver.ccDivider.setVisibility(View.GONE);
            }
        } else {
            noticeReceiver.ccReceiverView.handwriteView.setVisibility(View.GONE);
        }

        noticeReceiver.receiverView.setTextStr(R.string.pcenter_message_Tosomeone_d);
        noticeReceiver.ccReceiverView.setTextStr(R.string.pcenter_message_Duplicate);

        // When the contact suggestion popup opens, scrolls the list so the input sits 86 dp below
        // the window top. For example, an input top of 500 px with 86 dp equal to 258 px scrolls
        // by 242 px; a negative offset scrolls the other way.
        noticeReceiver.receiverView.inputView.setOnPopStateChangeListener(new ContactsCompletionInputView.OnPopStateChangeListener() {
            @Override
            public void onPopStateChanged(boolean isShow) {
                if (isShow) {
                    int coordinate[] = new int[2];
                    noticeReceiver.receiverView.inputView.getLocationInWindow(coordinate);
                    int top = coordinate[1];
                    int gap = DisplayUtils.dp2px(appContext, 86.0F);
                    int offset = top - gap;
                    noticeListView.scrollListBy(offset);
                }
            }
        });

        noticeReceiver.ccReceiverView.inputView.setOnPopStateChangeListener(new ContactsCompletionInputView.OnPopStateChangeListener() {
            @Override
            public void onPopStateChanged(boolean isShow) {
                if (isShow) {
                    int coordinate[] = new int[2];
                    noticeReceiver.ccReceiverView.inputView.getLocationInWindow(coordinate);
                    int top = coordinate[1];
                    int gap = DisplayUtils.dp2px(appContext, 86.0F);
                    int offset = top - gap;
                    noticeListView.scrollListBy(offset);
                }
            }
        });

        // The operation panel gets the UI flag through its arguments and reports menu picks back
        // to onItemClick.
        operationFragment = new OperationPanelFragment();
        if (operationFragment != null) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("UI_FLAG", mode);
            operationFragment.setArguments(mBundle);
        }
        operationFragment.setListener(this);

        // The unread-remind row is hidden when editing an existing notice.
        if (noticeInfo != null) {
            bottomBar.setVisibility(View.GONE);
        }
        // Binds each row to its selection only now, because initForwardIntent, initReplyIntent and
        // initReplyAllIntent may have replaced the static objects.
        noticeReceiver.receiverView.setSelPersonInfo(selectedPersons);
        noticeReceiver.ccReceiverView.setSelPersonInfo(copyRecipientSelection);
        setupReceiverListeners();
        setupSendCandidate();
        // Registered for StartDragEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Sets letterMode and the reply-mode row from the send-candidate preference that applySendType
     * just wrote. "100" shows the row and sets "1", "0" sets "0", and other values keep the
     * current value. An edited notice's own letter mode wins. The row is hidden for edited notices
     * whose type_notice is not "0", for isShowCs launches not from the draft box, and for forward
     * and reply screens.
     */
    private void setupSendCandidate() {
        //获得data存储中的信息，拿到类型
        String sendCandidate = PreferenceUtil.getString(appContext, "sendCandidate_xr", "0");
        if (sendCandidate.equals("100")) {
            replyModeLayout.setVisibility(View.VISIBLE);
            letterMode = "1";
        } else if (sendCandidate.equals("0")) {
            letterMode = "0";
        }

        if (noticeInfo != null && !TextUtils.isEmpty(noticeInfo.getLetterMode())) {
            letterMode = noticeInfo.getLetterMode();
        }

        if (noticeType == ChatModes.TYPE_EDIT_NOTICE
                && noticeInfo != null && !"0".equals(noticeInfo.getType_notice())) {
            replyModeLayout.setVisibility(View.GONE);
        }

        if (isShowCs == 1 && fromDraft == false) {
            replyModeLayout.setVisibility(View.GONE);
        }

        //转发、回复、回复全部时隐藏
        if (noticeType == ChatModes.TYPE_FORWARD || noticeType == ChatModes.TYPE_REPLY
                || noticeType == ChatModes.TYPE_REPLY_ALL) {
            replyModeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the header text and the send-candidate preference, "0" for a notice and "100" for a
     * letter. The blocks run in order and later ones overwrite earlier ones: entry and mode first,
     * then the send_type extra, then a preset tag, then the edited notice's source type. A letter
     * entry launched with send_type 1 therefore ends as a notice.
     */
    private void applySendType() {
        if (entryMode == SEND_TYPE_NOTICE) {
            headerText.setText(R.string.pcenter_contents_sendNotice);
            PreferenceUtil.put(appContext, "sendCandidate_xr", "0");
        } else if (sendMode == 1) {
            headerText.setText(R.string.pcenter_contents_sendNotice);
            contentEdit.setHint("");
            PreferenceUtil.put(appContext, "sendCandidate_xr", "0");
        } else if (noticeType == ChatModes.TYPE_SEND) {
            PreferenceUtil.put(appContext, "sendCandidate_xr", "0");
        } else {
            // No-receiver UI. Both receiver rows, the divider and the count view are hidden, and
            // the preference is left as it was.
            if (mode == ChatModes.UI_FLAG_NO_RECEIVER) {
                noticeReceiver.receiverView.setVisibility(View.GONE);
                noticeReceiver.ccReceiverView.setVisibility(View.GONE);
                noticeReceiver.ccDivider.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            } else {
                headerText.setText(R.string.pcenter_notify_letter);
                contentEdit.setHint("");
                PreferenceUtil.put(appContext, "sendCandidate_xr", "100");
            }
        }
        // send_type also resets entryMode, which buildUploadParam and submitNotice2 use when
        // choosing the source type.
        if (sendType != -1) {
            if (sendType == 0) {
                headerText.setText(R.string.pcenter_notify_letter);
                contentEdit.setHint("");
                PreferenceUtil.put(appContext, "sendCandidate_xr", "100");
                entryMode = SEND_TYPE_LETTER;
            } else {
                headerText.setText(R.string.pcenter_contents_sendNotice);
                PreferenceUtil.put(appContext, "sendCandidate_xr", "0");
                entryMode = SEND_TYPE_NOTICE;
            }
        }
        if (presetTag != null) {
            headerText.setText(R.string.pcenter_contents_sendNotice);
            contentEdit.setHint("");
            PreferenceUtil.put(appContext, "sendCandidate_xr", "0");
        }
        // Source type 0 is shown as a notice and 1000 as a letter. Any other type becomes a notice
        // only when the notice carries a tag.
        if (noticeInfo != null) {
            if (noticeInfo.getSourceType() == 0) {
                headerText.setText(R.string.pcenter_contents_sendNotice);
                contentEdit.setHint("");
                PreferenceUtil.put(appContext, "sendCandidate_xr", "0");
            } else if (noticeInfo.getSourceType() == 1000) {
                headerText.setText(R.string.pcenter_notify_letter);
                contentEdit.setHint("");
                PreferenceUtil.put(appContext, "sendCandidate_xr", "100");
            } else {
                if (noticeInfo.getTag() != null) {
                    headerText.setText(R.string.pcenter_contents_sendNotice);
                    contentEdit.setHint("");
                    PreferenceUtil.put(appContext, "sendCandidate_xr", "0");
                }
            }
        }
    }

    /**
     * Refreshes the send button as title or content text changes. The constructor argument is
     * stored but not applied here; the length limits come from the separate watchers added in
     * initViews.
     */
    private class CharCountWatcher implements TextWatcher {

        private int maxLength;
        int lastLength = 0;

        public CharCountWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        /**
         * Trimmed length before the edit, compared in afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.toString().trim().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int newLenth = s.toString().trim().length();
            // The three cases together mean every change except empty to empty. Typing spaces into
            // an empty field keeps both trimmed lengths at 0 and skips the refresh.
            if ((lastLength == 0 && newLenth > 0)
                    || (lastLength > 0 && newLenth == 0)
                    || (lastLength > 0 && newLenth > 0)) {
                updateSendButtonState();
            }
        }

        //统计字符个数: 1~126 的字符计 0.5, 其他字符计 1.
        private int weightedLength(CharSequence text) {
            // Sums the weights and rounds. "ab中" gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5,
            // which Math.round raises to 2. Character 0 and anything from 127 up count as 1.
            double len = 0.0;
            int i = 0, c;
            for (i = 0; i < text.length(); i++) {
                c = text.charAt(i);
                len = len + (c > 0 && c < 127 ? 0.5 : 1.0);
            }
            return (int) Math.round(len);
        }
    }

    private static final int REQUEST_CODE_FF21 = 65313;
    private static final int REQUEST_CODE_FF22 = 65314;
    private static final int REQUEST_CODE_FF43 = 65347;
    private static final int REQUEST_CODE_FF55 = 65365;
    private static final int REQUEST_CODE_EF26 = 61222;
    private static final int REQUEST_CODE_EF44 = 61252;
    private static final int REQUEST_CODE_FF56 = 65366;
    protected TextView noticeTitleView;
    private TextView backButton;
    private TextView sendButton;
    private RelativeLayout footerPanel;
    private FrameLayout contentContainer;
    private ImageView leftIcon;
    private TextView hintView;
    private TextView loadingTextView;
    private View contentView2;

    /**
     * Remark text from a forward launch, copied into the content field.
     */
    private String contentType;

    /**
     * True from an upload's onPreExecute until its callback clears it. onClick and onBackPressed
     * ignore send and back while it is set.
     */
    private boolean hasContent = false;
    /**
     * Source type from the send, reply or reply-all intent. It is the default source type
     * buildUploadParam gives a new notice.
     */
    protected int sourceType;

    /**
     * Both rows write to the same clazzList, so deleting a class from either row removes it there.
     * Deleting a person only changes contactList in course mode. Any change refreshes the send
     * button, and each row's add button opens its own picker.
     */
    private void setupReceiverListeners() {
        noticeReceiver.receiverView.setItemListener(new WordWrapViewReceiver.ItemListener() {
            @Override
            public void onPersonDeleted(ContactPersonInfo person) {
                removeContactPerson(person);
            }

            @Override
            public void onClazzDeleted(Clazz group) {
                clazzList.remove(group);
            }

            @Override
            public void onItemsChanged() {
                updateSendButtonState();
            }

            @Override
            public void onAddClick() {
                openReceiverPicker();
            }
        });

        noticeReceiver.ccReceiverView.setItemListener(new WordWrapViewReceiver.ItemListener() {
            @Override
            public void onPersonDeleted(ContactPersonInfo person) {
                removeContactPerson(person);
            }

            @Override
            public void onClazzDeleted(Clazz group) {
                clazzList.remove(group);
            }

            @Override
            public void onItemsChanged() {
                updateSendButtonState();
            }

            @Override
            public void onAddClick() {
                openTeacherPicker();
            }
        });
    }

    /**
     * Share-style launch. Attachments and pictures come from extras, and the source type chooses
     * notice or letter. noticeType is replaced by the ChatModes.ID extra, so the forward and reply
     * checks that follow in onCreate see that new value.
     */
    private void initFromSendIntent() {
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        forwardPictures = getIntent().getParcelableArrayListExtra("pictureList");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        noticeType = getIntent().getIntExtra(ChatModes.ID, 0);
        if (sourceType == 0) {
            headerText.setText(R.string.pcenter_contents_sendNotice);
            // 设置上次发送的选择为通知
            PreferenceUtil.put(appContext, "sendCandidate_xr", "0");
            entryMode = 1; //设置入口模式
        } else {
            headerText.setText(R.string.pcenter_notify_letter);
            // 设置上次发送的选择
            PreferenceUtil.put(appContext, "sendCandidate_xr", "100");
        }
    }

    /**
     *  转发组装数据信息
     */
    protected void initForwardIntent() {
        // Forward launch. The title extra becomes the title, the remark becomes the content, and
        // selPersonInfo2 replaces the copy receivers. The keyboard opens on the receiver input
        // after 300 ms so a receiver can be typed first.
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        draftKey = getIntent().getStringExtra("title");
        SelPersonInfo personInfo = getIntent().getParcelableExtra("selPersonInfo2");
        contentType = getIntent().getStringExtra("remark");
        String content = contentType;
        if (!TextUtils.isEmpty(content)){
            contentEdit.setText(content);
            contentEdit.requestFocus();
        }
        titleEdit.setText(draftKey);
        if (null != personInfo) {
            copyRecipientSelection = personInfo;
        }
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeReceiver.receiverView.inputView.setFocusable(true);
                KeyboardUtils.showSoftInput(noticeReceiver.receiverView.inputView);
            }
        }, 300);
        headerText.setText("转发");
    }

    /**
     * 从通知回复传过来的数据赋值
     */
    private void initReplyIntent() {
        // The title gets a "Re:" prefix: "Plan" becomes "Re:Plan", and an empty title becomes
        // "Re:". For a replied notice of source type 4000, a non-empty title is kept without the
        // prefix and the content hint switches to the approval text at 14 sp.
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        SelPersonInfo personInfo = getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo personInfo2 = getIntent().getParcelableExtra("selPersonInfo2");
        draftKey = getIntent().getStringExtra("title");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        if (TextUtils.isEmpty(draftKey)) {
            titleEdit.setText("Re:");
        } else {
            titleEdit.setText("Re:" + draftKey);
        }

        headerText.setText("回复");
        // Each extra that is present replaces its static selection; one that is missing keeps the
        // selection from onCreate.
        if (null != personInfo) {
            selectedPersons = personInfo;
        }

        if (null != personInfo2) {
            copyRecipientSelection = personInfo2;
        }
        //评审数据组装，需要根据传过来的 sourceType 来填写
        if (null != notice && 4000 == notice.getSourceType()) {
            if (!TextUtils.isEmpty(draftKey)) {
                titleEdit.setText(draftKey);
            }
            String hint = getString(R.string.common_approval_comments);
            SpannableString ss = new SpannableString(hint);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
            contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentEdit.setHint(new SpannedString(ss));
        }
        contentEdit.requestFocus();
    }

    /**
     *回复全部
     */
    private void initReplyAllIntent() {
        // Same title rule as initReplyIntent, under the header 回复全部. Receivers and copy receivers
        // come from the two selection extras.
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        draftKey = getIntent().getStringExtra("title");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        if (TextUtils.isEmpty(draftKey)) {
            titleEdit.setText("Re:");
        } else {
            titleEdit.setText("Re:" + draftKey);
        }
        headerText.setText("回复全部");

        SelPersonInfo personInfo = getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo personInfo2 = getIntent().getParcelableExtra("selPersonInfo2");

        if (null != personInfo) {
            selectedPersons = personInfo;
        }

        if (null != personInfo2) {
            copyRecipientSelection = personInfo2;
        }

        //评审数据组装，需要根据传过来的 sourceType 来填写
        if (null != notice && 4000 == notice.getSourceType()) {
            if (!TextUtils.isEmpty(draftKey)) {
                titleEdit.setText(draftKey);
            }
            String hint = getString(R.string.common_approval_comments);
            SpannableString ss = new SpannableString(hint);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
            contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentEdit.setHint(new SpannedString(ss));
        }

        contentEdit.requestFocus();
    }


    /**
     * Appends a local image and sets imageCount to the list size before the grid redraws, so the
     * adapter's count matches.
     */
    private void addImagePath(String filePath) {
        ImageItem imageItem = new ImageItem();
        imageItem.setImagePath(filePath);
        selectedImages.add(imageItem);
        imageCount = selectedImages.size();
        topicGridView.notifyDataChanged();
    }


    /**
     * Fills the form from the edited notice and puts the cursor at the end of each field. Images
     * with a server URL, or whose small-image path starts with http, are marked fromServer, so the
     * update request sends them by URL instead of uploading them. Each image also goes into
     * originalImages for later change checks.
     */
    private void loadNoticeContent() {
        String title = noticeInfo.getTitle();
        String content = noticeInfo.getContent();
        if (!StringUtils3.isEmpty(title)){
            titleEdit.setText(title);
            titleEdit.setSelection(title.length());
        }
        if (!StringUtils3.isEmpty(content)){
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
        List<TopicImage> imgs = noticeInfo.getImgs();
        if (null != imgs && !imgs.isEmpty()) {
            for (int i = 0; i < imgs.size(); i++) {
                ImageItem imageItem = new ImageItem();
                TopicImage imgItem = imgs.get(i);
                imageItem.setImgUrl(imgItem.getImgUrl());
                imageItem.setImagePath(imgItem.getLitimg());
                if(!TextUtils.isEmpty(imgItem.getImgUrl())||(!TextUtils.isEmpty(imgItem.getLitimg())&&imgItem.getLitimg().startsWith("http"))){
                    imageItem.setFromServer(true);
                }
                selectedImages.add(imageItem);
                originalImages.add(imageItem);
            }
            imageCount = imgs.size();
            topicGridView.notifyDataChanged();
        } else {
            // With no images, the image hint is shown.
            contentView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes to the "recent_picture" preferences file, while getLastPictureTime and the long
     * overload use "notice_info". lastPicture must be set; showRecentPicturePopup sets it before
     * reaching this through onRecentPictureLoaded.
     */
    private void saveLastPictureTime() {
        SharedPreferences sp = appContext.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        sp.edit().putLong("last_picture_time", lastPicture.getTokenTime()).commit();
    }

    /**
     * Protected so a subclass can supply another layout. The result becomes the activity's content
     * view in onCreate.
     */
    protected View createContentView() {
        LayoutInflater inflater = getLayoutInflater();
        return inflater.inflate(R.layout.create_notify_view2, null);

    }

    /**
     * 初始化
     */
    private void initViews() {

        // The edit fields, grid and receiver rows are looked up in headerView, which is not yet
        // attached. The title bar, footer panel and loading view are looked up in the content
        // view.
        noticeListView = (CreateNoticeListView) findViewById(R.id.listView);
        titleEdit = (EditText) headerView.findViewById(R.id.etTitle);
        contentEdit = (EditText) headerView.findViewById(R.id.etContent);
        // 14 sp gray hint, wrapped in a SpannedString so the size span survives setHint.
        SpannableString hint=new SpannableString("正文");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        contentEdit.setHintTextColor(Color.parseColor("#cccccc"));
        hint.setSpan(ass, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentEdit.setHint(new SpannedString(hint));
        backButton = (TextView) findViewById(R.id.tvCanncel);
        sendButton = (TextView) findViewById(R.id.tvSend);
        topicGridView = (TopicGridView) headerView.findViewById(R.id.imgGridView);
        contentView2 = findViewById(R.id.llImgChooseTip);
        addPicIcon = (ImageView) findViewById(R.id.iv_operation);
        noticeTitleView = (TextView) headerView.findViewById(R.id.tv_notice_title);
        noticeReceiver = (ViewNoticeReceiver) headerView.findViewById(R.id.view_receiver);

        // Tapping a row opens its own input and hides the other row's input and container.
        noticeReceiver.receiverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFirstPanel();
            }
        });
        noticeReceiver.ccReceiverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondPanel();
            }
        });
        headerText = (TextView) findViewById(R.id.tvTitle);
        attachmentLayout = (AttachmentViewLayout) headerView.findViewById(R.id.ll_add_attachment);
        attachmentLayout.setEditMode(true);
        attachmentLayout.setShowTailView(false);
        footerPanel = (RelativeLayout) findViewById(R.id.rlOperaPanel);
        contentContainer = (FrameLayout) findViewById(R.id.fl_footer_panel);

        bottomBar = (LinearLayout) headerView.findViewById(R.id.ll_UnreadNoticeRemind);
        hintText = (TextView) headerView.findViewById(R.id.tv_UnreadNoticeRemind);

        bottomBar.setOnClickListener(this);
        // Bar that shows the recent-picture thumbnail. It shares inputHelper, whose callback set
        // in onCreate adds the picture.
        noticeEditorBar = new EditorBar(this);
        noticeEditorBar.setImageSelectHelper(inputHelper);

        replyModeLayout = (RelativeLayout) findViewById(R.id.rl_reply_mode);
        leftIcon = (ImageView) findViewById(R.id.iv_reply_mode);
        leftIcon.setOnClickListener(this);

        remindIcon = (ImageView) findViewById(R.id.iv_remind);
        remindIcon.setOnClickListener(this);

        // countView and hintView are the same TextView.
        countView = hintView = (TextView) findViewById(R.id.tv_unread_count);
        hintView.setVisibility(View.GONE);

        // Note mode gives the remind icon a camera image and swaps the hints and button text.
        // Otherwise the icon starts hidden and refreshRemindIcon shows it if a remind channel is
        // allowed.
        if (mode == ChatModes.MODE_NOTE) {
            remindIcon.setBackgroundResource(R.drawable.note_pic_camera);
            contentEdit.setHint(getResources().getString(R.string.topic_content_hint));
            sendButton.setText(getResources().getString(R.string.pcenter_notes_edit_finish));
            titleEdit.setHint(getResources().getString(R.string.note_attach_linker_title));
        } else {
            remindIcon.setBackgroundResource(R.drawable.icon_remind);
            remindIcon.setVisibility(View.GONE);
            refreshRemindIcon();
            if (isShowCs == 1) {
                sendButton.setText(R.string.commen_done);
                contentEdit.requestFocus();
            } else {
                sendButton.setText(R.string.button_send);
            }
        }


        contentView = (ContentView) headerView.findViewById(R.id.contentView);

        ImageGridAdapter gridAdapter = new ImageGridAdapter(this);
        topicGridView.setAdpter(gridAdapter);
        // The position equal to the image count is the add slot; tapping it closes the keyboard
        // and the panel. Any other position opens the gallery on that image with edit options
        // turned on; the result comes back under 65315 and replaces the whole list.
        topicGridView.setOnItemClickListener(new TopicGridView.ItemClickListener() {
            @Override
            public void onItemClick(View row, int position) {
                Intent intent = new Intent();
                if (position == selectedImages.size()) {
                    ActivityUtils.hideKeyboard(CreateNoticeActivity2.this, topicGridView);
                    hideNotePanel();
                } else {
                    intent.setClass(CreateNoticeActivity2.this, AlbumGalleryActivity.class);
                    applyPreviewConfigs();
                    intent.putExtra("selectedBmp", (Serializable) selectedImages);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
            }

        });
        // Long press on an image offers deletion. The add slot returns false, so that press is not
        // consumed.
        topicGridView.setOnItemLongClickListener(new TopicGridView.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View row, int position) {
                if (position == selectedImages.size()) {
                    return false;
                }
                showDeleteMenu(row, position);

                return true;
            }

        });
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Editing an existing notice enables the send button at once. A type_notice of "1" also
        // fixes the receivers and labels the button "done".
        if (noticeInfo != null) {
            if (isShowCs == 1) {
                sendButton.setText(R.string.commen_done);
            } else {
                sendButton.setText(R.string.button_send);
            }
            if ("1".equals(noticeInfo.getType_notice())) {
                sendButton.setText(R.string.commen_done);
                canChangeReceiver = false;
            }
            sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
            sendButton.setClickable(true);
            sendButton.setVisibility(View.VISIBLE);
        }

        if(noticeType== ChatModes.MODE_FOCUS_CONTENT){
            contentEdit.requestFocus();
        }

        addPicIcon.setOnClickListener(this);
        // Send-button refresh watchers; they are added before the length limits below.
        titleWatcher = new CreateNoticeActivity2.CharCountWatcher(0);
        contentWatcher = new CreateNoticeActivity2.CharCountWatcher(1);
        titleEdit.addTextChangedListener(titleWatcher);
        contentEdit.addTextChangedListener(contentWatcher);
        loadingView = findViewById(R.id.loading_view);
        loadingTextView = (TextView) findViewById(R.id.tvLoading);

        noticeListView.addHeaderView(headerView);
        noticeListView.setDivider(null);
        noticeListView.setBackgroundColor(Color.parseColor("#ffffff"));
        initAdapter(noticeList, appContext);
        noticeListView.setAdapter(adapter);

        // Hides the keyboard once the first visible row is index 1, meaning the header row holding
        // the form has scrolled away.
        noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 1) {
                    ActivityUtils.hideKeyboard(CreateNoticeActivity2.this, getCurrentFocus());
                }
            }
        });

        // 标题限制字数
        titleEdit.addTextChangedListener(new TextWatcher() {
            private int maxLength = 128;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over 128 characters is cut back, so a 130-character paste keeps the first
                // 128. setText fires this watcher again, and the second pass finds the text within
                // the limit and stops.
                if(s != null && s.toString().length() > maxLength){//处理字符的个数
                    String str = s.toString().substring(0,maxLength);
                    titleEdit.setText(str);
                    titleEdit.setSelection(maxLength);
                    ToastUtil.showToast(CreateNoticeActivity2.this, "最多" + maxLength + "个字哦");
                }
            }
        });
        //内容字数限制
        contentEdit.addTextChangedListener(new TextWatcher() {
            private int maxLength = 10000;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same cut as the title, at 10000 characters: an 10005-character paste keeps the
                // first 10000 and shows the toast once.
                if(s != null && s.toString().length() > maxLength){//处理字符的个数
                    String str = s.toString().substring(0,maxLength);
                    contentEdit.setText(str);
                    contentEdit.setSelection(maxLength);
                    ToastUtil.showToast(CreateNoticeActivity2.this, "最多" + maxLength + "个字哦");
                }
            }
        });

        // A drop on the list moves a receiver item, using the drag start stored by
        // onStartDragReveiver.
        noticeListView.setDropListener((from, to) -> moveReceiver(from, to));

        // Adds the 1 px footer after the replied notices.
        addFooterSpacer();

    }


    private void moveReceiver(int from, int to) {
        // The from and to positions come from the list's drop listener; dragX and dragY come from
        // the last StartDragEvent.
        noticeReceiver.moveItem(from, to, dragX, dragY);
    }

    /**
     * 1 px full-width footer view appended to the list.
     */
    private void addFooterSpacer() {
        View footerSpacer = new View(appContext);
        AbsListView.LayoutParams mLayoutParams =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        footerSpacer.setLayoutParams(mLayoutParams);
        noticeListView.addFooterView(footerSpacer);
    }

    /**
     * Protected so a subclass can supply its own adapter. The list passed in is noticeList itself,
     * so later changes to it show in the list.
     */
    protected void initAdapter(List<NoticeInfo> list, Context context) {
        adapter = new NoticeAdapter(list, context);
    }

    /**
     * Turns on the edit, replace and options flags in each image's preview config, creating a
     * config when missing, before the gallery opens. Null entries are skipped.
     */
    private void applyPreviewConfigs() {
        if (null != selectedImages && !selectedImages.isEmpty()) {
            for (ImageItem item : selectedImages) {
                if (null != item) {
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
     * Delete popup above a grid cell. showAsDropDown anchors below the cell's bottom-left corner,
     * so a y offset of -height - rowHeight lifts it just above the cell, and the x offset centers
     * it. A 200 px cell with a 120x60 bar gives x 40 and y -260. A bar wider than the cell is
     * left-aligned.
     */
    private void showDeleteMenu(View row, final int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View bar = inflater.inflate(R.layout.pw_toolbar_1, null);
        final PopupWindow popupWindow = new PopupWindow(bar, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        Button button = (Button) bar.findViewById(R.id.btn);
        button.setText(getString(R.string.common_delete));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Removes the captured position, then lowers imageCount to match and refreshes the
                // grid and the send button.
                selectedImages.remove(position);
                imageCount--;
                topicGridView.notifyDataChanged();
                updateSendButtonState();
            }
        });
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = bar.getMeasuredWidth();
        int height = bar.getMeasuredHeight();
        popupWindow.showAsDropDown(row, row.getWidth() > width ? (row.getWidth() - width) / 2 : 0, -height - row.getHeight());
        // Tracked so PopupTracker can reach it along with the other popups.
        PopupTracker.getInstance().addPopup(popupWindow);
    }
    private static final int REQUEST_CODE_65366 = 65366;
    private static final int REQUEST_CODE_61222 = 61222;
    private static final int REQUEST_CODE_65381 = 65381;
    public static final int REQUEST_CODE_100 = 100;
    public static final int REQUEST_CODE_101 = 101;
    public static final int CODE_101 = 101;
    /**
     * 0xff00 + 0x28 = 65320. onActivityResult reads an attachmentList from that code, so web pages
     * opened with it hand back attachments there.
     */
    public static final int REQUEST_WEB_PREVIEW = 0xff00 + 0x28;

    protected EditorBar noticeEditorBar;
    /**
     * True while refreshNoticeData's update request runs; send and back are ignored meanwhile.
     */
    private boolean contentDirty = false;
    /**
     * Set by onRecordStart and cleared by onPrepared and startVoiceRecord. The panel and lifecycle
     * code send record-state events only while it is false.
     */
    private boolean isLocked = false;


    /**
     * Asks the server which unread-remind channels this user may use. The remind icon is shown
     * when at least one of email, SMS and voice is allowed. Without network or login it returns
     * early and the icon stays hidden; a failed reply shows the server message.
     */
    private void refreshRemindIcon() {
        String class_list360_type = PreferenceUtil.getString(appContext, "ds", null);
        if (!Http.isNetworkAvailable(appContext)) {
            ToastUtil.showNoNetworkToast(appContext);
            return;
        }
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        String courseType = null;
        // Any non-empty "ds" value asks with course type 14.
        if(!TextUtils.isEmpty(class_list360_type)){
            courseType = "14";
        }
        String url = ApiUrls.getNoticeSendAuthUrl(appContext,courseType, "");
        new DataCacheTask<>(appContext, url, NoticeSendAuthInfo.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object object) {
                TData result = (TData) object;
                if (result.getResult() == 1) {
                    NoticeSendAuthInfo data = (NoticeSendAuthInfo) result.getData();
                    if (data.getShowEmailRemindSet() == 0 && data.getShowSmsRemindSet() == 0 && data.getShowVoiceRemindSet() == 0) {
                        remindIcon.setVisibility(View.GONE);
                    } else {
                        remindIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(appContext, result.getErrorMsg());
                }
            }
        }).execute(new String[0]);
    }


    /**
     * Walks backwards so removing an entry does not shift entries still to be visited. For [a, "",
     * b, ""] it removes index 3 and then index 1, leaving [a, b].
     */
    private void removeUnnamedContacts(List<ContactPersonInfo> palist) {
        if (palist == null) {
            return;
        }

        for (int i = palist.size() - 1; i >= 0; i--) {
            ContactPersonInfo contactInfo = palist.get(i);
            if (TextUtils.isEmpty(contactInfo.getName())) {
                palist.remove(i);
            }
        }
    }


    /**
     * The picked resources reach the form through resourceCallback, not through onActivityResult.
     * The listener is registered after the screen starts, before any pick can return.
     */
    protected void pickFromMyResources() {

        Intent intent = ResourceSelectorFragment.createIntent(this);
        if (intent != null) {
            startActivityForResult(intent, 65319);
        }
        ResourceManager.getInstance().setResourceAddListener(resourceCallback);
    }

    /**
     * Builds the post body data={"general":0} for the web pages; on a JSON error it returns an
     * empty string.
     */
    protected String buildGeneralParam() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("general", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return "data=" + jsonData.toString();
    }


    /**
     * Passes the notes and notebooks already attached (types 2 and 10) so the selector can
     * preselect them. The picks come back under 65317.
     */
    private void openNoteSelector() {
        NoteSelectorLauncher.open(this, REQUEST_SELECT_NOTE, 65317, attachmentManager.getAttachments(Note.class, 2), attachmentManager.getAttachments(NoteBook.class, 10));
    }


    /**
     * Gives the album the current list and the limit of 9. The result under 65314 replaces
     * selectedImages.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra("selectedBmp", (Serializable) selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, 65314);
    }

    /**
     * Dispatches a menu item by its string id. While the UPLOADTASKSTATE preference says a video
     * upload is running, the video item shows the uploading tip and every other item is refused
     * with a toast.
     */
    @Override
    public void onItemClick(int stringResId) {
        boolean taskState = (Boolean) PreferenceUtil.get(this, "UPLOADTASKSTATE", Boolean.valueOf(false));
        if (stringResId == R.string.attach_video) {
            if (taskState) {
                VideoLauncher.showUploadingTip(this, sendButton);
            } else {
                VideoLauncher.pickVideo(this);
            }
            return;
        }
        if (taskState) {
            ToastUtil.showToast(this, "视频上传中,请稍后...");
            return;
        }
        if (stringResId == R.string.attach_take_pic) {
            openCameraForPictures();
        } else if (stringResId == R.string.attach_picture) {
            openAlbum();
        } else if (stringResId == R.string.attach_note) {
            openNoteSelector();
        } else if (stringResId == R.string.attach_vote) {
            openHomeWebViewer();
        } else if (stringResId == R.string.attach_my) {
            pickFromMyResources();
        } else if (stringResId == R.string.attach_yun_pan) {
            openCloudFileList();
        } else if (stringResId == R.string.attach_qa) {
            openCourseWebViewer();
        } else if (stringResId == R.string.attach_sign_in) {
            openSchoolWebViewer();
        } else if (stringResId == R.string.attach_preemptive_answer) {
            openMessageWebViewer();
        } else if (stringResId == R.string.attach_sel_person) {
            openTemplateWebViewer();
        } else if (stringResId == R.string.attach_red_packet) {
            openRedPacket();
        } else if (stringResId == R.string.attach_live) {
            openLiveAfterLogin();
        } else if (stringResId == R.string.attach_remind) {
            openRemindSetting();
        } else if (stringResId == R.string.attach_voice) {
            openVoiceSelector();
        } else if (stringResId == R.string.attach_group) {
            openGroupPicker();
        } else if (stringResId == R.string.attach_chat_group) {
            openChatGroupPicker();
        } else if (stringResId == R.string.attach_local_file) {
            showAttachmentPicker();
        } else if (stringResId == R.string.attach_location) {
            openLocationMap();
        } else if (stringResId == R.string.attach_microcourse) {
            openMicrocoursePicker();
        } else if (stringResId == R.string.attach_grade) {
            openGradePage();
        }
    }

    protected void openGradePage() {
        // Opens the grade page in the web viewer; its result returns under REQUEST_WEB_PREVIEW
        // (65320) as an attachment list.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl("http://learn.example/newGrade/createGrade?&appType=2");
        webViewerParams.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, REQUEST_WEB_PREVIEW);
    }

    /**
     * Opens with empty selections. Results return under 65361 and are attached one by one through
     * attachToNoteAgain.
     */
    private void openMicrocoursePicker() {
        Intent intent = new Intent(this, MicroCourseListActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList());
        intent.putExtra("selectedItems", new ArrayList());
        startActivityForResult(intent, 65361);
    }

    /**
     * Location picks return under 65360 and are attached one by one through attachToNote.
     */
    private void openLocationMap() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, 65360);
    }


    /**
     * Chat-group picks return under 65348 and are attached as conversations.
     */
    protected void openChatGroupPicker() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_SELECT_CHAT_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65348);
    }

    /**
     * Groups come back through groupCallback, not onActivityResult.
     */
    protected void openGroupPicker() {
        GroupSelector.getInstance().setListener(groupCallback);
        GroupSelector.open(this);
    }


    /**
     * Voice is recorded in a footer fragment rather than on a separate screen.
     */
    protected void openVoiceSelector() {
        startVoiceRecord();
    }


    /**
     * The reminder returns under 62247 and becomes a type 27 attachment.
     */
    protected void openRemindSetting() {
        Intent intent = new Intent(this, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, 62247);
    }

    /**
     * Checks login first; startLive runs only from the logged-in callback.
     */
    private void openLiveAfterLogin() {
        LoginHelper.checkLogin(this, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                startLive();
            }
        });
    }

    /**
     * Refuses while a live session or a voice call is already running. Otherwise it opens the live
     * page, whose result returns under REQUEST_WEB_PREVIEW.
     */
    protected void startLive() {
        if (LiveStatusChecker.isLiving()) {
            LiveStatusChecker.showLivingTip(appContext);
            return;
        }
        if (VoiceCallManager.isCallRunning()){
            ToastUtil.showToast(this,"正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams mWebViewerParams = new WebViewerParams();
        mWebViewerParams.setUrl(ApiUrls.getLiveUrl(this, 2));
        mWebViewerParams.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", mWebViewerParams);
        startActivityForResult(intent, REQUEST_WEB_PREVIEW);
    }

    /**
     * Red packet with stype 5. The result returns under 65346 as one attachment.
     */
    protected void openRedPacket() {
        Intent intent = new Intent(this, LiveCallback.class);
        RedPaperParam paramsBase = new RedPaperParam();
        paramsBase.setStype("5");
        intent.putExtra("attachs", paramsBase);
        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_RED_PACKET);
        startActivityForResult(intent, 65346);
    }

    /**
     * Enables the send button (blue and clickable) or disables it (gray). In the without-receiver
     * mode, any title, content or image is enough. A new notice needs some title, content,
     * attachment or image plus at least one receiver. An edit of an existing notice is enabled
     * only when something differs from the original.
     */
    private void updateSendButtonState() {
        if (mode == ChatModes.MODE_WITHOUT_RECEIVER) {
            String title = titleEdit.getText().toString();
            String _title = title.trim();
            if (_title.length() > 0) {
                sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                sendButton.setClickable(true);
            } else {
                String content = contentEdit.getText().toString();
                String _content = content.trim();
                if (_content.length() > 0) {
                    sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                    sendButton.setClickable(true);
                } else {
                    if (selectedImages != null && selectedImages.size() > 0) {
                        sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                        sendButton.setClickable(true);
                    } else {
                        sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                        sendButton.setClickable(false);
                        contentView2.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Null title and content become "" so the equals checks below compare against the
            // trimmed field text; a stored null title and an empty field count as unchanged.
            if (noticeInfo != null && !fromDraft) {

                if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                    noticeInfo.setTitle("");
                }

                if (TextUtils.isEmpty(noticeInfo.getContent())) {
                    noticeInfo.setContent("");
                }

                if (noticeType == ChatModes.TYPE_SELECTED_PERSONS) {
                    if ((titleEdit.getText().toString().trim().length() > 0
                            || contentEdit.getText().toString().trim().length() > 0
                            || attachmentLayout.getChildCount() > 0
                            || (selectedImages != null && !selectedImages.isEmpty()))
                            && selectedPersons.getSize() > 0) {
                        sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                        sendButton.setClickable(true);
                    } else {
                        sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                        sendButton.setClickable(false);
                        contentView2.setVisibility(View.VISIBLE);
                    }

                } else {
                    // "Unchanged" means: same trimmed title and content, same image URLs, no
                    // pending attachments, the same letter mode when the notice has one, and no
                    // reminder time still ahead. A reminder email set ten minutes ahead therefore
                    // enables the button.
                    if (titleEdit.getText().toString().trim().equals(noticeInfo.getTitle())
                            && contentEdit.getText().toString().trim().equals(noticeInfo.getContent())
                            && isSameImageList(selectedImages, originalImages)
                            && !hasPendingAttachments()
                            && !(noticeInfo.getLetterMode() != null && !letterMode.equals(noticeInfo.getLetterMode()))
                            && (remindInfo == null || ((remindInfo.getSend_email_time() - System.currentTimeMillis()) <= 0 && (remindInfo.getSend_msg_time() - System.currentTimeMillis()) <= 0))) {
                        sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                        sendButton.setClickable(false);
                        contentView2.setVisibility(View.VISIBLE);
                    } else {
                        sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                        sendButton.setClickable(true);
                    }
                }
            } else {
                if ((titleEdit.getText().toString().trim().length() > 0
                        || contentEdit.getText().toString().trim().length() > 0
                        || attachmentLayout.getChildCount() > 0
                        || (selectedImages != null && !selectedImages.isEmpty()))
                        && selectedPersons.getSize() > 0) {
                    sendButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                    sendButton.setClickable(true);
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
                    sendButton.setClickable(false);
                    contentView2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * One entry of the classes array in buildClassesJson: a class id and the comma-joined puids of
     * its picked students, empty when the whole class is meant.
     */
    class FanyaNoticeMissionItemModle implements Serializable {
        private String cid;
        private String stuid;

        public FanyaNoticeMissionItemModle(String id, String stuid) {
            cid = id;
            this.stuid = stuid;
        }
    }

    /**
     * Sends a new notice. A running recording must be dropped first; confirmDiscardVoice then
     * calls this again with isRecording false. It then needs network and a parameter object, and
     * buildUploadParam returns null after opening login.
     */
    private void submitNotice() {
        if (isRecording) {
            confirmDiscardVoice(new Runnable() {
                @Override
                public void run() {
                    submitNotice();
                }
            });
            return;
        }
        if (!Http.isNetworkAvailable(this)) {
            ToastUtil.showNoNetworkToast(this);
            return;
        }
        NoticeUploadParam param = buildUploadParam();
        if (param == null) {
            return;
        }

        // Receiver history is saved only for plain compositions. It is skipped for tagged or
        // course notices, source type 14, the course and class notice types, and an edited notice
        // with type_notice "2".
        if (!((noticeInfo == null && (!TextUtils.isEmpty(presetTag) || !TextUtils.isEmpty(courseId)))
                || (noticeInfo != null && (!TextUtils.isEmpty(noticeInfo.getTag()) || noticeInfo.getSourceType() == 14)))) {
            if (!(noticeType == ChatModes.TYPE_COURSE_NOTICE
                    || noticeType == ChatModes.TYPE_CLASS_NOTICE
                    || noticeType == ChatModes.TYPE_COURSE_CLASS_NOTICE)) {
                if (noticeInfo == null || (noticeInfo != null && !"2".equals(noticeInfo.getType_notice()))) {
                    saveSendHistory(selectedPersons);
                    saveSendHistory(copyRecipientSelection);
                }
            }
        }

        // Topic notices use TopicUploadTask and all others NoticeUploadTask; both report to
        // NoticeUploadCallback. After finish the executor is shut down and the task is not
        // started.
        if (noticeType == ChatModes.TYPE_TOPIC) {
            TopicUploadTask q_task = new TopicUploadTask();
            q_task.setCallback(new NoticeUploadCallback(param));
            if (!executor.isShutdown()) {
                q_task.executeOnExecutor(executor, param);
            }
        } else {
            NoticeUploadTask task = new NoticeUploadTask();
            task.setCallback(new NoticeUploadCallback(param));
            if (!executor.isShutdown()) {
                task.executeOnExecutor(executor, param);
            }
        }
    }


    /**
     * Collects attachments whose reminder has no remind id yet but carries a remind bean.
     */
    private List<Attachment> collectRemindAttachments() {
        // Type 27 is the attachment type onActivityResult gives reminders. These entries still
        // have only a local bean, and uploadNotice creates them once the notice exists.
        List albums = attachmentManager.getAttachments(Attachment.class, 27);
        List<Attachment> reminders = new ArrayList<Attachment>();
        if (albums != null && !albums.isEmpty()) {
            for (Object item : albums) {
                Attachment attachment = (Attachment) item;
                AttRemind remind = attachment.getAtt_remind();
                if (remind == null || remind.getRemindId() != 0 || remind.getRemindBean() == null) {
                    continue;
                }
                reminders.add(attachment);
            }
        }
        return reminders;
    }

    /**
     * Posts the puid and the classes JSON on a plain background thread. An empty param posts
     * nothing. A JSON error turns data into an empty string and the post still goes out.
     */
    private void uploadNoticeData(final String param) {

        if (TextUtils.isEmpty(param)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = buildClassesJson(param);
                data = data == null ? "" : data;
                List<NameValuePair> commonParams = new ArrayList<>();
                commonParams.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
                commonParams.add(new BasicNameValuePair("data", data));
                Http.post(ApiUrls.getNoticeSyncUrl(), commonParams);
            }
        }).start();
    }


    /**
     * Groups contactList puids by class id: contacts (c1, p1), (c1, p2), (c2, p3) give c1 →
     * "p1,p2" and c2 → "p3". Each picked class is then added with an empty student list, giving
     * {"classes": [...], "message": param}. Contacts without a class id are skipped. A param that
     * is not a JSON object returns null.
     */
    private String buildClassesJson(String param) {
        Map<String, String> classPersonMap = new HashMap<>();
        List<FanyaNoticeMissionItemModle> tempList = new ArrayList<>();
        for (int i = 0; contactList.size() > i; i++) {
            ContactPersonInfo personInofmationmodle = contactList.get(i);
            String uid = personInofmationmodle.getClassId();
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            if (classPersonMap.containsKey(uid)) {
                String personId = classPersonMap.get(uid);
                classPersonMap.put(uid, personId + "," + personInofmationmodle.getPuid());
            } else {
                classPersonMap.put(uid, personInofmationmodle.getPuid());
            }
        }

        for (Map.Entry<String, String> entry : classPersonMap.entrySet()) {
            tempList.add(new FanyaNoticeMissionItemModle(entry.getKey(), entry.getValue()));
        }

        for (Clazz clazz : clazzList) {
            tempList.add(new FanyaNoticeMissionItemModle(clazz.id, ""));
        }

        String classes = null;
        try {
            JSONObject root = new JSONObject();
            classes = JsonHelper.getInstance().toJson(tempList);
            root.put("classes", new JSONArray(classes));
            root.put("message", new JSONObject(param));
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Links each type 19 red-packet attachment to a sent notice. Each entry carries the packet id
     * and the serialized parameters, with userInfo as sid and buildTitle as name. The request is
     * queued on the executor with an empty listener, so its result is not read. Nothing is sent
     * when there is no such attachment.
     */
    private void sendRedPacketAttachments(String userInfo, NoticeUploadParam param) {
        ArrayList<Attachment> atts = attachmentManager.getAttachmentsByType(Attachment.class, 19);
        if (atts == null || atts.isEmpty()) {
            return;
        }
        RedPaperParam rpParam = new RedPaperParam();
        rpParam.setSid(userInfo);
        rpParam.setName(buildTitle(param));
        rpParam.setStype("5");
        JSONArray arr = new JSONArray();
        try {
            for (Attachment att : atts) {
                AttRedPacket packet = att.getAtt_red_packet();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id", packet.getId());
                jsonObj.put("attachs", JsonHelper.getInstance().toJson(rpParam));
                arr.put(jsonObj);
            }
            if (arr.length() > 0) {
                String url = ApiUrls.getRedPacketAttachUrl();
                List<NameValuePair> values = new ArrayList();
                values.add(new BasicNameValuePair("redpacketAttach", arr.toString()));
                HttpTask task = new HttpTask<>(getApplicationContext(), url, values,
                        RedpacketAttchResult.class, new TaskListener() {});
                if (!executor.isShutdown()) {
                    task.executeOnExecutor(executor, new String[0]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a display name. It uses the title; else the content, cut to 28 characters plus "..."
     * when longer than 30, so a 40-character body becomes 31 characters. Else [图片] for images,
     * [附件] if any attachment is not a red packet, [红包] if all are, and defaultType when nothing is
     * attached.
     */
    private String buildTitle(NoticeUploadParam param) {
        String title = param.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(param.getContent())) {
            if (param.getContent().length() > 30) {
                return param.getContent().substring(0, 28) + "...";
            }
            return param.getContent();
        }
        if (param.getImageItems() != null && param.getImageItems().size() > 0) {
            return "[图片]";
        }

        ArrayList<Attachment> atts = attachmentManager.getAttachments();
        if (atts != null && !atts.isEmpty()) {
            for (Attachment att : atts) {
                if (att.getAtt_red_packet() == null) {
                    return "[附件]";
                }
            }
            return "[红包]";
        }
        return defaultType;
    }

    /**
     * Records the receivers for quick reuse. notifyType is 1 unless the send-candidate preference
     * is "100", and a missing preference counts as "100". Target types are 1 group, 4 class, 2
     * department, 3 person and 5 chat group. Null entries are skipped, and the parameter shadows
     * the static field.
     */
    private void saveSendHistory(
            SelPersonInfo selectedPersons) {
        boolean isAttendenceNotify = !"100".equals(PreferenceUtil.getString(this,
                "sendCandidate_xr", "100"));
        int notifyType = isAttendenceNotify ? 1 : 0;
        String uid = AccountManager.getInstance().getAccount().getUid();
        ArrayList<Group> groups = selectedPersons.list_group;
        ArrayList<Clazz> clazzes = selectedPersons.list_clazz;
        ArrayList<ContactsDepartmentInfo> departs = selectedPersons.list_dept;
        ArrayList<ContactPersonInfo> persons = selectedPersons.list_person;
        ArrayList<AttChatGroup> chatGroups = selectedPersons.list_chat_group;

        List<NotifyHistory> histories = new ArrayList<NotifyHistory>();
        if (groups != null) {
            for (Group g : groups) {
                if (g == null) {
                    continue;
                }
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(g.getId());
                history.setTargetType(1);
                history.setJson(JsonHelper.getInstance().toJson(g));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (clazzes != null) {
            for (Clazz c : clazzes) {
                if (c == null) {
                    continue;
                }
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(c.id);
                history.setTargetType(4);
                history.setJson(JsonHelper.getInstance().toJson(c));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (departs != null) {
            for (ContactsDepartmentInfo d : departs) {
                if (d == null) {
                    continue;
                }
                // 记入数据库
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(d.getId());
                history.setTargetType(2);
                history.setJson(JsonHelper.getInstance().toJson(d));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (persons != null) {
            for (ContactPersonInfo p : persons) {
                if (p == null) {
                    continue;
                }
                // 记入数据库
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(p.getPuid());
                history.setTargetType(3);
                // A person without an avatar takes the avatar from the stored history entry of the
                // same puid and notify type.
                NotifyHistory history1 = dataHelper.findOne(uid, p.getPuid(), 3, notifyType);
                // 头像为空时沿用历史记录中的头像
                if (TextUtils.isEmpty(p.getPic()) && history1 != null) {
                    p.setPic(history1.getContactPersonInfo().getPic());
                }
                history.setJson(JsonHelper.getInstance().toJson(p));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (chatGroups != null) {
            for (AttChatGroup aGroup : chatGroups) {
                if (aGroup == null) {
                    continue;
                }
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(aGroup.getGroupId());
                history.setTargetType(5);
                history.setJson(JsonHelper.getInstance().toJson(aGroup));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (histories.isEmpty()) {
            return;
        }
        // A single receiver is saved on its own. Several receivers are saved together as one type
        // 6 entry that holds the whole list, with an id built from the list.
        if (histories.size() == 1) {
            if (shouldSaveHistory(uid, histories.get(0)))
                dataHelper.save(histories.get(0));
        } else {// 接收组要另存一份
            NotifyHistory history = new NotifyHistory();
            history.setUserId(uid);
            history.setTargetType(6);
            history.setListReceverGroup(histories);
            history.createReceverGroupId();
            history.setJson(JsonHelper.getInstance().toJson(histories));
            history.setUpdateTime(System.currentTimeMillis());
            history.setNotifyType(notifyType);
            if (shouldSaveHistory(uid, history))
                dataHelper.save(history);
        }
        // Trims after every save, so the stored history stays bounded.
        trimHistory(notifyType);
    }

    /**
     * dataHelper.save runs only when this returns true. That is the case for a new entry, or for
     * an existing entry whose use type is not 1; findOne must find the entry that exists reported.
     */
    private boolean shouldSaveHistory(String uid, NotifyHistory history) {
        boolean exists = dataHelper.exists(history);
        if (!exists)
            return true;
        // 已存在时, 使用类型为1的记录不再保存
        NotifyHistory history2 = dataHelper.findOne(uid, history.getId(), history.getTargetType(), history.getNotifyType());
        if (history2.getUseType() != 1)
            return true;
        return false;
    }

    /**
     * Keeps at most 30 entries, not counting those with use type 1. It deletes from the start of
     * the ordered query, so 35 candidates lose the first 5.
     */
    private void trimHistory(int notifyType) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        // 只保留最多30条记录
        List<NotifyHistory> histories = dataHelper.queryByUserOrdered(uid, notifyType);
        List<NotifyHistory> needDelete = new ArrayList<NotifyHistory>();
        for (NotifyHistory old : histories) {
            if (old.getUseType() == 1) {
                continue;
            }
            needDelete.add(old);
        }
        if (needDelete.size() > 30) {
            int size = needDelete.size() - 30;
            for (int k = 0; k < size; k++) {
                NotifyHistory nh = needDelete.get(k);
                if (nh != null)
                    dataHelper.deleteOne(nh.getUserId(), nh.getId(), nh.getTargetType(), nh.getNotifyType());
            }
        }
    }

    /**
     * Posts NoticeUpdatedEvent with the replied notice's id, or 0 when not replying, then closes
     * with RESULT_OK. noticeId and idCode do not go into the event.
     */
    protected void finishWithResult(int noticeId, String idCode) {
        int id = 0;
        if (notice != null) {
            id = notice.getId();
        }
        EventBus.getDefault().post(new NoticeUpdatedEvent(id));
        setResult(RESULT_OK);
        finish();
    }

    /** Keeps what was sent under the new notice's id (in "notice_info"), so it can be sent again. */
    private void saveNoticeUploadParams(String noticeId, NoticeUploadParam param) {
        // Key is "upload_" plus the id, e.g. upload_123. apply writes to disk asynchronously.
        prefs.edit().putString("upload_" + noticeId, JsonHelper.getInstance().toJson(param)).apply();
    }

    /** A course notice is handed on to its classes. */
    private void handleCreatedNotice(String json) {
        uploadNoticeData(json);
    }

    /** The notice's activities and reminders are attached once it is fetched back. */
    private void sendNoticeMissions(int noticeId, String idCode, boolean showMissions, List<Attachment> reminders) {
        uploadNotice(noticeId, idCode, showMissions, reminders);
    }

    /** Sent: shared into the classes' chats when they have one, else the screen closes. */
    private void onNoticePublished(int noticeId, String idCode) {
        // Only the first class with a chat id starts sharing. shareAttachments then sends to every
        // class with a chat id and finishes in its callback; without such a class the screen
        // closes here.
        for (Clazz clazz : selectedPersons.list_clazz) {
            if (!TextUtils.isEmpty(clazz.chatid)) {
                NoticeInfo sent = new NoticeInfo();
                sent.setId(noticeId);
                sent.setIdCode(idCode);
                sent.setTitle(titleEdit.getText().toString());
                sent.setContent(contentEdit.getText().toString());
                shareAttachments(sent);
                return;
            }
        }
        finishWithResult(noticeId, idCode);
    }

    /**
     * prepareContent hides the panel before the content field takes focus and the keyboard opens.
     */
    private void showSoftKeyboard() {
        prepareContent();
        contentEdit.requestFocus();
        KeyboardUtils.showSoftInput(contentEdit);
    }

    private void onRecentPictureLoaded() {
        saveLastPictureTime();
    }

    /**
     * Fetches the new notice by id and idCode while the loading view shows. On success, the
     * background step also posts the activity attachment ids. The UI step creates or updates
     * reminders, and then the screen closes whatever the result was.
     */
    private void uploadNotice(final int noticeId, final String idCode, boolean isTempSave, final List<Attachment> attachments) {
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.getNoticeUrl(this, noticeId, idCode, null, 1);
        new HttpTask<NoticeInfo>(this, url, NoticeInfo.class, null) {

            @Override
            protected TMsg<NoticeInfo> loadData(String... params) {
                TMsg<NoticeInfo> result = super.loadData(params);
                // Runs on the worker thread, so the activity post is finished before onLoaded
                // runs.
                if (result.getResult() == 1) {
                    String url = ApiUrls.getNoticeActivityUrl();
                    List<NameValuePair> nameValuePairs = buildAttachParams(noticeId + "");
                    if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
                        Http.post(url, nameValuePairs);
                    }
                }
                return result;
            }

            @Override
            protected void onLoaded(TMsg<NoticeInfo> result) {
                if (result.getResult() == 1) {
                    NoticeInfo noticeInfo = result.getMsg();
                    if (!attachments.isEmpty()) {
                        List<RemindBean> remindBeans = new ArrayList<>();
                        List<Attachment> remindAttachments = new ArrayList<>();
                        String jsonNotice = null;
                        // The notice is serialized once, on the first attachment, and reused for
                        // every reminder.
                        for (Attachment att : attachments) {
                            if (jsonNotice == null) {
                                Attachment oriAtt = ForwardHelper.createNoticeAttachment(noticeInfo);
                                jsonNotice = JsonHelper.getInstance().toJson(oriAtt);
                            }
                            AttRemind attRemind = att.getAtt_remind();
                            if (attRemind == null) continue;
                            // Id 0 with a bean is a reminder still to be created; a nonzero id is
                            // an existing reminder that is updated with the notice.
                            if (attRemind.getRemindId() == 0) {
                                if (attRemind.getRemindBean() != null) {
                                    remindAttachments.add(att);
                                    remindBeans.add(attRemind.getRemindBean());
                                }
                            } else {
                                RemindHelper.updateRemind(CreateNoticeActivity2.this, att.getAtt_remind().getCreatTime(), jsonNotice);
                            }
                        }

                        if (!remindBeans.isEmpty()) {
                            List<RemindBean> baseBeans = RemindHelper.addReminds(CreateNoticeActivity2.this, remindBeans, jsonNotice);
                            for (Attachment att : remindAttachments) {
                                AttRemind attRemind = att.getAtt_remind();
                                // Matches by identity (==), so addReminds must return the same
                                // bean objects it was given. A match stores the new id and drops
                                // the bean.
                                for (RemindBean baseResult : baseBeans) {
                                    if (baseResult == attRemind.getRemindBean()) {
                                        attRemind.setRemindId(baseResult.getId());
                                        attRemind.setRemindBean(null);
                                    }
                                }
                            }
                        }
                    }
                }

                finishWithResult(noticeId, idCode);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadData((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onLoaded((TMsg<NoticeInfo>) result);
            }
        }.execute(new String[0]);

    }

    /**
     * Builds data={"noticeid":"123","activeids":[{"activeid":...}]} from the type 15 attachments.
     * Returns null when there are none, and then uploadNotice posts nothing.
     */
    private List<NameValuePair> buildAttachParams(String noticeId) {
        ArrayList<Attachment> atts = loadAttachments();
        if (atts.isEmpty()) {
            return null;
        }
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        try {
            JSONObject obj = new JSONObject();
            obj.put("noticeid", noticeId);

            JSONArray array = new JSONArray();
            for (Attachment att : atts) {
                JSONObject item = new JSONObject();
                item.put("activeid", att.getId());
                array.put(item);
            }
            obj.put("activeids", array);

            NameValuePair param = new BasicNameValuePair("data", obj.toString());
            result.add(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void shareAttachments(final NoticeInfo noticeInfo) {
        // Builds chat attachments from the sent notice, collects the chat id of every picked
        // class, forwards them all, and finishes with the notice's id when forwarding reports
        // back.
        List<Attachment> atts = AttachmentBuilder.fromNotice(CreateNoticeActivity2.this, noticeInfo);
        if (atts != null && !atts.isEmpty()) {
            ChatForwarder chatForwarder = new ChatForwarder(this);

            for (Clazz chatGroup : selectedPersons.list_clazz) {
                String groupId = chatGroup.chatid;
                if (!TextUtils.isEmpty(groupId))
                    chatForwarder.addChatId(groupId);
            }
            chatForwarder.forward(atts, new TaskListener() {

                @Override
                public void onPostExecute(Object result) {
                    finishWithResult(noticeInfo.getId(), noticeInfo.getIdCode());
                }
            });
        }
    }

    /**
     * hasContent marks a running send; setUploading's contentDirty marks a running update. Both
     * gate onClick and onBackPressed.
     */
    private void setSubmitting(boolean value) {
        this.hasContent = value;
    }

    private void setUploading(boolean value) {
        this.contentDirty = value;
    }

    public static final int REQ_CODE_NOTICE = 65348;

    protected TextView tvTitle;
    protected TextView tvTip;
    private boolean isFirstLoad = true;
    private ArrayList<Attachment> attachmentList = new ArrayList<>();

    /**
     * Builds the parameters of a new notice; it returns null and opens login when needed. Both
     * selections are refreshed with updateData(true) first. Receivers become comma lists: groups
     * as bbs ids in course mode or circle ids otherwise; persons with puids; persons with only
     * uids plus chat-group members; and classes by id.
     */
    protected NoticeUploadParam buildUploadParam() {
        String moocUrl="";
        String groupid = "";// 小组id，用逗号分隔
        String puids = "";
        String uids = "";
        String clazzIds = "";
        String bbsids = "";
        JSONArray dept_jsonArray = new JSONArray();
        JSONArray person_jsonArray = new JSONArray();

        selectedPersons.updateData(true);
        copyRecipientSelection.updateData(true);
        for (Group group : selectedPersons.list_group) {
            if (sendMode == 1) {//班级通知
                bbsids += group.getBbsid() + ",";
            } else {
                groupid += group.getId() + ",";
            }
        }
        try {
            for (ContactsDepartmentInfo dept : selectedPersons.list_dept) {
                JSONObject dept_json = new JSONObject();
                dept_json.put("deptId", dept.getId());
                dept_json.put("deptName", dept.getName());
                dept_jsonArray.put(dept_json);
            }

            for (ContactPersonInfo personInfo : selectedPersons.getPersonList(10)) {
                JSONObject person_json = new JSONObject();
                person_json.put("id", personInfo.getUid());
                person_json.put("name", personInfo.getName());
                person_jsonArray.put(person_json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Set<String> uidSet = collectMemberUids();
        Set<String> puidSet = collectPuidSet();

        for (String personItem : uidSet){
            uids += personItem + ",";
        }


        for (String personItem : puidSet) {
            puids += personItem + ",";
        }

        for (Clazz clazz : selectedPersons.list_clazz) {
            clazzIds += clazz.id + ",";
        }

        // Trailing commas are trimmed: "g1,g2," becomes "g1,g2" and an empty list stays "".
        if (groupid.length() > 0) {
            groupid = groupid.substring(0, groupid.length() - 1);
        }
        if (bbsids.length() > 0) {
            bbsids = bbsids.substring(0, bbsids.length() - 1);
        }
        if (uids.length() > 0) {
            uids = uids.substring(0, uids.length() - 1);
        }
        if (clazzIds.length() > 0) {
            clazzIds = clazzIds.substring(0, clazzIds.length() - 1);
        }

        if (AccountManager.getInstance().needsLogin()){
            AccountManager.getInstance().toLogin();
            return null;
        }else {
            String title = titleEdit.getText().toString().trim();

            // One UUID per notice, reused on every retry until NoticeUploadCallback clears it
            // after success.
            if (uploadId == null){
                uploadId = UUID.randomUUID();
            }
            String content = contentEdit.getText().toString();


            // 创建一个NoticeUploadParam对象，用于封装提交通知信息的所有字段
            NoticeUploadParam uploadParam = new NoticeUploadParam();
            uploadParam.setUid(AccountManager.getInstance().getAccount().getUid());
            uploadParam.setTouids(uids);
            uploadParam.setPuid(AccountManager.getInstance().getAccount().getPuid());
            uploadParam.setTopuids(puids);
            uploadParam.setUuid(uploadId.toString());
            uploadParam.setTocircles(groupid);
            uploadParam.setTobbsids(bbsids);
            uploadParam.setToclazzids(clazzIds);// 班级id列表（逗号分隔）
            uploadParam.setTozhuantiids(person_jsonArray);
            uploadParam.setTitle(title);
            uploadParam.setContent(content);
            uploadParam.setTodeptids(dept_jsonArray);//组织机构
            uploadParam.setPcode(clazzId);
            uploadParam.setCircleId(groupid);

            // Source types 4001 and 4002 carry the approval notice id; the replied notice must
            // then have an approve notice set.
            if (notice != null && (notice.getSourceType() == 4001 || notice.getSourceType() == 4002)) {
                uploadParam.setApproveNoticeId(notice.getApproveNotice().getId());
            }

            uploadParam.setTransfer("1");
            // The option picked in the error popup ("1" or "2"), sent again with the notice.
            uploadParam.setFilter(selectedFilter);

            // The reply floor lists noticeList ids in reverse order with a trailing comma: ids 1,
            // 2, 3 give "3,2,1,". With no replied notice it is "".
            StringBuilder replyFloor = new StringBuilder();// 回复楼层，倒序拼接
            List<String> floorList = new ArrayList<>();
            for (NoticeInfo nInfo : noticeList) {
                floorList.add(nInfo.getId() + "");
            }
            Collections.reverse(floorList);
            for (String str : floorList) {
                replyFloor.append(str).append(",");
            }
            uploadParam.setReplyFloor(replyFloor.toString());

            //设置未读提醒方式：短信、邮件、语音和APP
            if (remindInfo != null) {
                uploadParam.setSend_msg_sms(remindInfo.getSend_msg_sms());
                uploadParam.setSend_msg_email(remindInfo.getSend_msg_email());
                uploadParam.setSend_msg_time(remindInfo.getSend_msg_time());
                uploadParam.setSend_email_time(remindInfo.getSend_email_time());
                uploadParam.setSend_msg_voice(remindInfo.getSend_msg_voice());
                uploadParam.setSend_voice_time(remindInfo.getSend_voice_time());
                uploadParam.setSend_msg_app(remindInfo.getSend_msg_app());
                uploadParam.setSend_app_time(remindInfo.getSend_app_time());
            }


            List<Map<String, String>> list = new ArrayList<Map<String, String>>();

            // mapList gets one entry per distinct non-empty puid. Missing email, phone or fid
            // become empty strings.
            Set<String> mappedPuids = new HashSet<>();
            for (ContactPersonInfo person : selectedPersons.getList_person_all()) {
                if (StringUtils3.isEmpty(person.getPuid()) || !mappedPuids.add(person.getPuid())) {
                    continue;
                }
                Map<String, String> map = new HashMap<String, String>();
                if ((person.getEmail() == null)
                        || (person.getEmail().length() == 0)) {
                    map.put("email", "");
                } else {
                    map.put("email", person.getEmail());
                }
                if (person.getPhone() == null
                        || person.getPhone().length() == 0) {
                    map.put("phone", "");
                } else {
                    map.put("phone", person.getPhone());
                }
                if ((person.getFid() == null)
                        || (person.getFid().length() == 0)) {
                    map.put("fid", "");
                } else {
                    map.put("fid", person.getFid());
                }
                map.put("name", person.getName());
                map.put("puid", person.getPuid());
                list.add(map);
            }

            uploadParam.setMapList(list);
            uploadParam.setToccList(buildSelDataMaps(copyRecipientSelection.getSelDataInfo()));

            // Course mode. Each picked class targets all its students with an empty list, and
            // picked persons are grouped by class id: p1 and p2 in class 7 give classId 7 with
            // studentIds [p1, p2]. Class ids must be numeric strings, because Integer.parseInt
            // throws otherwise.
            if (sendMode == 1) {
                uploadParam.setFlag("course_activity");
                List<Map<String, Object>> noticeTarget = new ArrayList<Map<String, Object>>();
                if (selectedPersons.list_clazz != null)
                    for (int i = 0; i < selectedPersons.list_clazz.size(); i++) {
                        Map<String, Object> noticeTargetMap = new HashMap<String, Object>();
                        noticeTargetMap.put("classId", Integer.parseInt(selectedPersons.list_clazz.get(i).id));
                        noticeTargetMap.put("studentIds", new ArrayList<>());
                        noticeTarget.add(noticeTargetMap);
                    }
                List<String> classIdList = new ArrayList<>();
                if (selectedPersons.list_person != null) {
                    for (int i = 0; i < selectedPersons.list_person.size(); i++) {
                        String classId = selectedPersons.list_person.get(i).getClassId();
                        if (!classIdList.contains(classId)) {
                            classIdList.add(classId);
                        }
                    }
                    for (String classId : classIdList) {
                        Map<String, Object> noticeTargetMap = new HashMap<String, Object>();
                        noticeTargetMap.put("classId", Integer.parseInt(classId));
                        StringBuffer puidTemp = new StringBuffer();
                        for (int i = 0; i < selectedPersons.list_person.size(); i++) {
                            if (TextUtils.equals(selectedPersons.list_person.get(i).getClassId(), classId)) {
                                puidTemp.append(selectedPersons.list_person.get(i).getPuid()).append(",");

                            }
                        }
                        String puidStr = puidTemp.toString();
                        if (puidStr.length() >= 1) {
                            puidStr = puidStr.substring(0, puidStr.length() - 1);
                        }
                        noticeTargetMap.put("studentIds", puidStr.split(","));
                        noticeTarget.add(noticeTargetMap);
                    }
                }
                uploadParam.setNoticeTarget(noticeTarget);
            }

            // Source type rules. The intent's value is the default, and an edited notice's value
            // replaces it. A new non-draft notice outside the notice entry gets "1000". A course
            // id forces "14" with a courseId tag (prefixed fyjx when courseType is 1); otherwise a
            // preset tag is sent, and a tag containing circleId resets the type to the intent's
            // value.
            uploadParam.setSource_type(sourceType + "");

            if (noticeInfo != null) {
                uploadParam.setSource_type(noticeInfo.getSourceType() + "");

                if (!TextUtils.isEmpty(noticeInfo.getTag())) {
                    uploadParam.setTag(noticeInfo.getTag());
                }
            } else {
                if (!fromDraft && entryMode != 1) {
                    uploadParam.setSource_type("1000");
                }
            }

            if (!TextUtils.isEmpty(courseId)) {
                uploadParam.setSource_type("14");
                if (courseType == 1) {
                    uploadParam.setTag("fyjxcourseId" + courseId);
                } else {
                    uploadParam.setTag("courseId" + courseId);
                }
            } else {
                if (!TextUtils.isEmpty(presetTag)) {
                    uploadParam.setTag(presetTag);
                    if (presetTag.indexOf("circleId") != -1)
                        uploadParam.setSource_type(sourceType + "");
                }
            }
            // The mooc domain is sent only for courseType 1.
            Mirror mirror = AccountManager.getInstance().getAccount().getUnitConfigInfo().getMirror();
            if (mirror != null) {
                moocUrl = mirror.getMoocDomain();
            }
            if (courseType==1){
                uploadParam.setMoocUrl(moocUrl);
            }

            // 设置附件数据
            ArrayList<Attachment> actual = attachmentManager.getAttachments();
            // Attachments travel as one JSON string; a null list leaves the field unset.
            if (actual != null) {
                String string = JsonHelper.getInstance().toJson(actual);
                uploadParam.setAttachments(string);
            }
            uploadParam.setImageItems(selectedImages);
            uploadParam.setLetter_mode(letterMode);
            // Ordered receiver list, capped at 20 entries by buildPersonnelJson.
            uploadParam.setOrderly_receive(buildPersonnelJson(selectedPersons.getSelDataInfo()));
            return uploadParam;

        }
    }

    /**
     * Turns copy receivers into maps with a name, an id under a kind-specific key, and type 1
     * person, 2 group, 3 department or 4 class. Any other kind adds an empty map, so the list
     * length always equals the selection size.
     */
    private List<Map<String, String>> buildSelDataMaps(SelDataInfo selDataInfo) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < selDataInfo.size(); i++) {
            Parcelable obInfo = selDataInfo.get(i).getObj();
            Map<String, String> map = new HashMap<>();

            if (obInfo instanceof ContactPersonInfo) {
                ContactPersonInfo personInfo = (ContactPersonInfo) obInfo;
                map.put("name", personInfo.getName());
                map.put("puid", personInfo.getPuid());
                map.put("type", "1");
            } else if (obInfo instanceof Group) {
                Group group = (Group) obInfo;
                map.put("name", group.getName());
                map.put("circleId", group.getId());
                map.put("type", "2");
            } else if (obInfo instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo info=(ContactsDepartmentInfo) obInfo;
                map.put("name", info.getName());
                map.put("deptId", info.getId());
                map.put("type", "3");
            } else if (obInfo instanceof Clazz) {
                Clazz clazz=(Clazz) obInfo;
                map.put("name", clazz.name);
                map.put("clazzId", clazz.id);
                map.put("type", "4");
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Same typing as buildSelDataMaps but only the first 20 entries, so 25 selections give 20
     * items. Any other kind adds an item with only defaults.
     */
    private String buildPersonnelJson(SelDataInfo selDataInfo) {
        List<NoticePersonnelInfo> list=new ArrayList<>();
        int maxSize = 20;//只取前20个
        int size = selDataInfo.size() < maxSize ? selDataInfo.size() : maxSize;
        for (int i = 0; i < size; i++) {
            Parcelable obInfo = selDataInfo.get(i).getObj();
            NoticePersonnelInfo personnelInfo = new NoticePersonnelInfo();
            if (obInfo instanceof ContactPersonInfo) {
                ContactPersonInfo personInfo = (ContactPersonInfo) obInfo;
                personnelInfo.setType(1);
                personnelInfo.setName(personInfo.getName());
                personnelInfo.setPuid(personInfo.getPuid());
            } else if (obInfo instanceof Group) {
                Group group = (Group) obInfo;
                personnelInfo.setType(2);
                personnelInfo.setName(group.getName());
                personnelInfo.setCircleId(group.getId());
            } else if (obInfo instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo info=(ContactsDepartmentInfo) obInfo;
                personnelInfo.setType(3);
                personnelInfo.setName(info.getName());
                personnelInfo.setDeptId(info.getId());
            } else if (obInfo instanceof Clazz) {
                Clazz clazz=(Clazz) obInfo;
                personnelInfo.setType(4);
                personnelInfo.setName(clazz.name);
                personnelInfo.setClazzId(clazz.id);
            }
            list.add(personnelInfo);
        }
        String result= JsonHelper.getInstance().toJson(list);
        return result;
    }

    /**
     * Joins names with 、 and drops the last separator: A, B, C give A、B、C, and an empty selection
     * gives "". Other kinds are skipped.
     */
    private String joinSelNames(SelDataInfo selDataInfo){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selDataInfo.size(); i++) {
            Parcelable obInfo = selDataInfo.get(i).getObj();
            if (obInfo instanceof ContactPersonInfo) {
                ContactPersonInfo info=(ContactPersonInfo) obInfo;
                sb.append(info.getName()).append("、");
            } else if (obInfo instanceof Group) {
                Group group = (Group) obInfo;
                sb.append(group.getName()).append("、");
            } else if (obInfo instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo orgInfo=(ContactsDepartmentInfo) obInfo;
                sb.append(orgInfo.getName()).append("、");
            } else if (obInfo instanceof Clazz) {
              Clazz clazz=(Clazz) obInfo;
                sb.append(clazz.name).append("、");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Collects persons with a uid but no puid, plus every member and the owner of each picked chat
     * group as known to the chat SDK client. Groups the client does not know, or groups without a
     * member list, are skipped. The set removes duplicates, e.g. an owner who is also a picked
     * person.
     */
    private Set<String> collectMemberUids() {
        Set<String> currentUids = new HashSet<>();
        List<ContactPersonInfo> persons = selectedPersons.getList_person_all();
        for (ContactPersonInfo contact : persons) {
            // 只收集有uid但没有puid的联系人
            if (!StringUtils3.isEmpty(contact.getUid()) && StringUtils3.isEmpty(contact.getPuid())) {
                currentUids.add(contact.getUid());
            }
        }

        for (AttChatGroup group : selectedPersons.list_chat_group) {
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(group.getGroupId());
            if (emGroup == null) {
                continue;
            }
            List<String> allMembers = emGroup.getMembers();
            if (allMembers == null) {
                continue;
            }
            allMembers.add(emGroup.getOwner());
            for (String uid : allMembers) {
                currentUids.add(uid);
            }
        }
        return currentUids;
    }

    /**
     * Distinct non-empty puids of every picked person.
     */
    private Set<String> collectPuidSet() {
        Set<String> puids = new HashSet<>();
        List<ContactPersonInfo> persons = selectedPersons.getList_person_all();
        for (ContactPersonInfo contact : persons) {
            if (!StringUtils3.isEmpty(contact.getPuid())) {
                puids.add(contact.getPuid());
            }
        }

        return puids;
    }



    /**
     * A fresh FileUploadHelper is attached on each resume and dropped in onPause;
     * showRecentPicturePopup uses it while resumed. A running, unlocked recording is told the
     * screen is back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fileHelper = new FileUploadHelper();
        fileHelper.attach(this);
        if (isRecording && !isLocked) {
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
        unregisterSecondReceiver();
        unregisterFirstReceiver();
    }

    /**
     * Detaches the helper before it is nulled. A running, unlocked recording is told the screen is
     * paused, and the keyboard is closed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        fileHelper.detach();
        fileHelper = null;
        if (isRecording && !isLocked) {
            EventBus.getDefault().post(new RecordStateEvent(true));
        }
        ActivityUtils.hideSoftInput(this, getCurrentFocus());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clicks within 500 ms of the previous one are ignored. Send is refused while a video upload
     * runs. For an existing notice, send either updates it through refreshNoticeData or submits it
     * as new (draft-box notices, and approve-mode notices whose type_notice is not "1"). A new
     * notice is submitted; in picture mode its images are uploaded and returned instead.
     */
    @Override
    public void onClick(View view) {
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        if (view == backButton) {
            ActivityUtils.hideSoftInput(this, backButton);
            onBackPressed();
        } else if (view == sendButton) {
            MobclickAgent.onEvent(this, "sendMail");
            boolean uploadVideo = (Boolean) PreferenceUtil.get(this, "UPLOADTASKSTATE", Boolean.valueOf(false));
            if (uploadVideo) {
                VideoLauncher.showUploadingTip(this, sendButton);
                return;
            }
            ActivityUtils.hideSoftInput(this, sendButton);
            if (noticeInfo != null) {
                if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                    noticeInfo.setTitle("");
                }

                if (TextUtils.isEmpty(noticeInfo.getContent())) {
                    noticeInfo.setContent("");
                }

                // A running update blocks a second send.
                if (contentDirty) {
                    return;
                }
                if (noticeType == ChatModes.MODE_APPROVE_NOTICE) {
                    if ("1".equals(noticeInfo.getType_notice())) {
                        refreshNoticeData();
                    } else {
                        submitNotice();
                    }
                } else {
                    if (fromDraft) {
                        submitNotice();
                    } else {
                        refreshNoticeData();
                    }
                }
            } else {
                if (mode == ChatModes.MODE_PICTURE) {
                    uploadImagesAndReturn(this.selectedImages);

                } else {
                    // A running send blocks a second send.
                    if (hasContent) {
                        return;
                    }
                    submitNotice();
                }
            }

        } else if (view.getId() == R.id.choose_camera) {
            openCameraForPictures();
            hideNotePanel();
        } else if (view.getId() == R.id.choose_pick) {
            Intent intent = new Intent();
            intent.setClass(this, AlbumActivity.class);
            intent.putExtra("selectedBmp", (Serializable) selectedImages);
            intent.putExtra("imgMaxSize", maxImageCount);
            intent.putExtra("canChooseOriginalImg", 1);
            startActivityForResult(intent, 65314);
            hideNotePanel();
        } else if (view.getId() == R.id.choose_canncel || view.getId() == R.id.rlMain) {

        } else if (view.getId() == R.id.iv_operation) {
            // The operation button toggles the footer panel by the stored state: 100 shows the
            // panel, and 101 hides it and reopens the keyboard. While recording, 101 asks whether
            // to drop the recording instead.
            showRecentPicturePopup();
            if (isRecording) {
                int noticeId = CreateNoticeActivity2.this.maxReceiverCount;
                if (noticeId == 100) {
                    showNotePanel();
                } else if (noticeId == 101) {
                    confirmDiscardRecording();
                }
            } else {
                int noticeId = CreateNoticeActivity2.this.maxReceiverCount;
                if (noticeId == 100) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, operationFragment).commitAllowingStateLoss();
                    showNotePanel();
                } else if (noticeId == 101) {
                    hideNotePanel();
                    showSoftKeyboard();
                }
            }
        } else if (view.getId() == R.id.ivDis) {
            ActivityUtils.hideSoftInput(this, findViewById(R.id.ivDis));
        } else if (view.getId() == R.id.ll_UnreadNoticeRemind) {
            // The remind screen answers under request 1 with resultCode 101.
            Intent remindIntent = new Intent(this, NoticeUnreadRemindActivity.class);
            remindIntent.putExtra("noticeRemindInfo", remindInfo);
            startActivityForResult(remindIntent, 1);
        } else if (view.getId() == R.id.iv_remind) {
            if (mode == ChatModes.MODE_PICTURE) {
                openCameraForPictures();
                hideNotePanel();
            } else {
                Intent remindIntent = new Intent(this, NoticeUnreadRemindActivity.class);
                remindIntent.putExtra("noticeRemindInfo", remindInfo);
                startActivityForResult(remindIntent, 1);
            }
        } else if (view.getId() == R.id.iv_reply_mode) {
            // The reply-mode screen returns under 65381 with the new letterMode.
            Intent replyIntent = new Intent(this, NoticeReplyModeActivity.class);
            replyIntent.putExtra("replyMode", letterMode);
            startActivityForResult(replyIntent, 65381);
        } else if (view.getId() == R.id.btn_remove) {
            selectedPersons.clear();
        } else if (view.getId() == R.id.btn_remove_cs) {
            copyRecipientSelection.clear();
        }
    }

    /**
     * Adds the operation fragment once, hides the voice fragment, and then shows or hides the
     * panel by the stored state, the same way onClick does. A locked or running recording shows
     * the hint when the panel closes.
     */
    private void showFooterPanel() {
        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(operationFragmentTag);
        if (oldFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, operationFragment, operationFragmentTag).commitAllowingStateLoss();
        }
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (voiceFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
        }
        hintView.setVisibility(View.GONE);
        int noticeId = CreateNoticeActivity2.this.maxReceiverCount;
        if (noticeId == 100) {
            getSupportFragmentManager().beginTransaction().show(operationFragment).commitAllowingStateLoss();
            showNotePanel();
        } else if (noticeId == 101) {
            hideNotePanel();
            if (isRecording || isLocked) {
                hintView.setVisibility(View.VISIBLE);
            }
            showSoftKeyboard();
        }

        if (isRecording && !isLocked) {
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
    }
	public static final int SEND_GROUP_TO_CLAZZ = 100;
	public static final int SEND_MULTI_CLAZZ = 101;
	private static final int REQUEST_EXTRA_RECEIVER = 0xEF44;
	private static final int REQUEST_EXTRA_SELECT = 0xFF43;
	/**
	 * Key in the "notice_info" file for the time of the last offered recent picture.
	 */
	private static final String PREF_LAST_PICTURE_TIME = "last_picture_time";
	private ClazzNoticePopup clazzPopup;
	protected TextView titleView;

	/**
	 * Shows the voice fragment instead of the operation panel. editorFragment must already exist;
	 * startVoiceRecord creates it.
	 */
	private void showEditorPanel() {
		Fragment bottomFragment  = getSupportFragmentManager().findFragmentByTag(operationFragmentTag);
		if(bottomFragment!=null){
			getSupportFragmentManager().beginTransaction().hide(bottomFragment).commitAllowingStateLoss();
		}
		getSupportFragmentManager().beginTransaction().show(editorFragment).commitAllowingStateLoss();
		showNotePanel();
		hintView.setVisibility(View.GONE);
		if (isRecording && !isLocked) {
			EventBus.getDefault().post(new VoiceRecordEvent(true));
		}
	}

	/**
	 * Opens the receiver input and hides the copy row's input, so only one input is active at a
	 * time.
	 */
	private void showFirstPanel() {
		noticeReceiver.receiverView.container.setVisibility(View.VISIBLE);
		noticeReceiver.ccReceiverView.container.setVisibility(View.GONE);
		noticeReceiver.receiverView.inputView.setVisibility(View.VISIBLE);
		noticeReceiver.ccReceiverView.inputView.setVisibility(View.GONE);
		noticeReceiver.receiverView.inputView.requestFocus();
		KeyboardUtils.showSoftInput(noticeReceiver.receiverView.inputView);
	}

	/**
	 * Mirror of showFirstPanel for the copy-receiver row.
	 */
	private void showSecondPanel() {
		noticeReceiver.ccReceiverView.container.setVisibility(View.VISIBLE);
		noticeReceiver.receiverView.container.setVisibility(View.GONE);
		noticeReceiver.receiverView.inputView.setVisibility(View.GONE);
		noticeReceiver.ccReceiverView.inputView.setVisibility(View.VISIBLE);
		noticeReceiver.ccReceiverView.inputView.requestFocus();
		KeyboardUtils.showSoftInput(noticeReceiver.ccReceiverView.inputView);
	}

	/**
	 * Picture mode. Uploads the image paths and returns the title, detail and uploaded URLs as
	 * EDResult with RESULT_OK. On error the screen stays open and shows a toast.
	 */
	private void uploadImagesAndReturn(List<ImageItem> selectedImages){
		loadingView.setVisibility(View.VISIBLE);
		List<String> paths = new ArrayList<>();
		if (selectedImages != null && selectedImages.size() > 0) {
			for (int i = 0; i < selectedImages.size(); i++) {
				paths.add(selectedImages.get(i).getImagePath());
			}
		}
		NoteImageUtils.uploadImages(this, paths, new NoteImageUtils.UploadCallback() {
			@Override
			public void onSuccess(List<String> uploadedList) {
				loadingView.setVisibility(View.GONE);
				for (String path : uploadedList) {
					imagePaths.add(path);
				}

				EditorDiscussionResult result = new EditorDiscussionResult();
				String etTitle = titleEdit.getText().toString().trim();
				String etDetail = contentEdit.getText().toString().trim();
				result.title = etTitle;
				result.detail = etDetail;
				result.images = imagePaths;
				Intent resultIntent = new Intent();
				resultIntent.putExtra("EDResult", result);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}

			@Override
			public void onError(String errorMessage) {
				loadingView.setVisibility(View.GONE);
				ToastUtil.showToast(CreateNoticeActivity2.this, "发送失败，请稍后重试");
			}
		});
	}

	/**
	 * Returns 0 when nothing is stored, so any picture qualifies the first time.
	 */
	protected long getLastPictureTime() {
		return prefs.getLong(PREF_LAST_PICTURE_TIME, 0L);
	}

	protected void saveLastPictureTime(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_LAST_PICTURE_TIME, time);
		editor.commit();
	}
	
	/**
	 * 最近一张图片提示
	 */
	protected void showRecentPicturePopup() {

		// Offers the newest gallery image only once. It must be newer than the last one offered
		// and taken within the last 10 minutes (600000 ms). Its time is stored before anything is
		// shown, so the same picture is not offered again.
		lastPicture = fileHelper.getLatestImage();
		if (lastPicture == null) {
			return;
		}
		long lastTime = getLastPictureTime();
		if (lastPicture.getTokenTime() <= lastTime) {
			return;
		}
		//10分钟内刚拍过的图片，才提示是否要发送
		if (System.currentTimeMillis() - lastPicture.getTokenTime() > 10*60*1000L) {
			return;
		}
		saveLastPictureTime(lastPicture.getTokenTime());

		String url = lastPicture.getImagePath();
		if (TextUtils.isEmpty(url)) {
			url = lastPicture.getImagePath();
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Glide.with(this).load(url).into(noticeEditorBar.imageView);
		noticeEditorBar.setImagePath(url);
		onRecentPictureLoaded();
		// Shows the bar after 300 ms, 55 dp above the footer panel's top and 12 dp from the left,
		// and dismisses it at 5300 ms, so it stays about five seconds. Both steps skip a destroyed
		// activity.
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!ActivityUtils.isDestroyed(CreateNoticeActivity2.this)) {
					View bottomBar = findViewById(R.id.fl_footer_panel);
					int barHeight = bottomBar.getHeight();
					int marginBottom = DisplayUtils.dp2px(CreateNoticeActivity2.this, 55.0F);
					int marginLeft = DisplayUtils.dp2px(CreateNoticeActivity2.this, 12.0F);

					noticeEditorBar.showAtLocation(contentView, Gravity.BOTTOM | Gravity.LEFT, marginLeft,
							barHeight + marginBottom);
					PopupTracker.getInstance().addPopup(noticeEditorBar);
				}
			}
		}, 300);
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!ActivityUtils.isDestroyed(CreateNoticeActivity2.this)) {
					noticeEditorBar.dismiss();
				}
			}
		}, 5300);
	}
	
	private boolean hasPendingAttachments() {
		return attachmentManager.hasPending();
	}

	
	/**
	 * Sends the edit of an existing notice. It applies the same recording, network and login
	 * checks as submitNotice, then starts loader 6 with the update URL.
	 */
	private void refreshNoticeData() {
		if (isRecording) {
			confirmDiscardVoice(new Runnable() {
				@Override
				public void run() {
					refreshNoticeData();
				}
			});
			return;
		}
		if (!Http.isNetworkAvailable(this)) {
			ToastUtil.showNoNetworkToast(this);
			return;
		}
		if (AccountManager.getInstance().needsLogin()) {
			AccountManager.getInstance().toLogin();
			return;
		}
		try {
			// initLoader reuses a live loader with the same id, so the old one is destroyed first
			// to force a new request with fresh arguments.
			loaderManager.destroyLoader(6);
			setUploading(true);
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText("正在更新...");
			String url = ApiUrls.getUpdateNoticeUrl(appContext);
			Bundle args = new Bundle();
			args.putString("url", url);
			loaderManager.initLoader(6, args, new NoticeLoaderCallbacks(noticeInfo));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes the image subsampled, caps its shorter side at 1080, and packs it as JPEG at quality
	 * 60, named after the part of the path after the last slash. Running out of memory returns
	 * null, and the caller leaves the image out.
	 */
	private ContentBody buildImagePart(String imagePath) {
		Bitmap imgBitmap = null;
		try {
			imgBitmap = decodeSampledBitmap(imagePath);
		} catch (OutOfMemoryError e) {
			Logger.log("TopicUploadTask", "out of memory");
			System.gc();
			return null;
		}
		
		Bitmap resizedBmp = scaleBitmap(imgBitmap);
		if (resizedBmp == null) return null;
		
		ByteArrayOutputStream outputStream = compressToJpeg(resizedBmp);
		String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		ByteArrayBody imagePart = new ByteArrayBody(outputStream.toByteArray(), imageName);
		resizedBmp.recycle();
		
		try {
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagePart;
	}
	
	private ByteArrayOutputStream compressToJpeg(Bitmap imgBitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		imgBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
		return outputStream;
	}
	
	/**
	 * Landscape images cap the height and all others the width: 4000x3000 scales to height 1080,
	 * while 1000x800 stays unchanged.
	 */
	private Bitmap scaleBitmap(Bitmap imgBitmap) {
		int imgWidth = imgBitmap.getWidth();
		int imgHeight = imgBitmap.getHeight();
		Bitmap resizedBmp = imgBitmap;
		if (imgHeight < imgWidth) {
			if (imgHeight > 1080) {
				resizedBmp = BitmapUtils.scaleToHeight(imgBitmap, 1080);
			}
		} else {
			if (imgWidth > 1080) {
				resizedBmp = BitmapUtils.scaleToWidth(imgBitmap, 1080);
			}
		}
		return resizedBmp;
	}
	
	/**
	 * Reads the size first without decoding pixels, then decodes with the shorter side divided by
	 * 1080. 3000 / 1080 = 2 decodes at half size, and 2000 / 1080 = 1 not at all. BitmapFactory
	 * rounds the sample size down to a power of two, so 3 acts as 2; scaleBitmap then finishes the
	 * resize.
	 */
	public Bitmap decodeSampledBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		int inSampleSize = 1;
		if (imgHeight < imgWidth) {
			if (imgHeight > 1080) {
				inSampleSize = imgHeight / 1080;
			}
		} else {
			if (imgWidth > 1080) {
				inSampleSize = imgWidth / 1080;
			}
		}
		
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * UTF-8 text part; returns null when the encoding is refused.
	 */
	private ContentBody buildStringPart(String text) {
		StringBody bodyPart = null;
		try {
			bodyPart = new StringBody(text, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bodyPart;
	}
	/**
	 * Same size, and every URL of the first list also appears in the second. Order is ignored, and
	 * only membership is checked: [a, b] against [b, a] is the same, and so is [a, a] against [a,
	 * b].
	 */
	public boolean isSameImageList(List<ImageItem> list1, List<ImageItem> list2) {
		if (list1.size() != list2.size()) {
			return false;
		}
		Boolean isSame = true;
		for (int i = 0; i < list1.size(); i++) {
			String imageUrl = list1.get(i).getImgUrl();
			Boolean isEqual = false;
			for (int j = 0; j < list2.size(); j++) {
				if (TextUtils.equals(imageUrl, list2.get(j).getImgUrl())) {
					isEqual = true;
					break;
				}
			}
			isSame &= isEqual;
		}
		return isSame;
	}
	//选择发给谁
	private void openReceiverPicker() {
		if (1 == sendMode) {
			Intent intent = new Intent(this, SelMyCourseistActivity.class);
			intent.putExtra("selectedClazzItems", selectedPersons.list_clazz);
			intent.putParcelableArrayListExtra("selectedItems", selectedPersons.getPersonList(7));
			startActivityForResult(intent, 65300);
		} else {
			startActivityForResult(new Intent(this, SelReceiverActivity.class), 65299);
		}
	}
	//选择抄送给谁
	private void openTeacherPicker() {
		// Course mode opens the teacher picker for copy receivers under 65366. Otherwise it opens
		// the general copy picker under 65367, whose result only reopens the keyboard.
		if (1 == sendMode) {
			Intent intent = new Intent(this, SelTeacherReceiverActivity.class);
			intent.putExtra("courseId", courseId);
			intent.putParcelableArrayListExtra("selectedItems", copyRecipientSelection.getPersonList(7));
			startActivityForResult(intent, 65366);

		} else {
			startActivityForResult(new Intent(this, SelReceiverScActivity.class), 65367);
		}

	}

	/**
	 * Every web page gets the general post body. This one returns under 65318; the others return
	 * under REQUEST_WEB_PREVIEW.
	 */
	protected void openHomeWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getHomeUrl(this, 2)); 
		params.setUseClientTool(2);
		params.setPostData(buildGeneralParam());
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivityForResult(intent, 65318);
	}
	
	protected void openCourseWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getCourseUrl(this, 2));
		params.setPostData(buildGeneralParam());
		params.setUseClientTool(2);
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivityForResult(intent, REQUEST_WEB_PREVIEW);
	}
	
	protected void openSchoolWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getSchoolUrl(this, 2)); 
		params.setUseClientTool(1);
		params.setPostData(buildGeneralParam());
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivityForResult(intent, REQUEST_WEB_PREVIEW);
	}
	
	protected void openMessageWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getMessageUrl(this, 2)); 
		params.setUseClientTool(1);
		params.setPostData(buildGeneralParam());
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivityForResult(intent, REQUEST_WEB_PREVIEW);
	}
	
	protected void openTemplateWebViewer(){
		WebViewerParams params = new WebViewerParams();
		params.setUrl(ApiUrls.getTemplateUrl(this, 2));
		params.setUseClientTool(1);
		params.setPostData(buildGeneralParam());
		Intent intent = new Intent(this, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		startActivityForResult(intent, REQUEST_WEB_PREVIEW);
	}
	private void openCameraForPictures() {
		// Refuses when the image list is full or external storage is not mounted. During a voice
		// call the camera opens with a disable mode and a tip. Results return under 65313.
		if (selectedImages.size() >= maxImageCount) {
			ToastUtil.showToast(this,
					getResources().getString(R.string.notice_picture_restriction));
			return;
		}
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// android.os.Environment.getExternalStorageState()方法用于获取手机外部存储（扩展SD）的状态。
			ToastUtil.showToast(this, R.string.msg_no_sdcard);
			return;
 		}
		JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
		builder.setMaxCount(maxImageCount);
		if(VoiceCallManager.isCallRunning()){
			builder.setDisableMode(257);
			builder.setDisableTip("正在语音通话，请稍后再试");
		}
		JCameraActivity.start4(this, builder.build(), 65313);
	}


	/**
	 * Created once and reused. Discard closes the screen, save writes a local draft through
	 * submitNotice2, and cancel keeps editing.
	 */
	private void showDiscardPopup() {
		if (exitPopup == null) {
			exitPopup = new DiscardNoticePopup(this);
			exitPopup.setOnActionListener(new DiscardNoticePopup.OnActionListener() {

				@Override
				public void onDiscard() {
					finish();
				}

				@Override
				public void onSave() {
					submitNotice2();
				}

				@Override
				public void onCancel() {

				}
			});
		}
		exitPopup.showAtLocation(headerView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Same three actions as the discard popup, in the popup used for drafts and new compositions.
	 */
	private void showClazzPopup() {
		if (clazzPopup == null) {
			clazzPopup = new ClazzNoticePopup(this);
			clazzPopup.setOnActionListener(new ClazzNoticePopup.OnActionListener() {

				@Override
				public void onDiscard() {
					finish();
				}

				@Override
				public void onSave() {
					submitNotice2();
				}

				@Override
				public void onCancel() {
				}
			});
		}
		clazzPopup.showAtLocation(headerView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Saves the form as a local draft and closes. Images are copied up to imageCount, which must
	 * equal selectedImages.size(). The draft keeps the edited notice's id and idCode unless it
	 * came from the draft box, and a type "1" notice's old draft row is deleted first.
	 */
	private void submitNotice2(){
		NoticeInfo info = new NoticeInfo();
		info.setTitle(titleEdit.getText().toString().trim());//标题
		info.setContent(contentEdit.getText().toString().trim());//文字内容
		info.setAttachment(JsonHelper.getInstance().toJson(attachmentManager.getAttachments()));
		List images = new ArrayList();
		for (int i = 0; i < imageCount; ++i) {
			ImageItem item = selectedImages.get(i);
			TopicImage image = new TopicImage();
			image.setConfig(item.getConfig());
			image.setHeight(item.getHeight());
			image.setImgUrl(item.getImgUrl());
			image.setLitimg(item.getImagePath());
			image.setWidth(item.getWidth());
			images.add(image);
		}
		info.setImgStr(JsonHelper.getInstance().toJson(images));
		info.setCreaterName(AccountManager.getInstance().getAccount().getName());
		info.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
		if (!TextUtils.isEmpty(presetTag)) {
			info.setTag(presetTag);
		} else if (!TextUtils.isEmpty(courseId)) {
			info.setTag(courseId);
		} else if (noticeInfo != null) {
			info.setTag(noticeInfo.getTag());
		}
		if (noticeInfo != null) {
			// Topic notices and a local draft keep the existing uu_id (the draft is saved over
			// itself); every other case gets a fresh random UUID.
			if (noticeType == ChatModes.TYPE_TOPIC || noticeType == ChatModes.MODE_LOCAL_DRAFT) {// 话题讨论
				info.setUu_id(noticeInfo.getUu_id());
			} else {
				info.setUu_id(UUID.randomUUID().toString());
			}
			if ("1".equals(noticeInfo.getType_notice())) {
				noticeDbManager.deleteDraftById(String.valueOf(noticeInfo.getId()));
			}
			//草稿箱发布不带原 id
			if (!fromDraft){
				info.setId(noticeInfo.getId());
				info.setIdCode(noticeInfo.getIdCode());
			}
		} else {
			info.setUu_id(UUID.randomUUID().toString());
		}

		
		// type_notice: topic notices keep the original value, course work gets "3", work,
		// correction and group get "2", and a draft gets "0" when reopened from the draft box or
		// "1" otherwise. Everything else gets "0".
		if (noticeType == ChatModes.TYPE_TOPIC) {// 话题讨论的通知
			info.setType_notice(noticeInfo.getType_notice());
		} else if (noticeType == ChatModes.TYPE_COURSE_WORK){
			info.setType_notice("3");
		} else if (noticeType==ChatModes.TYPE_WORK || noticeType==ChatModes.TYPE_CORRECTION || noticeType==ChatModes.TYPE_GROUP) {
			info.setType_notice("2");
		}else if(noticeType == ChatModes.TYPE_DRAFT){
			if(fromDraft){
				info.setType_notice("0");
			}else{
				info.setType_notice("1");
			}
		}else {
			info.setType_notice("0");
		}

		// Source type: the edited notice's value; else 1000 for a letter (a missing preference
		// counts as a letter); else 0 for a notice entry; otherwise 14.
		String sendCandidate = PreferenceUtil.getString(this, "sendCandidate_xr", "100");
		if (noticeInfo != null){
			info.setSourceType(noticeInfo.getSourceType());
		}else if ("100".equals(sendCandidate)){
			info.setSourceType(1000);
		}else if (1==entryMode){
			info.setSourceType(0);
		}else {
			info.setSourceType(14);
		}

		// Receivers are stored as display names for the list and as JSON, which onCreate parses
		// back when the draft is edited.
		info.setToNamesStr(joinSelNames(selectedPersons.getSelDataInfo()));
		info.setInsertTime(System.currentTimeMillis());
		info.setSelPersonInfo(JsonHelper.getInstance().toJson(selectedPersons));
		info.setSelPersonInfoCs(JsonHelper.getInstance().toJson(copyRecipientSelection));

		if (notice != null) {
			//这部分数据存储的是被回复人的数据
			info.setReplyStr(JsonHelper.getInstance().toJson(notice));
		}
		info.setLetterMode(letterMode);
		noticeDbManager.saveDraft(info);

		EventBus.getDefault().post(new NoticeRefreshEvent());
		finish();
	}
    private static final int REQUEST_SELECT_IMAGES = 61222;
    private static final int REQUEST_CLOUD_DISK_FILE = 61252; // 从云盘中选择附件
    private NoticeErrorPopup attachmentAdapter;

    /**
     * Back is ignored while a send or update runs. Otherwise the screen finishes when nothing
     * would be lost, and saves or offers to save a draft when something changed. A reminder time
     * still ahead counts as content in every branch.
     */
    @Override
    public void onBackPressed() {
        if (!hasContent && !contentDirty) {
            if ((Boolean) PreferenceUtil.get(this, "UPLOADTASKSTATE", false)) {
                VideoLauncher.showUploadingTip(CreateNoticeActivity2.this, sendButton);
                return;
            }
            // An unfinished, unlocked recording asks before leaving, and confirming closes the
            // screen without a draft.
            if (isRecording && !isLocked) {
                new ConfirmDialog(this).setMessage("录音未完成，确定要退出编辑吗？").setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                return;
            }
            if (noticeInfo != null) {
                if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                    noticeInfo.setTitle("");
                }
                if (TextUtils.isEmpty(noticeInfo.getContent())) {
                    noticeInfo.setContent("");
                }

                // Editing a sent notice. An empty form, or an unchanged one with the same
                // receivers, closes. Unchanged text with changed receivers is saved as a draft
                // without asking. Anything else asks through the discard popup.
                if (noticeType == ChatModes.EDIT_SENT) {
                    SelPersonInfo origin = JsonHelper.getInstance().fromJson(noticeInfo.getSelPersonInfo(), SelPersonInfo.class);
                    SelPersonInfo originRecipientSelection = JsonHelper.getInstance().fromJson(noticeInfo.getSelPersonInfoCs(), SelPersonInfo.class);

                    if (titleEdit.getText().toString().length() == 0
                            && contentEdit.getText().toString().length() == 0
                            && selectedImages.size() == 0
                            && attachmentManager.getAttachments().size() == 0) {

                        if (remindInfo == null
                                || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0
                                && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0)) {

                            finish();
                            return;
                        }
                    }
                    if (titleEdit.getText().toString().trim().equals(noticeInfo.getTitle()) &&
                            contentEdit.getText().toString().trim().equals(noticeInfo.getContent()) &&
                            isSameImageList(selectedImages, originalImages) &&
                            !hasPendingAttachments() && (noticeInfo.getLetterMode() == null || letterMode.equals(noticeInfo.getLetterMode()))) {
                        if ((remindInfo == null
                                || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0
                                && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0))
                                && !isReceiverChanged(origin, selectedPersons)
                                && !isReceiverChanged(originRecipientSelection, copyRecipientSelection)) {
                            finish();
                            return;
                        }
                    }
                    if (titleEdit.getText().toString().trim().equals(noticeInfo.getTitle()) &&
                            contentEdit.getText().toString().trim().equals(noticeInfo.getContent()) &&
                            isSameImageList(selectedImages, originalImages) &&
                            !hasPendingAttachments() && (noticeInfo.getLetterMode() == null || letterMode.equals(noticeInfo.getLetterMode()))) {

                        if ((remindInfo == null
                                || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0
                                && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0))
                                && (isReceiverChanged(origin, selectedPersons) ||
                                isReceiverChanged(originRecipientSelection, copyRecipientSelection))) {
                            submitNotice2();
                            return;
                        }
                    }
                    showDiscardPopup();
                } else {
                    // A notice from the draft box always gets the save popup.
                    if (fromDraft) {
                        showClazzPopup();
                    } else {
                        // Source types 0, 1000 and 14 are judged by change against the original;
                        // other types only by whether the form is empty.
                        if (noticeInfo.getSourceType() == 0 || noticeInfo.getSourceType() == 1000 ||
                                noticeInfo.getSourceType() == 14) {
                            if (titleEdit.getText().toString().trim().equals(noticeInfo.getTitle()) &&
                                    contentEdit.getText().toString().trim().equals(noticeInfo.getContent()) &&
                                    isSameImageList(selectedImages, originalImages) &&
                                    !hasPendingAttachments() && (noticeInfo.getLetterMode() == null || letterMode.equals(noticeInfo.getLetterMode()))) {

                                if (remindInfo == null
                                        || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0
                                        && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0)) {
                                    finish();
                                    return;
                                } else {
                                    showClazzPopup();
                                }
                            } else {
                                showClazzPopup();
                            }
                        } else {
                            if (titleEdit.getText().toString().length() == 0
                                    && contentEdit.getText().toString().length() == 0
                                    && selectedImages.size() == 0
                                    && attachmentManager.getAttachments().size() == 0
                            ) {

                                if (remindInfo == null
                                        || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0
                                        && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0)) {
                                    finish();
                                    return;
                                } else {
                                    showClazzPopup();
                                }
                            } else {
                                showClazzPopup();
                            }
                        }
                    }
                }
            } else {
                // Reply screens are judged without the title, since it was prefilled; only
                // content, images and attachments count.
                if (noticeType == ChatModes.TYPE_REPLY || noticeType == ChatModes.REPLY_ALL
                        || noticeType == ChatModes.REPLY_QUOTE) { // 回复的界面内容 只有 内容 图片

                    if (contentEdit.getText().toString().length() == 0
                            && selectedImages.size() == 0
                            && attachmentManager.getAttachments().size() == 0) {

                        if (remindInfo == null
                                || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0
                                && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0)) {
                            finish();
                            return;
                        } else {
                            showClazzPopup();
                        }
                    } else {
                        showClazzPopup();
                    }
                } else {
                    if (titleEdit.getText().toString().length() == 0
                            && contentEdit.getText().toString().length() == 0
                            && selectedImages.size() == 0 && attachmentManager.getAttachments().size() == 0) {

                        if (remindInfo == null
                                || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0
                                && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0)) {
                            finish();
                            return;
                        } else {
                            showClazzPopup();
                        }
                    } else {
                        showClazzPopup();
                    }
                }
            }
        }
    }

    /*
     * 比较接收者
     */
    private boolean isReceiverChanged(SelPersonInfo origin, SelPersonInfo cur) {
        // Compares by position, so [A, B] against [B, A] counts as changed. origin must be
        // non-null.
        SelDataInfo originRecieve = origin.getSelDataInfo();
        SelDataInfo curRecieve = cur.getSelDataInfo();
        if (originRecieve.size() != curRecieve.size()) {
            return true;
        }
        for (int i = 0; i < originRecieve.size(); i++) {
            SelReceiverInfo info = originRecieve.get(i);
            if (!info.equals( curRecieve.get(i))) {
                return true;
            }
        }
        return false;

    }

    /**
     * Order-free membership test in which null and empty lists count as equal. [1, 2] and [2, 1]
     * match, and so do [1, 1] and [1, 2], because only the first list's elements are searched.
     */
    public static <Q> boolean isSameList(List<Q> list1, List<Q> list2) {
        if ((list1 == null || list1.isEmpty()) && (list2 == null || list2.isEmpty())) {
            return true;
        } else if ((list1 == null || list1.isEmpty()) || (list2 == null || list2.isEmpty())) {
            return false;
        }

        if (list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {
            Q t1 = list1.get(i);
            for (int j = 0; j < list2.size(); j++) {
                if (t1.equals(list2.get(j))) {
                    System.out.println("有一个元素的值是相等的");
                    break;
                } else if (j == list2.size() - 1) {
                    System.out.println("没有一个元素是相等的");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera photo so scanSavedFile can still use it after recreation; a value
        // already set is kept.
        if (cacheFile == null) {
            cacheFile = (File) savedInstanceState
                    .getSerializable("mTakePhoto");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the last camera photo under "mTakePhoto".
        outState.putSerializable("mTakePhoto", cacheFile);
    }

    /**
     * Dispatches picker results by request code. Most branches attach the result, recompute the
     * list height and refresh the send button. The image branches set isFileChanged so the grid
     * redraws once at the end.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isFileChanged = false;
        if (requestCode == 65313) {
            if (resultCode == RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    // optMode 1 returns photos and 2 returns a video.
                    int optMode = result.getOptMode();
                    switch (optMode) {
                        case 1:
                            List<Uri> uris = result.getImageUris();
                            if (uris == null || uris.isEmpty()) {
                                // An empty photo list returns before the grid refresh at the end.
                                return;
                            }
                            for (Uri uri : uris) {
                                String photoPath = uri.getSchemeSpecificPart();
                                ImageItem item = new ImageItem();
                                item.setImagePath(photoPath);
                                selectedImages.add(item);
                            }
                            // The last photo is remembered and copied into the gallery on the
                            // executor.
                            cacheFile = new File(uris.get(uris.size() - 1).getSchemeSpecificPart());
                            imageCount = selectedImages.size();
                            updateSendButtonState();
                            scanSavedFile();
                            isFileChanged = true;
                            break;
                        case 2:
                            loadAttachmentFromUri(result.getVideoUri());
                            break;
                    }
                }
            }
        } else if (requestCode == 65314) {
            if (resultCode == RESULT_OK) {
                // Album and gallery results replace the whole list with the one returned.
                this.selectedImages = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                updateSendButtonState();
                imageCount = selectedImages.size();
                isFileChanged = true;
            }
        } else if (requestCode == 65315) {
            if (resultCode == RESULT_OK) {
                this.selectedImages = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                updateSendButtonState();
                imageCount = selectedImages.size();
                isFileChanged = true;
            }
        } else if (requestCode == 65300) {
            // Course receivers. Returned classes and persons replace the old ones, and clazzList
            // and contactList get the same picks for buildClassesJson.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> selectedContactPerson = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<Clazz> selectedClazzList = data.getParcelableArrayListExtra("selectedClazzItems");
                    if (selectedClazzList != null) {
                        selectedPersons.list_clazz.clear();
                        selectedPersons.list_clazz.addAll(selectedClazzList);
                        clazzList.clear();
                        clazzList.addAll(selectedClazzList);
                    }
                    if (selectedContactPerson != null) {
                        //转换选择结果，存入 selectedPersons 中
                        selectedPersons.setPersonList(selectedContactPerson, 7);
                        contactList.clear();
                        contactList.addAll(selectedContactPerson);
                    }
                }
            }
        } else if (requestCode == 65366) {// 选抄送人
            // Copy receivers in course mode. clazzList and contactList are overwritten with these
            // picks too.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> selectedContactPerson = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<Clazz> selectedClazzList = data.getParcelableArrayListExtra("selectedClazzItems");
                    if (selectedClazzList != null) {
                        copyRecipientSelection.list_clazz.clear();
                        copyRecipientSelection.list_clazz.addAll(selectedClazzList);
                        clazzList.clear();
                        clazzList.addAll(selectedClazzList);
                    }
                    if (selectedContactPerson != null) {
                        //转换选择结果，存入 copyRecipientSelection 中
                        copyRecipientSelection.setPersonList(selectedContactPerson, 7);
                        contactList.clear();
                        contactList.addAll(selectedContactPerson);
                    }
                }
            }
        } else if (requestCode == 65317) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Notes and notebooks are attached separately; either list may be missing.
                    ArrayList noteList = data.getParcelableArrayListExtra("listSelectedNote");
                    ArrayList noteBookList = data.getParcelableArrayListExtra("listSelectedNoteBook");
                    if (noteList != null) {
                        attachNotes(noteList);
                    }
                    if (noteBookList != null) {
                        attachNoteBooks(noteBookList);
                    }
                    refreshListHeight();
                    refreshAttachments();
                    updateSendButtonState();
                }
            }

        } else if (requestCode == 65348) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList conversationList = data.getParcelableArrayListExtra("selectedItems");
                    if (conversationList != null) {
                        attachConversations((List) conversationList);
                    }
                    refreshListHeight();
                    refreshAttachments();
                }
            }
        } else if (requestCode == 65320 && data != null) {
            ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
            if (attachmentList != null) {
                attachAttachmentsList(attachmentList);
                refreshListHeight();
                refreshAttachments();
                updateSendButtonState();
            }
        } else if (requestCode == 65346) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Attachment attachment = data.getParcelableExtra("attachment");
                    attachOneAttachment(attachment);
                    refreshListHeight();
                    refreshAttachments();
                    updateSendButtonState();
                }
            }
        } else if (requestCode == 65347) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The cloud list picker nests its result in a bundle under "data".
                    Bundle bundle = data.getBundleExtra("data");
                    if (bundle != null) {
                        ArrayList<CloudDiskFile1> cloudList = bundle.getParcelableArrayList("selectedCloudList");
                        if (cloudList != null) {
                            attachCloudDiskFiles(cloudList);
                            refreshListHeight();
                            refreshAttachments();
                            updateSendButtonState();
                        }
                    }
                }
            }
        } else if (requestCode == 65320) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                    if (attachmentList != null) {
                        attachAttachmentList(attachmentList);
                        refreshListHeight();
                        refreshAttachments();
                    }
                }
            }
        } else if (requestCode == 65365) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The PC file page returns a share link, which is parsed into cloud files for
                    // the current account.
                    String shareLink = data.getStringExtra("value");
                    ArrayList<CloudDiskFile1> cloudFiles = CloudDiskHelper.parseCloudFiles(shareLink, AccountManager.getInstance().getAccount());
                    if (cloudFiles != null) {
                        attachCloudDiskFiles(cloudFiles);
                        refreshListHeight();
                        refreshAttachments();
                        updateSendButtonState();
                    }
                }
            }
        } else if (requestCode == 62247) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The reminder becomes a type 27 attachment that keeps its bean, so
                    // uploadNotice can create it once the notice exists.
                    RemindBean remindBean = data.getParcelableExtra("reminder");
                    if (remindBean != null) {
                        AttRemind attRemind = new AttRemind();
                        attRemind.setHappenTime(remindBean.happenTime);
                        attRemind.setRemindContent(remindBean.remindContent);
                        attRemind.setCreatTime(remindBean.getCreatTime());
                        attRemind.setRemindId(remindBean.getId());
                        attRemind.setRemindTime(remindBean.getRemindTime());
                        attRemind.setRemindBean(remindBean);
                        Attachment attachment = new Attachment();
                        attachment.setAttachmentType(27);
                        attachment.setAtt_remind(attRemind);
                        attachItem(attachment);
                        refreshAttachments();
                    }
                }
            }
        } else if (requestCode == 1) {
            // The remind screen answers with resultCode 101. The label joins the chosen channels
            // in a fixed order, so email plus SMS gives 邮件短信.
            if (resultCode == 101) {
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                if (remindInfo != null) {
                    String title = "";
                    if (remindInfo.getSend_msg_email() == 1) {
                        title += "邮件";
                    }
                    if (remindInfo.getSend_msg_sms() == 1) {
                        title += "短信";
                    }
                    if (remindInfo.getSend_msg_voice() == 1) {
                        title += "电话";
                    }
                    if (remindInfo.getSend_msg_app() == 1) {
                        title += "应用内";
                    }
                    hintText.setText(title);

                    updateSendButtonState();
                }
            }
        } else if (requestCode == REQUEST_SELECT_IMAGES && resultCode == RESULT_OK) {
            // Already full: nothing is added. Otherwise more than 9 returned images are cut to the
            // first 9, so 12 keep 9.
            if (imageCount >= maxImageCount) {//说明数据源已经达到最大值，无需再次添加进来
                ToastUtil.showToast(this,String.format(getString(R.string.choose_pic_max_count),maxImageCount));
                return;
            } else {
                ArrayList<ImageItem> curr = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImages");
                if (curr != null) {
                    selectedImages.clear();
                    selectedImages.addAll(curr);
                    if (selectedImages.size() > 9) {//图片最大9张
                        ArrayList<ImageItem> temp = new ArrayList<ImageItem>();
                        temp.addAll(curr.subList(0, 9));
                        selectedImages.clear();
                        selectedImages.addAll(temp);
                    }
                    imageCount = selectedImages.size();
                    isFileChanged = true;
                }
            }
            refreshListHeight();
        } else if (requestCode == 65331) {
            if (resultCode == RESULT_OK) {
                Uri videoUri = data.getData();
                loadAttachmentFromUri(videoUri);
                refreshListHeight();
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK) {
                Uri videoUri = Uri.parse(data.getStringExtra("video_uri"));
                loadAttachmentFromUri(videoUri);
            }
        } else if (requestCode == REQUEST_CLOUD_DISK_FILE) {// 云盘返回的文件
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> cloudList = data.getParcelableArrayListExtra("data");
                if (cloudList != null && !cloudList.isEmpty()) {
                    attachAttachments(CloudDiskHelper.toAttachments(cloudList));
                    refreshListHeight();
                    refreshAttachments();
                } else {
                    ToastUtil.showToast(CreateNoticeActivity2.this, "选择文件失败!");
                }
            }
        } else if (requestCode == 65299) {
            // Reopens the keyboard on the receiver input 200 ms after the picker closes.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showSoftInput(noticeReceiver.receiverView.inputView);
                }
            }, 200);
        } else if (requestCode == 65367) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showSoftInput(noticeReceiver.ccReceiverView.inputView);
                }
            }, 200);
        } else if (requestCode == 65360) {
            // Location picks are attached one by one.
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList == null || attachmentList.isEmpty()) {
                    return;
                }

                for (Attachment attachment : attachmentList) {
                    attachToNote(attachment);
                    refreshListHeight();
                    refreshAttachments();
                }
            }
        } else if (requestCode == 65361) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList == null || attachmentList.isEmpty()) {
                    return;
                }

                for (Attachment attachment : attachmentList) {
                    attachToNoteAgain(attachment);
                    refreshListHeight();
                    refreshAttachments();
                }
            }
        } else if (requestCode == 65376) {
            if (resultCode == RESULT_OK && null != data) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> list = new ArrayList<Note>();
                    list.add(note);
                    attachNotes(list);
                }
                refreshAttachments();
            }
        } else if (requestCode == 65381) {
            // The reply mode counts in the change check, so the send button is refreshed.
            if (resultCode == RESULT_OK) {
                letterMode = data.getStringExtra("replyMode");
                updateSendButtonState();
            }
        }

        // One redraw for every image branch that changed the list.
        if (isFileChanged) {
            topicGridView.notifyDataChanged();
            updateSendButtonState();
        }
    }

    public static final int REQUEST_CODE_BASE = 65348;

    private static final int REQUEST_CODE_UPLOAD_FILE = 61252;
    public static final int REQUEST_CODE_IMAGE = 65318;
    private AttachmentViewLayout attachmentViewLayout;

    private void refreshListHeight(){

        // Hands the list's current height to its setHeight for index 1, so the form's changed size
        // is laid out.
        int height = noticeListView.getHeight();
        noticeListView.setHeight(1, height);

    }

    /**
     * attachOne adds a single attachment through a converter that wraps it in a one-element list.
     */
    private void attachToNote(Attachment attachment) {
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }

    private void attachToNoteAgain(Attachment attachment){
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }


    /**
     * attachList turns each conversation into one attachment through ForwardHelper.
     */
    private void attachConversations(List<ConversationInfo> infoList) {
        if (null == infoList)
            return;
        attachmentManager.attachList(infoList, new NoteAttachmentManager.AttachmentConverter<ConversationInfo>() {
            @Override
            public List<Attachment> convert(ConversationInfo data) {
                Attachment attachment = ForwardHelper.toAttachment(data);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<ConversationInfo> getType() {
                return ConversationInfo.class;
            }
        });
    }


    /**
     * Uploads a local file to the cloud folder /Upload-Files with a progress dialog. On result 1
     * it becomes a type 18 cloud attachment; otherwise the dialog shows failure and the server
     * message is toasted. The dialog closes 1 s after either outcome, and a finishing screen
     * ignores the result.
     */
    private void uploadLocalFileToCloud(final ImportFileInfo importInfo){
        final UploadProgressDialog progressDialog = new UploadProgressDialog(this, headerText);
        final UploadTask2 uploadTask = new UploadTask2(importInfo, "/Upload-Files", this);
        progressDialog.setListener(new UploadProgressDialog.UploadProgressListener() {
            @Override
            public void onCancel() {
                uploadTask.cancel(true);
            }

            @Override
            public void onRetry() {
                if (uploadTask != null) {
                    uploadTask.execute();
                }
            }
        });

        uploadTask.setListener(new UploadTask2.UploadTaskListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onComplete(Result result) {
                if (isFinishing()) {
                    return;
                }
                String rawData = result.getRawData();
                try{
                    JSONObject json = new JSONObject(rawData);
                    int resultCode = json.optInt("result");
                    progressDialog.showSuccess();
                    delayHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                    if(resultCode == 1){
                        Attachment attachment = new Attachment();
                        attachment.setAtt_clouddisk(CloudDiskIconUtil.toCloudFile(importInfo,"/Upload-Files", AccountManager.getInstance().getAccount()));
                        attachment.setAttachmentType(18);
                        attachItem(attachment);
                        refreshAttachments();
                    }else{
                        progressDialog.showFailure();
                        delayHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 1000);
                        ToastUtil.showToast(appContext, json.optString("errorMsg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, int max) {
                progressDialog.setProgress(progress, max);
            }
        });
        uploadTask.execute();
    }

    /**
     * The loaded groups go through replaceList, each converted into one attachment by
     * ForwardHelper.
     */
    private void attachGroups(List<Group> groups) {
        attachmentManager.replaceList(groups, new NoteAttachmentManager.AttachmentConverter<Group>() {
            @Override
            public List<Attachment> convert(Group data) {
                Attachment attachment = ForwardHelper.toAttachment(data);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<Group> getType() {
                return Group.class;
            }
        });
    }

    /**
     * Turns a video URI into one attachment. Errors are toasted only when they carry a message.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void loadAttachmentFromUri(Uri uri){
        loadingView.setVisibility(View.GONE);
        VideoLauncher.loadFromUri(this, uri, new VideoLauncher.LaunchCallback() {
            @Override
            public void onLoaded(Attachment attachment) {
                loadingView.setVisibility(View.GONE);
                attachSingleAttachment(attachment);
                refreshListHeight();
                refreshAttachments();
            }

            @Override
            public void onFailed(String error) {
                loadingView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(error)){
                    ToastUtil.showToast(CreateNoticeActivity2.this, error);
                }
            }
        }, sendButton, true);
    }




    private void attachSingleAttachment(Attachment attachment) {
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }

    /**
     * replaceList with a converter that wraps each attachment in a one-element list.
     */
    private void attachAttachments(List<Attachment> attachments) {
        attachmentManager.replaceList(attachments, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }

    private void attachItem(Attachment attachment) {
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }

    private void attachAttachmentList(List<Attachment> attachments) {
        attachmentManager.replaceList(attachments, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }

    /**
     * Cloud files go through replaceList with CloudDiskHelper conversion; a null list is ignored.
     */
    private void attachCloudDiskFiles(ArrayList<CloudDiskFile1> files) {
        if (null == files)
            return;
        attachmentManager.replaceList(files, new NoteAttachmentManager.AttachmentConverter<CloudDiskFile1>() {
            @Override
            public List<Attachment> convert(CloudDiskFile1 data) {
                return CloudDiskHelper.toAttachments(files);
            }

            @Override
            public Class<CloudDiskFile1> getType() {
                return CloudDiskFile1.class;
            }
        });
    }

    private void attachOneAttachment(Attachment attachment){
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }

    /**
     * A resource that ForwardHelper cannot convert gives an empty list and is left out.
     */
    private void attachResources(List<Resource> resources) {
        attachmentManager.replaceList(resources, new NoteAttachmentManager.AttachmentConverter<Resource>() {
            @Override
            public List<Attachment> convert(Resource data) {
                Attachment attachment = ForwardHelper.toAttachment(data, AccountManager.getInstance().getAccount());
                List<Attachment> list = new ArrayList<>();
                if (attachment != null) {
                    list.add(attachment);
                }
                return list;
            }

            @Override
            public Class<Resource> getType() {
                return Resource.class;
            }
        });
    }

    /**
     * A note may expand into several attachments through GroupHelper.
     */
    private void attachNotes(ArrayList<Note> notes) {
        attachmentManager.attachList(notes, new NoteAttachmentManager.AttachmentConverter<Note>() {
            @Override
            public List<Attachment> convert(Note data) {
                return GroupHelper.toAttachments(CreateNoticeActivity2.this, data, true);
            }

            @Override
            public Class<Note> getType() {
                return Note.class;
            }
        });
    }

    /**
     * Each notebook becomes one attachment through ForwardHelper.
     */
    private void attachNoteBooks(ArrayList<NoteBook> books) {
        attachmentManager.attachList(books, new NoteAttachmentManager.AttachmentConverter<NoteBook>() {
            @Override
            public List<Attachment> convert(NoteBook data) {
                Attachment attachment = ForwardHelper.toAttachment(data);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<NoteBook> getType() {
                return NoteBook.class;
            }
        });
    }

    /**
     * Registers a listener so later attachment changes refresh the send button, and refreshes it
     * now as well.
     */
    private void refreshAttachments() {
        attachmentManager.setOnChangedListener(new NoteAttachmentManager.NoteAttachmentListener() {
            @Override
            public void onChanged() {
                updateSendButtonState();
            }
        });
        updateSendButtonState();
    }

    /**
     * Shows the given attachments and then turns attachment editing off. A null list is ignored
     * and editing stays on.
     */
    private void attachAndCollapse(List<Attachment> attachments) {
        if (null == attachments)
            return;
        attachmentManager.replaceList(attachments, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
        attachmentManager.setAttachmentEnabled(false);
    }

    /**
     * Runs on the executor, behind any queued upload. It copies cacheFile into the gallery and
     * asks the media scanner to index it; failures are only logged.
     */
    private void scanSavedFile(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(cacheFile != null && cacheFile.exists()){
                    try {
                        new MediaSaver().saveToGallery(CreateNoticeActivity2.this, cacheFile.getName(),
                                cacheFile.getAbsolutePath());
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(cacheFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Detaches the callback from a NoticeUploadTask before cancelling, so its result cannot reach
     * the screen.
     */
    private void cancelTask(AsyncTask task){
        if(task != null && !task.isCancelled()){
            if(task instanceof NoticeUploadTask){
                NoticeUploadTask uploadTask = (NoticeUploadTask)task;
                uploadTask.stop();
                uploadTask.setCallback((AsyncTaskCallback)null);
            }
            task.cancel(true);
        }
    }

    /**
     * Clears the static state so the next compose screen starts empty, closes the recorder and
     * stops the executor, dropping queued work.
     */
    @Override
    public void finish() {
        imageCount = 0;
        selectedImages.clear();
        originalImages.clear();
        selectedPersons.clear();
        copyRecipientSelection.clear();
        RecordManager.close();
        executor.shutdownNow();
        GroupManager.getInstance(this).clear();
        super.finish();
    }

    /**
     * Course mode only. Removes the first contact with the same puid from contactList.
     */
    private void removeContactPerson(ContactPersonInfo contactPerson) {
        if (1 !=sendMode)
            return;
        for (int k = 0; k< contactList.size(); k++) {
            ContactPersonInfo contact = contactList.get(k);
            if (TextUtils.equals(contact.getPuid(), contactPerson.getPuid())) {
                contactList.remove(contact);
                break;
            }
        }
    }

    /**
     * Unregisters from EventBus; the executor was already stopped in finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unRegister EventBus
        EventBus.getDefault().unregister(this);
        executor.shutdown();
    }


    private void attachAttachmentsList(ArrayList<Attachment> attachmentList) {
        if (null == attachmentList)
            return;
        attachmentManager.replaceList(attachmentList, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }
        });
    }

    /**
     * Type 15 attachments. Their ids are posted as activities, and their presence makes
     * NoticeUploadCallback call uploadNotice.
     */
    private ArrayList<Attachment> loadAttachments() {
        return attachmentManager.getAttachments(Attachment.class, 15);
    }

    /**
     * Called from onResume for the receiver row.
     */
    private void unregisterFirstReceiver() {
        noticeReceiver.receiverView.unregister();
    }

    /**
     * Called from onResume for the copy-receiver row.
     */
    private void unregisterSecondReceiver() {
        noticeReceiver.ccReceiverView.unregister();
    }

    /**
     * Offers PC file and local file. PC file opens a web page returning under 65365; local file
     * opens the file manager returning under 61252.
     */
    private void showAttachmentPicker(){
        AttachMenuPopup menuPopup = new AttachMenuPopup();
        menuPopup.init(this, buildPickerOptions());
        menuPopup.show(headerText);
        menuPopup.setAttachMenuListener(new AttachMenuPopup.AttachMenuListener() {
            @Override
            public void onItemSelected(String value) {
                if(StringUtils3.isEqual(value, getResources().getString(R.string.pupop_window_local_file))){
                    openLocalFileManager();
                }else if(StringUtils3.isEqual(value, getResources().getString(R.string.pc_file))){
                    openPcFilePage();
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    private List<String> buildPickerOptions(){
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.pc_file));
        options.add(getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    /**
     * Mode 2 with destination /Upload-Files; the picked files come back as cloud files under
     * 61252.
     */
    private void openLocalFileManager(){
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");//默认上传路径
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_CODE_UPLOAD_FILE);
    }

    /**
     * Picks from the cloud list with mode 0; the results return under 65347.
     */
    private void openCloudFileList(){
        new ArrayList<>();
        CloudFileListActivity.launchCloudListWithMode(CreateNoticeActivity2.this, 0, 0, 65347);
    }

    private void openPcFilePage(){
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPcFileUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65365);
    }

    /**
     * Hides the keyboard and shows the panel 200 ms later, after the keyboard is gone. The stored
     * state and the recording event change at once.
     */
    private void showNotePanel(){
        ActivityUtils.hideKeyboard(this, getCurrentFocus());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentContainer.setVisibility(View.VISIBLE);
                footerPanel.setVisibility(View.VISIBLE);
                addPicIcon.setImageResource(R.drawable.note_panel_close);
            }
        }, 200);
        maxReceiverCount = PANEL_STATE_SHOWN;
        hintView.setVisibility(View.GONE);
        if(isRecording && !isLocked){
            EventBus.getDefault().post(new RecordStateEvent(true));
        }
    }

    /**
     * Hides at once and stores state 100. An unlocked recording is told it is hidden, and a locked
     * one shows the hint.
     */
    private void hideNotePanel(){
        contentContainer.setVisibility(View.GONE);
        footerPanel.setVisibility(View.GONE);
        addPicIcon.setImageResource(R.drawable.note_panel_open);
        maxReceiverCount = 100;
        hintView.setVisibility(View.GONE);
        if(isRecording && !isLocked){
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
        if(isRecording && isLocked){
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refuses during a voice call. Replaces any old recorder fragment with a new RecordHost,
     * resets both recording flags and opens the panel.
     */
    private void startVoiceRecord(){
        if(VoiceCallManager.isCallRunning()){
            ToastUtil.showToast(this, "正在语音通话，请稍后再试");
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        editorFragment = new RecordHost();
        editorFragment.setRecordListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, editorFragment, voiceFragmentTag).commitAllowingStateLoss();
        isRecording = false;
        isLocked = false;
        showNotePanel();
    }

    /**
     * The message depends on isLocked. Confirming ends the recording through onRecordFinished.
     */
    public void confirmDiscardRecording(){
        ConfirmDialog dialog = new ConfirmDialog(this);
        if(isLocked){
            dialog.setMessage("录音未上传，是否放弃上传？");
        }else {
            dialog.setMessage(R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel,null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                onRecordFinished();
            }
        });
        dialog.show();
    }

    /**
     * Confirming clears isRecording before running the action, so a rerun of submitNotice or
     * refreshNoticeData passes its recording check.
     */
    public void confirmDiscardVoice(final Runnable runnable){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("录音还未上传，决定放弃录音发布吗？");
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isRecording = false;
                runnable.run();
            }
        });
        dialog.show();
    }

    /**
     * Removes the recorder fragment, clears the recording flag and closes the panel.
     */
    @Override
    public void onRecordCancel(){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        isRecording = false;
        hideNotePanel();
    }
	private static final int REQUEST_CODE_Q = 61222;
	private static final int REQUEST_CODE_SECONDARY = 61252;

	/**
	 * Option chosen in the error popup and sent as filter; dismissing the popup sets it to "".
	 */
	private String selectedFilter;
	private NoticeErrorPopup errorPopup;

	/**
	 * Hides the panel and image hint, lets the base class prepare, and after 30 ms shows the hint
	 * again and resets the panel state.
	 */
	@Override
	protected void prepareContent() {
		contentContainer.setVisibility(View.GONE);
		contentView2.setVisibility(View.GONE);
		super.prepareContent();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentView2.setVisibility(View.VISIBLE);
				hideNotePanel();
			}
		}, 30);
	}

	@Subscribe
	public void onStartDragReveiver(StartDragEvent event) {
		// Only events raised by this activity start a drag; the start point is kept for
		// moveReceiver.
		if (event.getSource() == this) {
			dragX = event.getDragX();
			dragY = event.getDragY();
			Point screenPoint = noticeReceiver.getScreenPoint(dragX, dragY);
			noticeListView.startDrag(event.getDragViews(), screenPoint);
		}
	}

	/**
	 * onUploadEnd compares it with 100 before reopening the panel.
	 */
	private int MAX_RECEIVER_COUNT = 100;

	/**
	 * Loader callbacks for the update request. The multipart body is built from the current form
	 * and sent to the URL in the loader arguments, and handleResult closes the screen on success.
	 */
	private final class NoticeLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		private NoticeInfo noticeInfo;

		public NoticeLoaderCallbacks(NoticeInfo noticeInfo) {
			this.noticeInfo = noticeInfo;
		}

		@Override
		public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
			// Only id 6 builds a loader; any other id yields null.
			if (id == 6) {
				MultipartEntity mpe = new MultipartEntity();
				mpe.addPart("uid", buildStringPart(AccountManager.getInstance().getAccount().getUid()));
				mpe.addPart("noticeId", buildStringPart(noticeInfo.getId() + ""));
				mpe.addPart("sid", buildStringPart(noticeInfo.getIdCode()));

				String title = titleEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(title)) {
					mpe.addPart("title", buildStringPart(title));
				} else {
					mpe.addPart("title", buildStringPart(""));
				}

				String content = contentEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					mpe.addPart("content", buildStringPart(content));
				} else {
					mpe.addPart("content", buildStringPart(""));
				}

				// Each remind field is a number turned into a string, so the isEmpty checks pass
				// and every field is added.
				if (remindInfo != null) {
					if (!StringUtils3.isEmpty("" + remindInfo.getSend_msg_email())) {
						mpe.addPart("send_msg_email", buildStringPart("" + remindInfo.getSend_msg_email()));
					}
					if (!StringUtils3.isEmpty("" + remindInfo.getSend_msg_sms())){
						mpe.addPart("send_msg_sms", buildStringPart("" + remindInfo.getSend_msg_sms()));
					}
					if (!StringUtils3.isEmpty("" + remindInfo.getSend_msg_time()))
					{
						mpe.addPart("send_msg_time", buildStringPart("" + remindInfo.getSend_msg_time()));
					}
					if (!StringUtils3.isEmpty("" + remindInfo.getSend_email_time()))
					{
						mpe.addPart("send_email_time", buildStringPart("" + remindInfo.getSend_email_time()));
					}
					if (!StringUtils3.isEmpty("" + remindInfo.getSend_msg_voice()))
					{
						mpe.addPart("send_msg_voice", buildStringPart("" + remindInfo.getSend_msg_voice()));
					}
					if (!StringUtils3.isEmpty("" + remindInfo.getSend_voice_time()))
					{
						mpe.addPart("send_voice_time", buildStringPart("" + remindInfo.getSend_voice_time()));
					}
					if (!StringUtils3.isEmpty("" + remindInfo.getSend_app_time()))
					{
						mpe.addPart("send_app_time", buildStringPart("" + remindInfo.getSend_app_time()));
					}
					if (!StringUtils3.isEmpty("" + remindInfo.getSend_msg_app()))
					{
						mpe.addPart("send_msg_app", buildStringPart("" + remindInfo.getSend_msg_app()));
					}
				}
				mpe.addPart("letter_mode", buildStringPart(letterMode));

				// Server images go by URL in files_url, each followed by ;, e.g. "u1;u2;". Local
				// ones are uploaded as files parts, full size when marked original and
				// recompressed otherwise. With no server image files_url is ";".
				int total = selectedImages.size();
				String imagesUrl = "";
				List<ImageItem> imagesFromLocal = new ArrayList<ImageItem>();
				for (int i = 0; i < total; i++) {
					ImageItem image = selectedImages.get(i);
					if (image.isFromServer()) {
						imagesUrl = imagesUrl + image.getImgUrl() + ";";
					} else {
						imagesFromLocal.add(selectedImages.get(i));
					}
				}

				if (imagesFromLocal.size() > 0) {
					for (ImageItem i : imagesFromLocal) {
						if (i.isUploadOriginal()) {
							mpe.addPart("files", new FileBody(new File(i.getImagePath())));
						} else {
							ContentBody part = buildImagePart(i.getImagePath());
							if (part != null) {
								mpe.addPart("files", part);
							}
						}
					}
				}

				if (imagesUrl.length() == 0) {
					imagesUrl = ";";
				}

				if (!TextUtils.isEmpty(imagesUrl)) {
					mpe.addPart("files_url", buildStringPart(imagesUrl));
				} else {
					mpe.addPart("files_url", buildStringPart(""));
				}

				ArrayList<Attachment> attachments = attachmentManager.getAttachments();
				if (attachments != null) {
					String mulStr = JsonHelper.getInstance().toJson(attachments);
					if (!StringUtils3.isEmpty(mulStr)) {
						mpe.addPart("attachment", buildStringPart(mulStr));
					}
				}

				return new DepDataLoader<>(appContext, args, mpe, NoticeInfo.class, false);
			}

			return null;
		}

		/**
		 * Destroys loader 6 so a later update starts over, and clears the updating flag. On
		 * success, a draft being edited (MODE_EDIT_DRAFT or type_notice "1") is deleted and the
		 * draft list refreshed, the updated notice is returned as the result, and the screen
		 * closes. On failure the server message is shown and editing continues.
		 */
		public void handleResult(Loader<TData<NoticeInfo>> loader,
								 TData<NoticeInfo> result) {
			loaderManager.destroyLoader(6);
			loadingView.setVisibility(View.GONE);
			setUploading(false);

			if (result.getResult() == 1) {
				if (noticeType == ChatModes.MODE_EDIT_DRAFT
						|| "1".equals(CreateNoticeActivity2.this.noticeInfo.getType_notice())) {
					noticeDbManager.deleteDraftById(String.valueOf(CreateNoticeActivity2.this.noticeInfo.getId()));
					EventBus.getDefault().post(new NoticeRefreshEvent());
				}
				Intent data = new Intent();
				data.putExtra("noticeInfo", result.getData());
				setResult(RESULT_OK, data);
				CreateNoticeActivity2.this.finish();
				ToastUtil.showToast(appContext, result.getMsg());
			} else {
				ToastUtil.showToast(appContext, result.getErrorMsg());
			}
		}

		@Override
		public void onLoadFinished(Loader loader, Object result) {
			handleResult(loader, (TData) result);
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}
	}

	/**
	 * Handles the reply to a new notice for both upload task kinds. uploadParam is the object that
	 * was sent, kept so it can be stored under the new id.
	 */
	private class NoticeUploadCallback implements AsyncTaskCallback {
		NoticeUploadParam uploadParam;

		public NoticeUploadCallback(NoticeUploadParam uploadParam) {
			super();
			this.uploadParam = uploadParam;
		}

		@Override
		public void onPreExecute() {
			// Marks a send as running, which blocks send and back until onPostExecute clears it.
			setSubmitting(true);
			loadingView.setVisibility(View.VISIBLE);
			if (noticeType == ChatModes.MODE_PUBLISH) {
				loadingTextView.setText("发布中.....");
			} else {
				loadingTextView.setText("正在发送...");
			}
		}

		@Override
		public void onPostExecute(Object arg1) {
			// Does nothing if the screen is already finishing.
			if (ActivityUtils.isFinishing(CreateNoticeActivity2.this)) {
				return;
			}

			loadingView.setVisibility(View.GONE);
			String resultStr = (String) arg1;
			String msg = "发布" + defaultType + "失败";

			System.out.println("create   json   str   " + resultStr);

			int result = 0;
			int nId = 0;
			String idCode = null;

			if (!StringUtils3.isEmpty(resultStr)) {
				try {
					JSONObject json = new JSONObject(resultStr);
					result = json.optInt("result");
					if (result != 1) {
						String errorMsg = json.optString("errorMsg");
						// -1 and -2 open the error popup instead of a toast, and -2 adds an extra
						// option. Picking an option stores it and submits again; submitNotice
						// builds the parameters, reading selectedFilter, before dismiss clears it.
						if (result == -1 || result == -2) {
							errorPopup.reset();
							errorPopup.setMessage(errorMsg);
							
							if(result == -2){
								errorPopup.showExtraOption();
							}
							
							errorPopup.setOnSelectListener(new NoticeErrorPopup.OnSelectListener() {

								@Override
								public void onSelect(String filterKey) {
									selectedFilter = filterKey;
									submitNotice();
									errorPopup.dismiss();
								}
							});
							
							errorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
								@Override
								public void onDismiss() {
									selectedFilter = "";
								}
							});

							errorPopup.showPopup();
						}
						resultStr = errorMsg;
					} else {
						JSONObject data = json.optJSONObject("data");
						nId = data.optInt("id");
						idCode = data.optString("idCode");
						// On success the sent parameters are stored under the new id and uploadId
						// is cleared, so the next notice gets a new UUID.
						saveNoticeUploadParams(nId + "", uploadParam);

						uploadId = null;
						if (noticeType == ChatModes.MODE_LOCAL_DRAFT) {
							noticeDbManager.deleteDraft(noticeInfo
									.getUu_id());
						}
						boolean showNoticeMission = false;
						if (noticeType != ChatModes.MODE_PUBLISH) {
							if (sendMode == 1) {
								handleCreatedNotice(data.toString());
							}

							// 对人或者附件有选择的情况下发看任务列表
							if (nId != 0
									&& (!selectedPersons.list_clazz.isEmpty() || !copyRecipientSelection.list_clazz
											.isEmpty() || !loadAttachments().isEmpty())) {
								showNoticeMission = true;
							}
						}

						List<Attachment> remindTaskList = collectRemindAttachments();
						// uploadNotice closes the screen itself, so this path returns without
						// clearing the submitting flag.
						if (showNoticeMission || !remindTaskList.isEmpty()) {
							sendNoticeMissions(nId, idCode, showNoticeMission, remindTaskList);
							return;
						}
						resultStr = msg;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// An empty reply is treated as a network failure and toasted.
				resultStr = "网络不给力，请稍候再试";
			}

			// Success without missions shares into class chats or closes. Other failures are
			// toasted. The submitting flag is then cleared so send works again.
			if (result == 1) {
				onNoticePublished(nId, idCode);
			} else if(result != -1 && result != -2){
				ToastUtil.showToast(CreateNoticeActivity2.this, resultStr);
			}
			setSubmitting(false);
		}

		@Override
		public void onUpdateProgress(Object progress) {
		}
	}

	/**
	 * Returns false; the remaining input bar callbacks below are empty.
	 */
	@Override
	public boolean onSendText(CharSequence charSequence) {
		return false;
	}

	@Override
	public void onSwitchChanged(boolean isExpressionKeyboardShown) {

	}

	@Override
	public void onKeyboardShown() {

	}

	@Override
	public void onKeyboardHidden() {

	}

	@Override
	public void onPanelClosed() {

	}

	@Override
	public void onExpressionSelected(ExpressionInfo expressionInfo) {

	}

	@Override
	public void onEmojiSelected(SmileUtils.EmojiItem emojiItem) {

	}

	@Override
	public void onRecordFinished() {
		// Removes the recorder fragment, clears the flag, closes the recorder and hides the panel.
		Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
		if(voiceFragment != null){
			getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
		}
		isRecording = false;
		RecordManager.close();
		hideNotePanel();
	}

	@Override
	public void onRecordStart() {
		isLocked = true;
	}

	@Override
	public void onUploadStart() {
        // Shows the loading view while the recording uploads; onAttachment or onError hides it.
        loadingView.setVisibility(View.VISIBLE);
		loadingTextView.setText("录音上传中.....");
	}

	@Override
	public void onPrepared() {
		isRecording = true;
		// The recorder is ready: recording is on and the lock set in onRecordStart is released.
		isLocked = false;
	}

	@Override
	public void onAttachment(Attachment attachment) {
		if (attachment != null) {
			attachItem(attachment);
			refreshAttachments();
		}
		Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
		if(voiceFragment != null){
			getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
		}
		isRecording = false;
        loadingView.setVisibility(View.GONE);
		hideNotePanel();
	}

	@Override
	public void onError() {
		isRecording = false;
        loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onUploadEnd() {
		if (MAX_RECEIVER_COUNT == 100) {
			showNotePanel();
		}
	}

	/**
	 * Grid adapter over selectedImages for the TopicGridView; its count comes from imageCount.
	 */
	public class ImageGridAdapter implements TopicGridView.GridAdapter {
		LayoutInflater inflater;
		private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
		private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

		public ImageGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
			}
			initDisplayOptions();
		}

		/**
		 * Images are shown without memory or disk caching, in RGB_565 at two bytes per pixel
		 * instead of four.
		 */
		private void initDisplayOptions() {
			displayOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
					.cacheOnDisk(false).build();
		}

		@Override
		public int getCount() {
			if (imageCount == maxImageCount) {
				return maxImageCount;
			}
			return imageCount;
		}

		@Override
		public View getView(View convertView, int position) {
			GridViewHolder holder;
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = inflater.inflate(
						R.layout.item_noticeimg_grid, null, false);
				holder.thumbView = (ImageView) convertView
						.findViewById(R.id.item_grid_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
				// The first reuse of position 0 clears its old bitmap once; enabled then stays
				// false.
				if (enabled && position == 0) {
					holder.thumbView.setImageBitmap(null);
					enabled = false;
				}
			}
			// The add slot sits at position imageCount and is hidden at position 9, when nine
			// images fill the grid.
			if (position == imageCount) {
				holder.thumbView
						.setImageResource(R.drawable.topic_img_add);
				holder.thumbView.setBackgroundResource(0);

				if (position == 9) {
					holder.thumbView.setVisibility(View.GONE);
				}
			} else if (position < selectedImages.size()) {
				String path;
				ImageItem imageItem = selectedImages.get(position);
				if (imageItem.isFromServer()) {
					path = ImageCacheUtil.getCachePath(imageItem.getImagePath());
					if (!StringUtils3.isEmpty(path)) {
						File f = new File(path);
						if (!f.exists()) {
							path = imageItem.getImagePath();
						} else {
							path = "file://" + path;
						}
					}
				} else {
					path = imageItem.getThumbnailPath();
					if (StringUtils3.isEmpty(path)) {
						path = imageItem.getImagePath();
					} else {
						File f = new File(path);
						if (!f.exists()) {
							path = imageItem.getImagePath();
						}
					}
					path = "file://" + path;
				}
				imageLoader.displayImage(path, holder.thumbView, displayOptions);

				holder.thumbView
						.setBackgroundResource(R.drawable.ic_topic_image_border);
			}

			return convertView;
		}

		public class GridViewHolder {
			public ImageView thumbView;
		}
	}
}
