package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.email.view.recipients.TokenCompleteTextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.ui.ImageSelectHelper;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.json.GsonHolder;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.GroupLoader;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.db.NotifyHistoryDao;
import com.elnoren.mobile.notify.widget.ContactsCompletionInputView;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.ExitPopup;
import com.elnoren.mobile.notify.widget.NoticeErrorPopup;
import com.elnoren.mobile.notify.widget.NoticePopup;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.util.FileUploadHelper;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.record.recorder.RecordHost;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;

public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, InputBarListener, RecordHost.RecordListener {
    public static final int REQUEST_SELECT_RECEIVER = 100;
    public static final int REQUEST_SELECT_CC_RECEIVER = 101;
    public static final int REQUEST_PREVIEW_IMAGE = 65348;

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
    private static final int MAX_PIXEL_SIZE = 1080;

    private static final int REQUEST_SELECT_COURSE = 65360;
    private static final int REQUEST_SELECT_CLAZZ = 65361;
    public static final int REQUEST_SELECT_CONTACTS = 65299;
    public static final int REQUEST_SELECT_TOPIC = 65367;
    public static final int REQUEST_SELECT_DEPARTMENT = 65300;
    public static final int REQUEST_EDIT_RECEIVER = 65320;
    public static final int REQUEST_SELECT_VIDEO = 62247;

    public final static int PANEL_STATE_SHOWN = 101;
    public final static int FLAG_SEND_ENABLED = 1;
    public final static int FLAG_REPLY_ENABLED = 1;
    public final static int REQUEST_IMAGE_MESSAGE = 65317;
    public final static int REQUEST_CAMERA_ALBUM = 65318;
    public final static int REQUEST_SELECT_LOCATION = 65319;
    public final static int REQUEST_EDIT_CC_RECEIVER = 65320;
    public static final int REQUEST_FORWARD_IMAGES = 65346;
    public static final int SEND_TYPE_LETTER = 0; //私信
    public static final int SEND_TYPE_NOTICE = 1;  //通知

    /**
     * Static, so the image count is shared by every instance of this screen.
     */
    public static int imageCount;
    public static SelPersonInfo selectedPersons = new SelPersonInfo();
    public static SelPersonInfo copyRecipientSelection = new SelPersonInfo();
    private static String voiceFragmentTag = "voice";
    private static String operationFragmentTag = "operation";

    protected ImageSelectHelper inputHelper;
    protected NoticeAdapter adapter;
    protected int currentPosition;
    protected NoticeInfo notice;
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
    private NoticeRemindInfo remindInfo;
    private RelativeLayout replyModeLayout;
    private ImageView remindIcon;
    private ImageView replyModeIcon;
    private FileUploadHelper fileHelper;
    private ContentView contentView;
    private ImageItem lastPicture;
    private UUID uploadId;
    private ArrayList<ForwardPictureInfo> forwardPictures;
    private TextView sendView;
    private Bundle savedState;
    private TextView hintText;
    private SharedPreferences prefs;
    private File cacheFile;
    private View emptyView;
    private List<ImageItem> selectedImages;
    private List<ImageItem> originalImages;
    private View loadingView;
    private CharCountWatcher titleWatcher;
    private CharCountWatcher contentWatcher;
    private int sendMode;
    private int noticeType;
    private NoticeErrorPopup alertDialog;
    private AttachmentViewLayout attachmentLayout;//附件布局
    private String clazzId;
    private String courseId;
    private NotifyHistoryDao dataHelper;
    private NoticeInfo noticeInfo;
    private LoaderManager loaderManager;
    private String draftKey;
    private View headerView;
    private CreateNoticeListView noticeListView;
    private List<NoticeInfo> noticeList;
    private int entryMode;
    private int isShowCs;
    private String defaultContent;
    private RecordHost editorFragment;
    private DraftNoticeDao noticeDbManager;
    private NoticePopup noticePopup;
    private ExitPopup exitPopup;
    private int sendType;
    private boolean fromDraft;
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
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ArrayList<Attachment> attachments = new ArrayList<>();
    protected int mode = 0;
    private List<ContactPersonInfo> contactList = new ArrayList<>();
    private List<Clazz> clazzList = new ArrayList<>();
    public String defaultType = "通知";
    private int maxReceiverCount = 100;
    private boolean isRecording = false;
    private boolean isSending = false;
    protected Handler delayHandler = new Handler();
    private int courseType = 0;
    private String letterMode = "0";
    /**
     * Tokens are routed into whatever object the static selectedPersons field holds when the token
     * changes. Method a removes a token and b adds one, so reassigning the field in onCreate also
     * changes which object these calls update.
     */
    private TokenCompleteTextView.c<Parcelable> receiverTokenListener = new TokenCompleteTextView.c() {
        @Override
        public void a(Object token) {
            removeSelection((Parcelable) token);
        }

        @Override
        public void b(Object token) {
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
     * Same routing as the receiver listener, but it writes to the static copy-recipient selection.
     */
    private TokenCompleteTextView.c<Parcelable> csReceiverTokenListener = new TokenCompleteTextView.c() {
        @Override
        public void a(Object token) {
            removeSelection((Parcelable) token);
        }

        @Override
        public void b(Object token) {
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
     * A null or empty resource list changes nothing.
     */
    private ResourceManager.ResourceAddListener resourceCallback = new ResourceManager.ResourceAddListener() {
        @Override
        public void onResourcesAdded(List<Resource> list) {
            if (list != null && !list.isEmpty()) {
                CreateNoticeActivity2.this.addResources(list);
                CreateNoticeActivity2.this.refreshAttachments();
            }
        }
    };
    private List<String> imagePaths = new ArrayList<>();
    private Handler delayHandler2 = new Handler();
    /**
     * Groups are added first, then the attachment state is updated, then the attachment view is
     * refreshed from that state.
     */
    private GroupLoader.GroupListListener groupCallback = new GroupLoader.GroupListListener() {
        @Override
        public void onGroupsLoaded(List<Group> list) {
            CreateNoticeActivity2.this.addGroups(list);
            CreateNoticeActivity2.this.updateAttachmentState();
            CreateNoticeActivity2.this.refreshAttachments();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is disabled, so the composer can only be left through its own controls.
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        appContext = this;
        noticeList = new ArrayList<>();
        // These selections are static, so they outlive any single screen. They are cleared first,
        // then replaced by intent extras, then by the edited notice's JSON. Each later source wins
        // only when it is non-null.
        selectedPersons.clear();
        copyRecipientSelection.clear();

        loaderManager = getSupportLoaderManager();
        noticeDbManager = DraftNoticeDao.getInstance(this);
        emptyView = createContentView();
        headerView = getLayoutInflater().inflate(R.layout.create_notify_view2_header, null);//列表头部布局
        dataHelper = new NotifyHistoryDao(this);
        setContentView(emptyView);
        alertDialog = new NoticeErrorPopup(this);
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

        mode = intent.getIntExtra(ChatModes.EXTRA_UI_FLAG, 0);
        notice = getIntent().getParcelableExtra("replyNotice");
        if (notice != null) {
            // For source types 4001 and 4002, the content's first line is compared as a whole to
            // 同意 or 拒绝. On a match, the creator's name and 的审批意见 are prefixed to the full content
            // before it is shown.
            if (notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
                String content = notice.getContent();
                String[] contents = content.split("\n");
                String title = contents[0];
                if (title.equals("同意") || title.equals("拒绝")) {
                    content = notice.getCreaterName() + "的审批意见: " + content;
                    notice.setContent(content);
                }
            }

            // The reply chain is flattened: the notice comes first, then its replies. Clearing the
            // replies afterwards keeps the list entry from also carrying the nested copies.
            noticeList.add(notice);
            if (notice.getReply() != null) {
                noticeList.addAll(notice.getReply());
                notice.setReply(null);
            }
        }
        if (null != selPersonInfo) {
            selectedPersons = selPersonInfo;
        }

        if (null != selPersonInfoCs) {
            copyRecipientSelection = selPersonInfoCs;
        }

        // Subject items are added on top of any receivers already taken from the intent.
        if (selSubjectItems != null && !selSubjectItems.isEmpty()) {
            selectedPersons.addPersonList(selSubjectItems, 10);
        }

        noticeType = intent.getIntExtra(ChatModes.EXTRA_FROM_TYPE, 0);

        savedState = intent.getBundleExtra("args");
        noticeInfo = intent.getParcelableExtra("notice");

        selectedImages = new ArrayList<>();
        originalImages = new ArrayList<>();
        inputHelper = new ImageSelectHelper(this);
        // An edit intent replaces the notice read from the "notice" extra with "noticeInfo". Its
        // images, reply chain and both receiver lists are all parsed from JSON strings stored on
        // it.
        if (noticeType == ChatModes.TYPE_EDIT_NOTICE) {
            noticeInfo = getIntent().getParcelableExtra("noticeInfo");
            Type imageType = new TypeToken<ArrayList<TopicImage>>() {
            }.getType();
            ArrayList topicImages = (ArrayList) JsonHelper.get().fromJson(noticeInfo.getImgStr(), imageType);
            noticeInfo.setImgs(topicImages);

            notice = JsonHelper.get().fromJson(noticeInfo.getReplyStr(), NoticeInfo.class);
            if (notice != null) {
                noticeList.add(notice);
                if (notice.getReply() != null) {
                    noticeList.addAll(notice.getReply());
                    notice.setReply(null);
                }
            }

            SelPersonInfo temp = GsonHolder.get().fromJson(noticeInfo.getSelPersonInfo(), SelPersonInfo.class);
            SelPersonInfo temp1 = GsonHolder.get().fromJson(noticeInfo.getSelPersonInfoCs(), SelPersonInfo.class);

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

        initViews();
        // The runnable fires 300 ms after onCreate has returned, so it reads the sendMode that the
        // "args" bundle sets further down, not the 0 it holds at this point. The receiver field
        // gets the keyboard only for a new message whose receivers can change. Every other case
        // focuses the content field.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (noticeInfo == null && notice == null && canChangeReceiver) {
                    if (sendMode == 1) {
                        contentEdit.requestFocus();
                        KeyboardUtils.showKeyboard(noticeReceiver.receiverView.inputView);
                    } else {
                        if (mode == ChatModes.UI_FLAG_NO_RECEIVER) {
                            ActivityUtils.showSoftInput(appContext, contentEdit);
                        } else {
                            //收件人设置为可以获得焦点,然后弹出软键盘
                            noticeReceiver.receiverView.inputView.setFocusable(true);
                            KeyboardUtils.showKeyboard(noticeReceiver.receiverView.inputView);
                        }
                    }

                } else {
                    ActivityUtils.showSoftInput(appContext, contentEdit);
                }
            }
        }, 300L);

        attachmentManager = new NoteAttachmentManager(this);

        // These values come from the "args" intent extra, not from a restored instance state.
        // sendMode 1 puts the course name in 《》 as the title and adds the classes to the
        // receivers. It requires "clazzList" to be present, because addAll is given it directly.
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

        // A picked image is added only when lastPicture is set. The limit check uses the static
        // imageCount, so up to maxImageCount (9) images are allowed, and the toast shows that
        // limit.
        inputHelper.setCallback(new ImageSelectHelper.Callback() {
            @Override
            public void onImageSelected(String picPath) {
                if (lastPicture != null) {
                    if (imageCount >= maxImageCount) {
                        String maxPicNum = String.format(getString(R.string.choose_pic_max_count), maxImageCount);
                        ToastUtil.show(CreateNoticeActivity2.this, maxPicNum);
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
        // "ds" is stored as "1" in course mode and as null otherwise.
        String letterMode = sendMode == 1 ? "1" : null;
        PreferenceUtil.putString(appContext, "ds", letterMode);
        // This must run before setupSendCandidate, which reads back the "sendCandidate_xr" value
        // written here ("0" for notice, "100" for letter).
        applySendType();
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

        // Editing replaces the attachment list with the notice's own list, which may be null. The
        // null check further down covers that case.
        if (noticeInfo != null) {
            attachments = noticeInfo.getList_attachment();
        }

        // Forwarded pictures are added only for a new message, and only entries with a non-empty
        // local path.
        if (noticeInfo == null && forwardPictures != null && !forwardPictures.isEmpty()) {
            for (int i = 0; i < forwardPictures.size(); i++) {
                ForwardPictureInfo f = forwardPictures.get(i);
                if (!TextUtils.isEmpty(f.getLocalPath())) {
                    addImagePath(f.getLocalPath());
                }
            }
        }

        if (attachments != null) {
            attachAndCollapse(attachments);
            refreshAttachments();
        }
        updateSendButtonState();

        // Receiver dragging is switched off in both lists whenever a course id is set, or for a
        // notice of source type 14.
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


        // Fixed receivers stay fixed unless the screen was opened from a draft. In that case the
        // copy row is hidden entirely when it has no entries.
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

        noticeReceiver.receiverView.inputView.setOnPopStateChangeListener(new ContactsCompletionInputView.OnPopStateChangeListener() {
            @Override
            public void onPopStateChanged(boolean isShow) {
                if (isShow) {
                    // This scrolls the list so the input's top sits 86 dp below the window top,
                    // leaving room for the suggestion popup. For example, a top of 500 px with 86
                    // dp = 258 px at density 3 scrolls by 242 px; a negative offset scrolls the
                    // other way.
                    int coordinate[] = new int[2];
                    noticeReceiver.receiverView.inputView.getLocationInWindow(coordinate);
                    int top = coordinate[1];
                    int gap = DensityUtil.dp2px(appContext, 86.0F);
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
                    int gap = DensityUtil.dp2px(appContext, 86.0F);
                    int offset = top - gap;
                    noticeListView.scrollListBy(offset);
                }
            }
        });

        operationFragment = new OperationPanelFragment();
        if (operationFragment != null) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("UI_FLAG", mode);
            operationFragment.setArguments(mBundle);
        }
        operationFragment.setListener(this);

        // When an existing notice is being edited, the bottom bar is hidden.
        if (noticeInfo != null) {
            bottomBar.setVisibility(View.GONE);
        }
        // Binding happens after every override above, so the views hold the same static objects
        // that the token listeners update.
        noticeReceiver.receiverView.setSelPersonInfo(selectedPersons);
        noticeReceiver.ccReceiverView.setSelPersonInfo(copyRecipientSelection);
        setupReceiverListeners();
        setupSendCandidate();
        EventBus.getDefault().register(this);
    }

    /**
     * A stored "100" shows the reply-mode row and sets letterMode "1". Values other than "0" and
     * "100" leave letterMode at its field default "0". The edited notice's own letterMode, when
     * non-empty, overrides both, and the later checks can only hide the row.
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

        // Copy recipients shown from a source other than a draft also hide the reply-mode row.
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
     * The blocks run in order and later ones overwrite the header and preference. Priority rises
     * from entry mode, to the send_type extra, to the preset tag, to the edited notice's source
     * type. For example, entryMode notice with send_type 0 ends as a letter with "100".
     */
    private void applySendType() {
        if (entryMode == SEND_TYPE_NOTICE) {
            headerText.setText(R.string.pcenter_contents_sendNotice);
            PreferenceUtil.putString(appContext, "sendCandidate_xr", "0");
        } else if (sendMode == 1) {
            headerText.setText(R.string.pcenter_contents_sendNotice);
            contentEdit.setHint("");
            PreferenceUtil.putString(appContext, "sendCandidate_xr", "0");
        } else if (noticeType == ChatModes.TYPE_SEND) {
            PreferenceUtil.putString(appContext, "sendCandidate_xr", "0");
        } else {
            if (mode == ChatModes.UI_FLAG_NO_RECEIVER) {
                noticeReceiver.receiverView.setVisibility(View.GONE);
                noticeReceiver.ccReceiverView.setVisibility(View.GONE);
                noticeReceiver.ccDivider.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            } else {
                headerText.setText(R.string.pcenter_notify_letter);
                contentEdit.setHint("");
                PreferenceUtil.putString(appContext, "sendCandidate_xr", "100");
            }
        }
        // A send_type of -1 means the extra was absent. Then only the header and preference set
        // above apply, and entryMode keeps its intent value.
        if (sendType != -1) {
            if (sendType == 0) {
                headerText.setText(R.string.pcenter_notify_letter);
                contentEdit.setHint("");
                PreferenceUtil.putString(appContext, "sendCandidate_xr", "100");
                entryMode = SEND_TYPE_LETTER;
            } else {
                headerText.setText(R.string.pcenter_contents_sendNotice);
                PreferenceUtil.putString(appContext, "sendCandidate_xr", "0");
                entryMode = SEND_TYPE_NOTICE;
            }
        }
        if (presetTag != null) {
            headerText.setText(R.string.pcenter_contents_sendNotice);
            contentEdit.setHint("");
            PreferenceUtil.putString(appContext, "sendCandidate_xr", "0");
        }
        if (noticeInfo != null) {
            if (noticeInfo.getSourceType() == 0) {
                headerText.setText(R.string.pcenter_contents_sendNotice);
                contentEdit.setHint("");
                PreferenceUtil.putString(appContext, "sendCandidate_xr", "0");
            } else if (noticeInfo.getSourceType() == 1000) {
                headerText.setText(R.string.pcenter_notify_letter);
                contentEdit.setHint("");
                PreferenceUtil.putString(appContext, "sendCandidate_xr", "100");
            } else {
                if (noticeInfo.getTag() != null) {
                    headerText.setText(R.string.pcenter_contents_sendNotice);
                    contentEdit.setHint("");
                    PreferenceUtil.putString(appContext, "sendCandidate_xr", "0");
                }
            }
        }
    }

    /**
     * Lengths are compared after trimming, so text made only of whitespace counts as empty.
     */
    private class CharCountWatcher implements TextWatcher {

        private int maxLength;
        int lastLength = 0;

        public CharCountWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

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
            // Together these three cases cover every change except one where the trimmed text was
            // empty before and is still empty. Only that case skips the button update.
            if ((lastLength == 0 && newLenth > 0)
                    || (lastLength > 0 && newLenth == 0)
                    || (lastLength > 0 && newLenth > 0)) {
                updateSendButtonState();
            }
        }

        //统计字符个数: 1~126 的字符计 0.5, 其他字符计 1.
        private int weightedLength(CharSequence text) {
            double len = 0.0;
            int i = 0, c;
            for (i = 0; i < text.length(); i++) {
                c = text.charAt(i);
                len = len + (c > 0 && c < 127 ? 0.5 : 1.0);
            }
            return (int) Math.round(len);
        }
    }

}
