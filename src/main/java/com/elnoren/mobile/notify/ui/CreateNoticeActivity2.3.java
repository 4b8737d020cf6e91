package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.EditorBar;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.ui.LiveCallback;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.live.LiveManager;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.selector.NoteSelectorLauncher;
import com.elnoren.mobile.note.ui.MicroCourseListActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.NoticeUploadTask;
import com.elnoren.mobile.notify.TopicUploadTask;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.util.VideoLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.record.recorder.RecordHost;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.DataCacheTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.Http;
import com.fanzhou.util.ToastUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener,
        InputBarListener, RecordHost.RecordListener {


    private static final int MAX_PIXEL_SIZE = 1080;
    private static final int REQUEST_CODE_65366 = 65366;
    private static final int REQUEST_CODE_61222 = 61222;
    private static final int REQUEST_CODE_65381 = 65381;
    private static final int REQUEST_SELECT_NOTE = 65376;
    public static final int REQUEST_CODE_100 = 100;
    public static final int REQUEST_CODE_101 = 101;
    public static final int CODE_101 = 101;
    /**
     * 0xff00 + 0x28 = 65280 + 40 = 65320. The grade page and live viewer share this request code.
     */
    public static final int REQUEST_WEB_PREVIEW = 0xff00 + 0x28;


    private View contentView2;


    private TopicGridView topicGridView;

    private TextView backButton;
    private TextView sendButton;
    protected TextView headerText;
    protected TextView hintText;
    protected EditText titleEdit;
    protected EditText contentEdit;
    protected View loadingView;
    private AttachmentViewLayout attachmentLayout;

    /**
     * Default image limit passed to the album picker.
     */
    private int maxImageCount = 9;
    protected int mode = 0;


    private List<ImageItem> originalImages;
    private List<ImageItem> selectedImages;

    protected EditorBar noticeEditorBar;
    private int noticeType;


    private List<ContactPersonInfo> contactList = new ArrayList<ContactPersonInfo>();

    private String clazzId;
    private String courseId;
    private List<Clazz> clazzList = new ArrayList<>();


    /**
     * Holds the attachments added to the notice.
     */
    private NoteAttachmentManager attachmentManager;



    protected Context appContext;

    private boolean hasContent = false;
    private boolean contentDirty = false;

    /**
     * Single thread, so notice and topic uploads are serialized.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Static, so the recipient selections are shared by all instances and outlive this activity
     * until reset elsewhere.
     */
    public static SelPersonInfo selectedPersons = new SelPersonInfo();
    public static SelPersonInfo copyRecipientSelection = new SelPersonInfo();



    private String presetTag;

    public String defaultType = "通知";

    private NoticeInfo noticeInfo;
    private NoticeRemindInfo remindInfo;
    private boolean fromDraft;
    private String letterMode = "0";

    private ImageView remindIcon;
    private Bundle savedState;


    private boolean isRecording = false;
    private boolean isLocked = false;

    protected Handler delayHandler = new Handler();


    private void refreshRemindIcon() {
        String class_list360_type = PreferenceUtil.getString(appContext, "ds", null);
        // Network and login are checked before the request; either failure leaves the icon
        // unchanged.
        if (!Http.isNetworkAvailable(appContext)) {
            ToastUtil.showNoNetwork(appContext);
            return;
        }
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        String courseType = null;
        // A non-empty "ds" preference switches the auth query to course type "14"; otherwise the
        // type is null.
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
                    // The remind icon is hidden only when the server reports email, SMS and voice
                    // reminders all off.
                    if (data.getShowEmailRemindSet() == 0 && data.getShowSmsRemindSet() == 0 && data.getShowVoiceRemindSet() == 0) {
                        remindIcon.setVisibility(View.GONE);
                    } else {
                        remindIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showText(appContext, result.getErrorMsg());
                }
            }
        }).execute(new String[0]);
    }


    private void removeUnnamedContacts(List<ContactPersonInfo> palist) {
        if (palist == null) {
            return;
        }

        // Iterates backwards so removing by index does not shift and skip the next unchecked
        // contact. A null list is a no-op.
        for (int i = palist.size() - 1; i >= 0; i--) {
            ContactPersonInfo contactInfo = palist.get(i);
            if (TextUtils.isEmpty(contactInfo.getName())) {
                palist.remove(i);
            }
        }
    }


    protected void pickFromMyResources() {

        Intent intent = ResourceSelectorFragment.createSelectIntent(this);
        if (intent != null) {
            startActivityForResult(intent, 65319);
        }
        // The listener is registered even when no selector intent was returned.
        ResourceManager.getInstance().setListener(resourceCallback);
    }

    protected String buildGeneralParam() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("general", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        // Returns data={"general":0}, or an empty string if building the JSON fails.
        return "data=" + jsonData.toString();
    }


    private void openNoteSelector() {
        NoteSelectorLauncher.start(this, REQUEST_SELECT_NOTE, 65317, attachmentManager.getAttachments(Note.class, 2), attachmentManager.getAttachments(NoteBook.class, 10));
    }


    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        // Passes the current selection so the album opens with those images already chosen, up to
        // maxImageCount.
        intent.putExtra("selectedBmp", (Serializable) selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        intent.putExtra("imgMaxSize", maxImageCount);
        startActivityForResult(intent, 65314);
    }

    @Override
    public void onAttachmentTypeSelected(int stringResId) {
        // The video upload flag defaults to false. Video is handled first so it shows the
        // uploading tip; every other attachment type is blocked with a toast while the flag is
        // set.
        boolean taskState = (Boolean) PreferenceUtil.getValue(this, "UPLOADTASKSTATE", Boolean.valueOf(false));
        if (stringResId == R.string.attach_video) {
            if (taskState) {
                VideoLauncher.showUploadingTip(this, sendButton);
            } else {
                VideoLauncher.pickVideo(this);
            }
            return;
        }
        if (taskState) {
            ToastUtil.showText(this, "视频上传中,请稍后...");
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
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl("http://learn.example/newGrade/createGrade?&appType=2");
        webViewerParams.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, REQUEST_WEB_PREVIEW);
    }

    private void openMicrocoursePicker() {
        Intent intent = new Intent(this, MicroCourseListActivity.class);
        intent.putExtra("choiceModel", true);
        // Starts the picker with no fixed or selected items.
        intent.putExtra("mSelectedFixedItemList", new ArrayList());
        intent.putExtra("selectedItems", new ArrayList());
        startForResult(intent, 65361);
    }

    private void openLocationMap() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, 65360);
    }


    protected void openChatGroupPicker() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_SELECT_CHAT_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65348);
    }

    private ResourceManager.ResourceAddListener resourceCallback = new ResourceManager.ResourceAddListener() {

        @Override
        public void onResourceAdded(List<Resource> resources) {
            // A null or empty resource list changes nothing.
            if (resources != null && !resources.isEmpty()) {
                attachResources(resources);
                refreshAttachments();
            }
        }
    };

    protected void openGroupPicker() {
        GroupSelector.getInstance().setListener(groupCallback);
        GroupSelector.open(this);
    }


    protected void openVoiceSelector() {
        startVoiceRecord();
    }


    private GroupSelector.GroupListListener groupCallback = new GroupSelector.GroupListListener() {

        @Override
        public void onGroupsLoaded(List<Group> groups) {
            attachGroups(groups);
            // List height is refreshed before the attachments are re-rendered.
            refreshListHeight();
            refreshAttachments();
        }
    };


    protected void openRemindSetting() {
        Intent intent = new Intent(this, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, 62247);
    }

    private void openLiveAfterLogin() {
        LoginHelper.checkLogin(this, new LoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                // Live starts only after login succeeds.
                startLive();
            }
        });
    }

    protected void startLive() {
        // Live is refused while another live session or a voice call is running.
        if (LiveManager.isLiveRunning()) {
            LiveManager.showLiveRunning(appContext);
            return;
        }
        if (VoiceCallManager.isCalling()){
            ToastUtil.showText(this,"正在语音通话，请稍后再试");
            return;
        }
        WebViewerParams mWebViewerParams = new WebViewerParams();
        mWebViewerParams.setUrl(ApiUrls.getLiveUrl(this, 2));
        mWebViewerParams.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", mWebViewerParams);
        startActivityForResult(intent, REQUEST_WEB_PREVIEW);
    }

    protected void openRedPacket() {
        Intent intent = new Intent(this, LiveCallback.class);
        RedPaperParam paramsBase = new RedPaperParam();
        paramsBase.setStype("5");
        intent.putExtra("attachs", paramsBase);
        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_RED_PACKET);
        startForResult(intent, 65346);
    }

    private void updateSendButtonState() {
        // Without receivers, a trimmed title, trimmed content or at least one selected image is
        // enough. Other attachments are not considered in this mode.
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
            if (noticeInfo != null && !fromDraft) {

                // Empty or null stored title and content become "" so the equals checks against
                // the trimmed edit text can match an empty field.
                if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                    noticeInfo.setTitle("");
                }

                if (TextUtils.isEmpty(noticeInfo.getContent())) {
                    noticeInfo.setContent("");
                }

                // For notices to selected persons, sending needs some content and at least one
                // selected recipient. This applies even when editing.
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
                    // When editing an existing notice, the button is disabled only if nothing
                    // differs from the stored notice. Title, content, images, pending attachments
                    // and letter mode must all match, and there must be no email or SMS remind
                    // time still in the future. Any single change enables sending.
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
                // For a new notice or one opened from a draft, sending needs some content (title,
                // content, an attachment view or an image) and at least one selected person.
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

    class FanyaNoticeMissionItemModle implements Serializable {
        private String cid;
        private String stuid;

        public FanyaNoticeMissionItemModle(String id, String stuid) {
            cid = id;
            this.stuid = stuid;
        }
    }

    private class CharCountWatcher implements TextWatcher {

        private int maxLength;
        int lastCount = 0;

        public CharCountWatcher(int maxLength) {
            this.maxLength = maxLength;

        }

        @Override
        public void afterTextChanged(Editable text) {
            String string = text.toString();

            int currCount = string.trim().length();
            // The button state is refreshed unless the trimmed text was empty both before and
            // after the edit. Typing spaces into an empty field therefore leaves the button as it
            // was.
            if ((lastCount == 0 && currCount > 0) || (lastCount > 0 && currCount == 0) || (lastCount > 0 && currCount > 0)) {
                updateSendButtonState();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the trimmed length before the edit so afterTextChanged can tell an
            // empty-to-nonempty change from a whitespace-only one.
            lastCount = s.toString().trim().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        /**
         * Length where ASCII characters count as half a character.
         */
        private int weightedLength(CharSequence s) {
            double charCount = 0.0D;
            int size = s.length();
            for (int i = 0; i < size; ++i) {
                char curChar = s.charAt(i);
                charCount += ((curChar > 0 && curChar < 127) ? 0.5D : 1.0);
            }
            // Rounds the half-weighted sum to the nearest whole. For example, "abc" gives 1.5,
            // reported as 2, and "ab中" gives 0.5 + 0.5 + 1 = 2. Only chars 1 to 126 count as half;
            // char 0 and everything from 127 up count as a whole character.
            int weightedLength = (int) Math.round(charCount);
            return weightedLength;
        }
    }

    private void submitNotice() {
        // While recording, the user is asked to discard the voice first. On confirmation the whole
        // submit is retried, so the checks below run again.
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
            ToastUtil.showNoNetwork(this);
            return;
        }
        NoticeUploadParam param = buildUploadParam();
        // A null param aborts the send with no message from this method.
        if (param == null) {
            return;
        }

        // Send history is saved only when the notice is not bound to a tag or course. That means a
        // new notice with neither presetTag nor courseId, or an existing one with no tag and
        // source type other than 14. It must also not be a course or class notice type, nor an
        // existing notice whose type_notice is "2".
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

        if (noticeType == ChatModes.TYPE_TOPIC) {
            TopicUploadTask q_task = new TopicUploadTask();
            q_task.setCallback(new NoticeUploadCallback(param));
            // Tasks share a single-thread executor, so uploads run one at a time in submit order.
            // After shutdown, a submit is dropped silently.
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
        // The result is never null; with no matching attachments the list is empty.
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

    private void uploadNoticeData(final String param) {

        // An empty param sends nothing.
        if (TextUtils.isEmpty(param)) {
            return;
        }
        // Runs on its own thread rather than the upload executor, so it can overlap a running
        // upload. The HTTP result is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = buildClassesJson(param);
                // A failed JSON build still posts, with an empty data field.
                data = data == null ? "" : data;
                List<NameValuePair> commonParams = new ArrayList<>();
                commonParams.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentUser().getPuid()));
                commonParams.add(new BasicNameValuePair("data", data));
                Http.post(ApiUrls.getNoticeSyncUrl(), commonParams);
            }
        }).start();
    }


    private String buildClassesJson(String param) {
        // Groups contacts by class id, joining their puids with commas. For example, contacts u1
        // and u2 in class c1 become one item with cid "c1" and stuid "u1,u2". Contacts with an
        // empty class id are skipped. HashMap order means class order in the output is not fixed.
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

        // Whole classes are added after the per-person items with an empty stuid, so a class may
        // appear twice.
        for (Clazz clazz : clazzList) {
            tempList.add(new FanyaNoticeMissionItemModle(clazz.id, ""));
        }

        String classes = null;
        try {
            JSONObject root = new JSONObject();
            classes = JsonHelper.getInstance().toJson(tempList);
            root.put("classes", new JSONArray(classes));
            // param must be a JSON object string. Otherwise the JSONException makes this return
            // null.
            root.put("message", new JSONObject(param));
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


}
