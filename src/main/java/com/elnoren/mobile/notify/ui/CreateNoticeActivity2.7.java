package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.json.JsonParser;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.mobile.notify.widget.NoticeErrorPopup;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.util.VideoLauncher;
import com.elnoren.record.view.RecordHost;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.ToastUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 通知添加界面
 */
public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, InputBarListener, RecordHost.RecordListener {
    private static final int REQUEST_SELECT_IMAGES = 61222;
    private static final int REQUEST_CLOUD_DISK_FILE = 61252; // 从云盘中选择附件
    /**
     * Static, so the count is shared by all instances and persists after finish. It is compared
     * with maxImageCount before picked images are added.
     */
    public static int imageCount;
    /**
     * These static selections are written by the contact picker results and read by onBackPressed
     * to detect recipient changes.
     */
    public static SelPersonInfo selectedPersons = new SelPersonInfo();
    public static SelPersonInfo copyRecipientSelection = new SelPersonInfo();
    protected Context appContext;
    protected ViewNoticeReceiver noticeReceiver;//收件人
    protected EditText titleEdit;
    protected EditText contentEdit;
    protected TextView headerText;
    private TextView hintText;
    private boolean hasContent = false;
    private boolean contentDirty = false;
    private TextView backButton;
    private TextView sendButton;
    private File cacheFile;
    private List<ImageItem> selectedImages; //选择的图片列表
    private List<ImageItem> originalImages; //原有的图片列表
    private int maxImageCount = 9;
    private TopicGridView topicGridView;
    private List<ContactPersonInfo> contactList = new ArrayList<ContactPersonInfo>();
    private List<Clazz> clazzList = new ArrayList<Clazz>();
    private NoticeInfo noticeInfo;
    private int sendMode;
    private boolean isRecording = false;    // 正在录音
    private String clazzId;
    private NoticeRemindInfo remindInfo;
    private boolean isLocked = false;
    protected Handler delayHandler = new Handler();
    private int noticeType;

    private NoteAttachmentManager attachmentManager;
    private NoticeErrorPopup attachmentAdapter;
    private AttachmentViewLayout attachmentLayout;

    private boolean fromDraft;
    private Handler handler = new Handler();

    /**
     * Compared with the notice's letter mode when deciding whether the editor changed.
     */
    private String letterMode = "0";

    private class CharCountWatcher implements TextWatcher {
        private int maxLength;
        int lastLength = 0;

        public CharCountWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            int currentCount = arg0.toString().trim().length();
            // Together the three cases refresh the send button on every edit except one where the
            // trimmed text is empty both before and after, such as typing spaces into an empty
            // field.
            if (lastLength == 0 && currentCount > 0 || lastLength > 0 && currentCount == 0 || lastLength > 0 && currentCount > 0) {
                updateSendButtonState();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Records the trimmed length before the edit so afterTextChanged can tell whether the
            // field was empty.
            lastLength = arg0.toString().trim().length();
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        // 混合计算字数: 中文算1个字，英文算0.5个字
        private int weightedLength(CharSequence str) {
            // ASCII characters 1 to 126 weigh 0.5, and all others, including 0 and 127, weigh 1.0.
            // For "ab中" that is 0.5 + 0.5 + 1.0 = 2.
            double length = 0.0;
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c > 0 && c < 127) {
                    length += 0.5;
                } else {
                    length += 1.0;
                }
            }
            // Math.round rounds halves up, so "abc" at 1.5 gives 2.
            return (int) Math.round(length);
        }
    }

    @Override
    public void onBackPressed() {
        // All exit handling runs only when both hasContent and contentDirty are false. With either
        // set, this method returns without doing anything.
        if (!hasContent && !contentDirty) {
            // A pending upload blocks leaving, and the tip is anchored to the send button.
            if ((Boolean) PreferenceUtil.getValue(this, "UPLOADTASKSTATE", false)) {
                VideoLauncher.showUploadingTip(CreateNoticeActivity2.this, sendButton);
                return;
            }
            // A recording that is not locked needs confirmation before finishing.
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
                // Null title and content become "" so the equals checks below compare against the
                // trimmed editor text, which is never null. An emptied editor then matches an
                // empty original.
                if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                    noticeInfo.setTitle("");
                }
                if (TextUtils.isEmpty(noticeInfo.getContent())) {
                    noticeInfo.setContent("");
                }

                if (noticeType == ChatModes.EDIT_SENT) {
                    SelPersonInfo origin = JsonParser.getInstance().fromJson(noticeInfo.getSelPersonInfo(), SelPersonInfo.class);
                    SelPersonInfo originRecipientSelection = JsonParser.getInstance().fromJson(noticeInfo.getSelPersonInfoCs(), SelPersonInfo.class);

                    // Uses untrimmed lengths, so a field holding only spaces counts as content
                    // here, while the comparisons below trim.
                    if (titleEdit.getText().toString().length() == 0
                            && contentEdit.getText().toString().length() == 0
                            && selectedImages.size() == 0
                            && attachmentManager.getAttachments().size() == 0) {

                        // A reminder counts as pending only while its email or message send time
                        // is still in the future. When both times are at or before now, it is
                        // treated as if no reminder were set.
                        if (remindInfo == null
                                || (remindInfo.getSend_email_time() - System.currentTimeMillis() <= 0
                                && remindInfo.getSend_msg_time() - System.currentTimeMillis() <= 0)) {

                            finish();
                            return;
                        }
                    }
                    // For an edited sent notice, the trimmed title and content must equal the
                    // stored ones, the images must match, no attachments may be pending, and the
                    // letter mode must be unset on the notice or equal to the current one. If no
                    // reminder is pending and neither recipients nor copy recipients changed, back
                    // press also leaves without a prompt.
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
                    // Reached only when the content is unchanged but the check above did not
                    // finish. If no reminder is pending and the recipients or copy recipients
                    // differ from the original, back press sends the edited notice through
                    // submitNotice2 without asking. Keep this block after the one above, since
                    // both share the same content test.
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
                    // Draft edits always go through the popup, whatever changed.
                    if (fromDraft) {
                        showClazzPopup();
                    } else {
                        // For these source types the editor is compared with the stored notice.
                        // For other types, only an entirely empty editor may leave without the
                        // popup.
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
                // Reply modes have no title, so only content, images and attachments decide
                // whether the editor is empty.
                if (noticeType == ChatModes.REPLY || noticeType == ChatModes.REPLY_ALL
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
        // Order-sensitive: both selections must have the same size and equal entries at each
        // index. Both origin and cur are dereferenced, so neither may be null.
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

    public static <Q> boolean isSameList(List<Q> list1, List<Q> list2) {
        // Null and empty lists are treated alike. Two of them count as the same, while one of them
        // against a non-empty list does not.
        if ((list1 == null || list1.isEmpty()) && (list2 == null || list2.isEmpty())) {
            return true;
        } else if ((list1 == null || list1.isEmpty()) || (list2 == null || list2.isEmpty())) {
            return false;
        }

        if (list1.size() != list2.size()) {
            return false;
        }

        // Only checks that every element of list1 occurs somewhere in list2, so order is ignored
        // and duplicates are not counted. With equal sizes, [a, a] against [a, b] returns true.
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
        // A path already set in this instance wins over the saved one. The key must match the one
        // written in onSaveInstanceState.
        if (cacheFile == null) {
            cacheFile = (File) savedInstanceState
                    .getSerializable("mTakePhoto");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across activity recreation.
        outState.putSerializable("mTakePhoto", cacheFile);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set only by the image branches, and it triggers the grid refresh at the end. Branches
        // that return early skip that refresh.
        boolean isFileChanged = false;
        if (requestCode == 65313) {
            if (resultCode == RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    int optMode = result.getOptMode();
                    switch (optMode) {
                        case 1:
                            List<Uri> uris = result.getImageUris();
                            if (uris == null || uris.isEmpty()) {
                                return;
                            }
                            for (Uri uri : uris) {
                                String photoPath = uri.getSchemeSpecificPart();
                                ImageItem item = new ImageItem();
                                item.setImagePath(photoPath);
                                selectedImages.add(item);
                            }
                            // Remembers the last captured image so onSaveInstanceState can persist
                            // it.
                            cacheFile = new File(uris.get(uris.size() - 1).getSchemeSpecificPart());
                            imageCount += 1;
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
                // The returned list replaces the current one, and imageCount is resynced to its
                // size.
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
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> selectedContactPerson = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<Clazz> selectedClazzList = data.getParcelableArrayListExtra("selectedClazzItems");
                    // A missing extra leaves the stored selection as it is, while a present one,
                    // even if empty, replaces it. selectedPersons is static, so the selection
                    // outlives this activity instance.
                    if (selectedClazzList != null) {
                        selectedPersons.list_clazz.clear();
                        selectedPersons.list_clazz.addAll(selectedClazzList);
                        // clazzList and contactList are shared with the copy-recipient result
                        // below, so they hold whichever selection came back last.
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
                    String shareLink = data.getStringExtra("value");
                    ArrayList<CloudDiskFile1> cloudFiles = CloudDiskHelper.parseCloudFiles(shareLink, AccountManager.getInstance().getUid());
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
            // The reminder screen reports success with result code 101, not RESULT_OK.
            if (resultCode == 101) {
                remindInfo = data.getParcelableExtra("noticeRemindInfo");
                if (remindInfo != null) {
                    // The hint lists the enabled channels in a fixed order without separators.
                    // With email and SMS set it reads "邮件短信", and with none it is empty.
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
            // The cap is checked against the count before this pick. An over-long pick is cut to
            // its first 9 items below.
            if (imageCount >= maxImageCount) {//说明数据源已经达到最大值，无需再次添加进来
                ToastUtil.showText(this,String.format(getString(R.string.choose_pic_max_count),maxImageCount));
                return;
            } else {
                ArrayList<ImageItem> curr = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImages");
                if (curr != null) {
                    selectedImages.clear();
                    selectedImages.addAll(curr);
                    // The literal 9 matches the default of maxImageCount, so change both together.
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
            // Runs even when no images came back.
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
                // A null or empty list from the cloud disk is reported as a failed pick.
                if (cloudList != null && !cloudList.isEmpty()) {
                    attachAttachments(CloudDiskHelper.toAttachments(cloudList));
                    refreshListHeight();
                    refreshAttachments();
                } else {
                    ToastUtil.showText(CreateNoticeActivity2.this, "选择文件失败!");
                }
            }
        } else if (requestCode == 65299) {
            // Runs for any result code and shows the keyboard on the recipient field after 200 ms.
            // The 65367 branch does the same for the copy field.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(appContext,
                            noticeReceiver.receiverView.editText);
                }
            }, 200);
        } else if (requestCode == 65367) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(appContext,
                            noticeReceiver.ccView.editText);
                }
            }, 200);
        } else if (requestCode == 65360) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                // An empty result returns before the final refresh block.
                if (attachmentList == null || attachmentList.isEmpty()) {
                    return;
                }

                // Heights and the attachment list are refreshed after each item, not once at the
                // end.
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
            if (resultCode == RESULT_OK) {
                // The chosen mode takes part in the unchanged-content checks in onBackPressed.
                letterMode = data.getStringExtra("replyMode");
                updateSendButtonState();
            }
        }

        if (isFileChanged) {
            topicGridView.refresh();
            updateSendButtonState();
        }
    }
}
