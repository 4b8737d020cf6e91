package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elnoren.core.util.PopupTracker;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.library.input.KeyboardUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.record.recorder.VoiceRecorder;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.PreviewConfig;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils2;
import com.fanzhou.util.ToastUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送通知
 */
public class CreateNoticeActivity2 extends BaseActivity implements OnClickListener, InputBarListener,
        VoiceRecorder.RecordListener {

    private static final int REQUEST_CODE_FF21 = 65313;
    private static final int REQUEST_CODE_FF22 = 65314;
    private static final int REQUEST_ALBUM = 65315;
    private static final int REQUEST_CODE_FF43 = 65347;
    private static final int REQUEST_CODE_FF55 = 65365;
    private static final int REQUEST_CODE_EF26 = 61222;
    private static final int REQUEST_CODE_EF44 = 61252;
    private static final int REQUEST_CODE_FF56 = 65366;

    /**
     * These static fields outlive this activity. The intent handlers replace them only when a
     * non-null selection is passed, so otherwise an earlier selection stays.
     */
    public static SelPersonInfo selectedPersons = new SelPersonInfo();
    public static SelPersonInfo copyRecipientSelection = new SelPersonInfo();
    /**
     * Kept equal to selectedImages.size() by the add, load and delete paths.
     */
    public static int imageCount = 0;

    private TopicGridView topicGridView;

    protected EditText titleEdit;
    protected EditText contentEdit;
    protected TextView headerText;
    protected View loadingView;
    protected TextView noticeTitleView;
    private TextView backButton;
    private TextView sendButton;
    private ImageView addPicIcon;
    private RelativeLayout footerPanel;
    private FrameLayout contentContainer;
    private LinearLayout bottomBar;
    private TextView hintText;
    private RelativeLayout replyModeLayout;
    private ImageView leftIcon;
    private ImageView remindIcon;
    private ContentView contentView;
    private ImageItem lastPicture;
    private ArrayList<ForwardPictureInfo> forwardPictures;
    private TextView hintView;
    private TextView loadingTextView;
    private View emptyView;
    private List<ImageItem> selectedImages;
    private List<ImageItem> originalImages;
    private View contentView2;
    private CreateNoticeActivity2.CharCountWatcher titleWatcher;
    private CreateNoticeActivity2.CharCountWatcher contentWatcher;
    private int noticeType;
    private AttachmentViewLayout attachmentLayout;
    private String clazzId;
    private NoticeInfo noticeInfo;
    protected NoticeInfo notice;
    private String draftKey;
    private View headerView;
    private CreateNoticeListView noticeListView;
    private List<NoticeInfo> noticeList;

    private int entryMode; // 入口模式

    protected NoticeAdapter adapter;

    private int isShowCs;

    private String contentType;

    private int dragX;
    private int dragY;

    private boolean hasContent = false;
    private boolean canChangeReceiver = true;

    /**
     * 从其他页面带入的附件列表
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    protected int sourceType;
    protected int mode = 0;
    /**
     * 发送通知收件人视图
     */
    protected ViewNoticeReceiver noticeReceiver;
    protected Context appContext;

    private List<Clazz> clazzList = new ArrayList<>();

    protected Handler delayHandler = new Handler();

    private void setupReceiverListeners() {
        // Both receiver rows share the same delete and change handling. Only the add action
        // differs: this row opens the receiver picker.
        noticeReceiver.receiverView.setItemListener(new WordWrapViewReceiver.ItemListener() {
            @Override
            public void onPersonDeleted(ContactPersonInfo person) {
                removeContactPerson(person);
            }

            @Override
            public void onClazzDeleted(Clazz group) {
                // Removing a class only drops it from clazzList. The send button is refreshed
                // through onItemsChanged.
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

        noticeReceiver.copyReceiverView.setItemListener(new WordWrapViewReceiver.ItemListener() {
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
                // The copy row's add action opens the teacher picker instead.
                openTeacherPicker();
            }
        });
    }

    private void initFromSendIntent() {
        // getParcelableArrayListExtra returns null when the extra is absent, which replaces the
        // empty list this field started with.
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        forwardPictures = getIntent().getParcelableArrayListExtra("pictureList");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        noticeType = getIntent().getIntExtra(ChatModes.ID, 0);
        // Only sourceType 0 stores "0" and sets entryMode to 1. Any other value stores "100" and
        // leaves entryMode unchanged.
        if (sourceType == 0) {
            headerText.setText(R.string.pcenter_contents_sendNotice);
            // 设置上次发送的选择为通知
            PreferenceUtil.saveString(appContext, "sendCandidate_xr", "0");
            entryMode = 1; //设置入口模式
        } else {
            headerText.setText(R.string.pcenter_notify_letter);
            // 设置上次发送的选择
            PreferenceUtil.saveString(appContext, "sendCandidate_xr", "100");
        }
    }

    /**
     *  转发组装数据信息
     */
    protected void initForwardIntent() {
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        draftKey = getIntent().getStringExtra("title");
        SelPersonInfo personInfo = getIntent().getParcelableExtra("selPersonInfo2");
        contentType = getIntent().getStringExtra("remark");
        // The "remark" extra is kept as contentType and also used as the body text. An empty
        // remark leaves the body and focus untouched.
        String content = contentType;
        if (!TextUtils.isEmpty(content)){
            contentEdit.setText(content);
            contentEdit.requestFocus();
        }
        titleEdit.setText(draftKey);
        if (null != personInfo) {
            // Forwarding fills only the copy selection, from "selPersonInfo2", and leaves
            // selectedPersons as it was.
            copyRecipientSelection = personInfo;
        }
        // Runs 300 ms after this method returns, moving focus to the receiver input and opening
        // the keyboard there.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noticeReceiver.receiverView.inputView.setFocusable(true);
                KeyboardUtils.showSoftInput(noticeReceiver.receiverView.inputView);
            }
        }, 300);
        // Set last, so "转发" overrides any header text set before this call.
        headerText.setText("转发");
    }

    /**
     * 从通知回复传过来的数据赋值
     */
    private void initReplyIntent() {
        attachments = getIntent().getParcelableArrayListExtra("attachmentList");
        canChangeReceiver = getIntent().getBooleanExtra("canChangeReceiver", true);
        SelPersonInfo personInfo = getIntent().getParcelableExtra("selPersonInfo");
        SelPersonInfo personInfo2 = getIntent().getParcelableExtra("selPersonInfo2");
        draftKey = getIntent().getStringExtra("title");
        sourceType = getIntent().getIntExtra("sourceType", 0);
        // A missing or empty title still yields "Re:" so the reply is marked.
        if (TextUtils.isEmpty(draftKey)) {
            titleEdit.setText("Re:");
        } else {
            titleEdit.setText("Re:" + draftKey);
        }

        headerText.setText("回复");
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
        // Focus goes to the body because the title and receivers are already filled.
        contentEdit.requestFocus();
    }

    /**
     *回复全部
     */
    private void initReplyAllIntent() {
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


    private void addImagePath(String filePath) {
        ImageItem imageItem = new ImageItem();
        imageItem.setImagePath(filePath);
        selectedImages.add(imageItem);
        imageCount = selectedImages.size();
        topicGridView.refresh();
    }


    private void loadNoticeContent() {
        String title = noticeInfo.getTitle();
        String content = noticeInfo.getContent();
        if (!StringUtils2.isEmpty(title)){
            titleEdit.setText(title);
            // Puts the cursor after the loaded text.
            titleEdit.setSelection(title.length());
        }
        if (!StringUtils2.isEmpty(content)){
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
                // An image counts as coming from the server when it has a URL, or when its
                // thumbnail path starts with "http".
                if(!TextUtils.isEmpty(imgItem.getImgUrl())||(!TextUtils.isEmpty(imgItem.getLitimg())&&imgItem.getLitimg().startsWith("http"))){
                    imageItem.setFromServer(true);
                }
                selectedImages.add(imageItem);
                originalImages.add(imageItem);
            }
            // imageCount comes from imgs, so it matches selectedImages only when that list was
            // empty before loading.
            imageCount = imgs.size();
            topicGridView.refresh();
        } else {
            // With no stored images, the image-choose tip is shown instead.
            contentView2.setVisibility(View.VISIBLE);
        }
    }

    private void saveLastPictureTime() {
        SharedPreferences sp = appContext.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        // commit writes synchronously. lastPicture must be non-null here.
        sp.edit().putLong("last_picture_time", lastPicture.getTokenTime()).commit();
    }

    protected View createContentView() {
        LayoutInflater inflater = getLayoutInflater();
        return inflater.inflate(R.layout.create_notify_view2, null);

    }

    /**
     * 初始化
     */
    private void initViews() {

        noticeListView = (CreateNoticeListView) findViewById(R.id.listView);
        // headerView must be inflated before this method runs, since the header widgets are looked
        // up from it.
        titleEdit = (EditText) headerView.findViewById(R.id.etTitle);
        contentEdit = (EditText) headerView.findViewById(R.id.etContent);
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

        noticeReceiver.receiverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFirstPanel();
            }
        });
        noticeReceiver.copyReceiverView.setOnClickListener(new OnClickListener() {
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

        replyModeLayout = (RelativeLayout) findViewById(R.id.rl_reply_mode);
        leftIcon = (ImageView) findViewById(R.id.iv_reply_mode);
        leftIcon.setOnClickListener(this);

        remindIcon = (ImageView) findViewById(R.id.iv_remind);
        remindIcon.setOnClickListener(this);

        hintView = (TextView) findViewById(R.id.tv_unread_count);
        hintView.setVisibility(View.GONE);

        if (mode == ChatModes.MODE_NOTE) {
            remindIcon.setBackgroundResource(R.drawable.note_pic_camera);
            // In note mode, this plain hint replaces the 14dp grey spanned hint set earlier.
            contentEdit.setHint(getResources().getString(R.string.topic_content_hint));
            sendButton.setText(getResources().getString(R.string.pcenter_notes_edit_finish));
            titleEdit.setHint(getResources().getString(R.string.note_attach_linker_title));
        } else {
            remindIcon.setBackgroundResource(R.drawable.icon_remind);
            remindIcon.setVisibility(View.GONE);
            refreshRemindIcon();
            // isShowCs 1 shows done instead of send and starts with focus in the body.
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
        topicGridView.setOnItemClickListener(new TopicGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View row, int position) {
                Intent intent = new Intent();
                // The position one past the last image is the trailing add cell. It hides the
                // keyboard instead of opening the gallery.
                if (position == selectedImages.size()) {
                    ActivityUtils.hideKeyboard(CreateNoticeActivity2.this, topicGridView);
                    hideNotePanel();
                } else {
                    intent.setClass(CreateNoticeActivity2.this, AlbumGalleryActivity.class);
                    // Every item gets edit, replace and show-option flags set to 1 before the list
                    // goes to the gallery. An item without a config receives a new one.
                    applyPreviewConfigs();
                    intent.putExtra("selectedBmp", (Serializable) selectedImages);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
            }

        });
        topicGridView.setOnItemLongClickListener(new TopicGridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View row, int position) {
                // Returning false for the add cell leaves the long press unconsumed, so no delete
                // menu appears for it.
                if (position == selectedImages.size()) {
                    return false;
                }
                showDeleteMenu(row, position);

                return true;
            }

        });
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        if (noticeInfo != null) {
            if (isShowCs == 1) {
                sendButton.setText(R.string.commen_done);
            } else {
                sendButton.setText(R.string.button_send);
            }
            // For type "1", the button always reads done and the receivers are locked, whatever
            // isShowCs chose above.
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
        // The constructor argument is stored as maxLength, but this watcher only compares trimmed
        // lengths before and after each edit. The real length limits are the two separate watchers
        // added below.
        titleWatcher = new CreateNoticeActivity2.CharCountWatcher(0);
        contentWatcher = new CreateNoticeActivity2.CharCountWatcher(1);
        titleEdit.addTextChangedListener(titleWatcher);
        contentEdit.addTextChangedListener(contentWatcher);
        loadingView = findViewById(R.id.loading_view);
        loadingTextView = (TextView) findViewById(R.id.tvLoading);

        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView after an adapter has been set.
        noticeListView.addHeaderView(headerView);
        noticeListView.setDivider(null);
        noticeListView.setBackgroundColor(Color.parseColor("#ffffff"));
        initAdapter(noticeList, appContext);
        noticeListView.setAdapter(adapter);

        noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header view sits at adapter position 0. Once it scrolls out and position 1
                // is first, the keyboard is hidden.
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
                // Cutting the text with setText runs this watcher, and every other watcher on
                // titleEdit, again. On that second pass the length is exactly 128, so it does not
                // loop. The selection is then set to 128, which puts the cursor at the end.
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
                // Same truncation rule as the title, with a limit of 10000 characters counted in
                // UTF-16 units.
                if(s != null && s.toString().length() > maxLength){//处理字符的个数
                    String str = s.toString().substring(0,maxLength);
                    contentEdit.setText(str);
                    contentEdit.setSelection(maxLength);
                    ToastUtil.showToast(CreateNoticeActivity2.this, "最多" + maxLength + "个字哦");
                }
            }
        });

        noticeListView.setDropListener((from, to) -> moveReceiver(from, to));

        addFooterSpacer();

    }


    private void moveReceiver(int from, int to) {
        // Reordering relies on dragX and dragY, so they must hold the current drag point when the
        // drop fires.
        noticeReceiver.moveItem(from, to, dragX, dragY);
    }

    private void addFooterSpacer() {
        View footerSpacer = new View(appContext);
        AbsListView.LayoutParams mLayoutParams =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        footerSpacer.setLayoutParams(mLayoutParams);
        noticeListView.addFooterView(footerSpacer);
    }

    protected void initAdapter(List<NoticeInfo> list, Context context) {
        adapter = new NoticeAdapter(list, context);
    }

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
                // The index was captured when the menu opened. imageCount is decremented alongside
                // the list so the two stay equal.
                selectedImages.remove(position);
                imageCount--;
                topicGridView.refresh();
                updateSendButtonState();
            }
        });
        // The bar is measured unconstrained before it is shown, so its width and height are known
        // for the offset sums below.
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = bar.getMeasuredWidth();
        int height = bar.getMeasuredHeight();
        // The x offset centres the toolbar over the cell only when the cell is wider. For example,
        // a row 200 wide and a bar 80 wide give an offset of (200 - 80) / 2 = 60; otherwise the
        // offset is 0. The y offset of -height - rowHeight lifts the bar from below the cell to
        // just above it.
        popupWindow.showAsDropDown(row, row.getWidth() > width ? (row.getWidth() - width) / 2 : 0, -height - row.getHeight());
        PopupTracker.getInstance().register(popupWindow);
    }

    /**
     * 输入内容变化时刷新发送按钮状态
     */
    private class CharCountWatcher implements TextWatcher {
        private int maxLength;
        int lastLenght = 0;

        public CharCountWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * 返回带符号、空格的字符数（字母算半个字符、汉字算 一个字符）
         */
        private int weightedLength(CharSequence totalString) {
            // Characters from 0x01 to 0x7E weigh half, and everything else, including 0x00 and
            // 0x7F, weighs one. For example, "ab中" gives 0.5 + 0.5 + 1 = 2. Math.round rounds
            // halves up, so "abc" gives 1.5, which becomes 2.
            double length = 0.0d;
            for (int i = 0; i < totalString.length(); i++) {
                char ch = totalString.charAt(i);
                length += (ch > 0x00 && ch < 0x7F) ? 0.5d : 1;
            }
            return (int) Math.round(length);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Lengths are measured after trim, so text made only of whitespace counts as empty for
            // the send button.
            lastLenght = s.toString().trim().length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            int currentLength = s.toString().trim().length();
            // The three cases together cover every change where either trimmed length is nonzero,
            // so only an empty-to-empty edit skips the refresh. Typing a space into an empty field
            // stays empty after trim and is skipped.
            if ((lastLenght == 0 && currentLength > 0)
                    || (lastLenght > 0 && currentLength == 0)
                    || (lastLenght > 0 && currentLength > 0)) {
                updateSendButtonState();
            }
        }

    }

}
