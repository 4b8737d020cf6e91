package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.event.RecordStateEvent;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.CloudDiskIconUtil;
import com.elnoren.mobile.clouddisk.UploadProgressDialog;
import com.elnoren.mobile.clouddisk.UploadTask2;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.popup.AttachMenuPopup;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupHelper;
import com.elnoren.mobile.group.branch.BranchManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadTask;
import com.elnoren.mobile.notify.db.NotifyHistoryDao;
import com.elnoren.mobile.notify.widget.CreateNoticeListView;
import com.elnoren.mobile.notify.widget.NoticeErrorPopup;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.util.MediaSaver;
import com.elnoren.mobile.util.VideoLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.core.RecordManager;
import com.elnoren.record.ui.RecordHost;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.ImageItem;
import com.fanzhou.loader.Result;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for composing a notice with text, attachments, receivers and an optional voice recording.
 * Some selection state is kept in static fields, so it outlives this instance and is reset in
 * finish().
 */
public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, InputBarListener, RecordHost.RecordListener {

    /**
     * Request codes must fit in the low 16 bits, because the support FragmentActivity rejects
     * larger codes from startActivityForResult. All codes used here are below 65536.
     */
    public static final int REQUEST_CODE_BASE = 65348;

    private static final int REQUEST_CODE_UPLOAD_FILE = 61252;


    private static final int MAX_ATTACHMENT_COUNT = 6;
    private static final int MAX_PIXEL_SIZE = 1080;

    public static final int PANEL_STATE_SHOWN = 101;

    private boolean hasContent = false; // 是否有内容
    public static final int REQUEST_CODE_IMAGE = 65318;
    /**
     * Static and shared by every instance. It is reset to 0 only in finish().
     */
    public static int imageCount = 0;
    private Bundle savedState;
    private NoticeInfo noticeInfo;

    protected View loadingView;
    protected Context appContext;
    protected TextView headerText;
    protected ViewNoticeReceiver noticeReceiver;
    private TextView sendButton;
    private AttachmentViewLayout attachmentViewLayout;
    private LoaderManager loaderManager;
    private CreateNoticeListView noticeListView;
    /**
     * A single thread, so gallery saves queued by scanSavedFile run one at a time and off the main
     * thread. finish() shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler();

    private String courseId;
    private String clazzId;
    private boolean canChangeReceiver = true;

    private NoticeErrorPopup attachmentAdapter;
    private NoteAttachmentManager attachmentManager;
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private List<ContactPersonInfo> contactList = new ArrayList<>();
    private File cacheFile;

    private NotifyHistoryDao dataHelper;
    private int sendMode;
    private int maxReceiverCount = 100;
    /**
     * Static selections survive this activity. finish() clears both so the next notice starts
     * empty.
     */
    public static SelPersonInfo selectedPersons = new SelPersonInfo();
    public static SelPersonInfo copyRecipientSelection = new SelPersonInfo();

    //语音
    private RecordHost editorFragment;
    private static String voiceFragmentTag = "voice";
    private boolean isRecording = false;
    private boolean isLocked = false;


    private class CharCountWatcher implements TextWatcher{
        private int maxLength;
        int lastLength = 0;
        public CharCountWatcher(int max){
            maxLength = max;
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
            int currentLength = s.toString().trim().length();
            // This is true unless the trimmed text was empty and is still empty. Typing spaces
            // into a blank field ("" to "  ") skips the refresh, while any change to non-blank
            // text triggers it.
            if( (lastLength==0 && currentLength>0) || (lastLength>0&&currentLength==0) || (lastLength>0&&currentLength>0) ){
                updateSendButtonState();
            }
        }
        /**
         * Characters 1..126 count as half, everything else as one, and the total is rounded half
         * up. For example "ab" gives 0.5+0.5 = 1, "a中" gives 1.5 and rounds to 2, and "a" gives
         * 0.5 and rounds to 1.
         */
        private int weightedLength(CharSequence s) {
            double length = 0.;

            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);

                if (c > 0 && c < 127) {
                    length += 0.5;
                } else {
                    length++;
                }
            }

            return (int) Math.round(length);
        }
    }

    private void refreshListHeight(){

        int height = noticeListView.getHeight();
        noticeListView.setHeight(1, height);

    }

    private void attachToNote(Attachment attachment) {
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachToNoteAgain(Attachment attachment){
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }


    private void attachConversations(List<ConversationInfo> infoList) {
        if (null == infoList)
            return;
        attachmentManager.attachList(infoList, new NoteAttachmentManager.AttachmentConverter<ConversationInfo>() {
            @Override
            public List<Attachment> toAttachments(ConversationInfo data) {
                Attachment attachment = ForwardHelper.toAttachment(data);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<ConversationInfo> getItemClass() {
                return ConversationInfo.class;
            }
        });
    }


    /**
     * Uploads a local file to the cloud "/Upload-Files" folder and attaches it as a cloud-disk
     * item. It uses the same folder that openLocalFileManager passes as the destination.
     */
    private void uploadLocalFileToCloud(final ImportFileInfo importInfo){
        final UploadProgressDialog progressDialog = new UploadProgressDialog(this, headerText);
        final UploadTask2 uploadTask = new UploadTask2(importInfo, "/Upload-Files", this);
        progressDialog.setListener(new UploadProgressDialog.UploadProgressListener() {
            @Override
            public void onCancel() {
                // Cancel interrupts the running upload. The success listener is then not expected
                // to add anything.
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
            public void onSuccess(Result result) {
                // After the activity starts finishing, the response is ignored so the dialog and
                // attachments are not touched.
                if (isFinishing()) {
                    return;
                }
                String rawData = result.getRawData();
                try{
                    JSONObject json = new JSONObject(rawData);
                    // A missing or non-numeric "result" reads as 0, so it is handled as a failure
                    // and "errorMsg" is shown.
                    int resultCode = json.optInt("result");
                    progressDialog.showSuccess();
                    // The success state stays visible for one second before the dialog closes.
                    delayHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                    if(resultCode == 1){
                        Attachment attachment = new Attachment();
                        // The attachment is built from the local file info and the current
                        // account, not from the server response. Only result code 1 gets this far.
                        attachment.setAtt_clouddisk(CloudDiskIconUtil.toCloudDisk(importInfo,"/Upload-Files", AccountManager.getInstance().getAccount()));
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
                        ToastUtil.show(appContext, json.optString("errorMsg"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, int max) {
                progressDialog.updateProgress(progress, max);
            }
        });
        uploadTask.execute();
    }

    /**
     * This is assigned during construction, before any upload callback can run, even though it is
     * declared after its first use.
     */
    private Handler delayHandler2 = new Handler();

    private void attachGroups(List<Group> groups) {
        attachmentManager.replaceList(groups, new NoteAttachmentManager.AttachmentConverter<Group>() {
            @Override
            public List<Attachment> toAttachments(Group data) {
                Attachment attachment = ForwardHelper.toAttachment(data);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<Group> getItemClass() {
                return Group.class;
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void loadAttachmentFromUri(Uri uri){
        loadingView.setVisibility(View.GONE);
        VideoLauncher.loadFromUri(this, uri, new VideoLauncher.LaunchCallback() {
            @Override
            public void onLoaded(Attachment attachment) {
                // The callback can run after the activity state has changed, so every path hides
                // the loading view again.
                loadingView.setVisibility(View.GONE);
                attachSingleAttachment(attachment);
                // The list height is refreshed before the attachment state, so the send button
                // update sees the new layout.
                refreshListHeight();
                refreshAttachments();
            }

            @Override
            public void onFailed(String error) {
                loadingView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(error)){
                    ToastUtil.show(CreateNoticeActivity2.this, error);
                }
            }
        }, sendButton, true);
    }




    private void attachSingleAttachment(Attachment attachment) {
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachAttachments(List<Attachment> attachments) {
        attachmentManager.replaceList(attachments, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachItem(Attachment attachment) {
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachAttachmentList(List<Attachment> attachments) {
        attachmentManager.replaceList(attachments, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachCloudDiskFiles(ArrayList<CloudDiskFile1> files) {
        if (null == files)
            return;
        attachmentManager.replaceList(files, new NoteAttachmentManager.AttachmentConverter<CloudDiskFile1>() {
            @Override
            public List<Attachment> toAttachments(CloudDiskFile1 data) {
                // Each call converts the whole "files" list and ignores the single item passed in.
                return CloudDiskHelper.toAttachments(files);
            }

            @Override
            public Class<CloudDiskFile1> getItemClass() {
                return CloudDiskFile1.class;
            }
        });
    }

    private void attachOneAttachment(Attachment attachment){
        if (null == attachment)
            return;
        attachmentManager.attachOne(attachment, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void attachResources(List<Resource> resources) {
        attachmentManager.replaceList(resources, new NoteAttachmentManager.AttachmentConverter<Resource>() {
            @Override
            public List<Attachment> toAttachments(Resource data) {
                Attachment attachment = ForwardHelper.toAttachment(data, AccountManager.getInstance().getAccount());
                List<Attachment> list = new ArrayList<>();
                // A resource that cannot be converted adds no attachment instead of a null entry.
                if (attachment != null) {
                    list.add(attachment);
                }
                return list;
            }

            @Override
            public Class<Resource> getItemClass() {
                return Resource.class;
            }
        });
    }

    private void attachNotes(ArrayList<Note> notes) {
        attachmentManager.attachList(notes, new NoteAttachmentManager.AttachmentConverter<Note>() {
            @Override
            public List<Attachment> toAttachments(Note data) {
                return GroupHelper.toAttachments(CreateNoticeActivity2.this, data, true);
            }

            @Override
            public Class<Note> getItemClass() {
                return Note.class;
            }
        });
    }

    private void attachNoteBooks(ArrayList<NoteBook> books) {
        attachmentManager.attachList(books, new NoteAttachmentManager.AttachmentConverter<NoteBook>() {
            @Override
            public List<Attachment> toAttachments(NoteBook data) {
                Attachment attachment = ForwardHelper.toAttachment(data);
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }

            @Override
            public Class<NoteBook> getItemClass() {
                return NoteBook.class;
            }
        });
    }

    private void refreshAttachments() {
        // The listener covers later changes. The direct call below applies the current attachment
        // state right away.
        attachmentManager.setOnChangedListener(new NoteAttachmentManager.NoteAttachmentListener() {
            @Override
            public void onChanged() {
                updateSendButtonState();
            }
        });
        updateSendButtonState();
    }

    private void attachAndCollapse(List<Attachment> attachments) {
        if (null == attachments)
            return;
        attachmentManager.replaceList(attachments, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        // The attachments are set first and editing is disabled afterwards, so the list is fixed
        // to exactly these items.
        attachmentManager.setAttachmentEnabled(false);
    }

    private List<ImageItem> selectedImages;
    private List<ImageItem> originalImages;

    private void scanSavedFile(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor thread. If no file was captured, nothing is saved or
                // broadcast.
                if(cacheFile != null && cacheFile.exists()){
                    try {
                        new MediaSaver().saveToGallery(CreateNoticeActivity2.this, cacheFile.getName(),
                                cacheFile.getAbsolutePath());
                        // The scan broadcast makes the saved file show up in gallery apps. Any
                        // failure is only logged.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(cacheFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void cancelTask(AsyncTask task){
        if(task != null && !task.isCancelled()){
            // For a NoticeUploadTask, the upload is stopped and its callback is dropped before
            // cancelling, so no result reaches this activity after the cancel.
            if(task instanceof NoticeUploadTask){
                NoticeUploadTask uploadTask = (NoticeUploadTask)task;
                uploadTask.stop();
                uploadTask.setCallback((AsyncTaskCallback)null);
            }
            // Passing true interrupts the worker thread if it is already running.
            task.cancel(true);
        }
    }

    @Override
    public void finish() {
        // Static state is reset here, before super.finish(), because it would otherwise carry over
        // into the next instance.
        imageCount = 0;
        selectedImages.clear();
        originalImages.clear();
        selectedPersons.clear();
        copyRecipientSelection.clear();
        RecordManager.release();
        // shutdownNow interrupts a gallery save that is in progress and discards any that are
        // queued.
        executor.shutdownNow();
        BranchManager.getInstance().release();
        super.finish();
    }

    private void removeContactPerson(ContactPersonInfo contactPerson) {
        // Receivers are only edited in send mode 1. In other modes the call does nothing.
        if (1 !=sendMode)
            return;
        for (int k = 0; k< contactList.size(); k++) {
            ContactPersonInfo contact = contactList.get(k);
            if (contact.equals(contactPerson.getPuid())) {
                contactList.remove(contact);
                // Only the first match is removed. Stopping here also avoids stepping over the
                // next element after the list shifts.
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unRegister EventBus
        EventBus.getDefault().unregister(this);
    }


    private void attachAttachmentsList(ArrayList<Attachment> attachmentList) {
        if (null == attachmentList)
            return;
        attachmentManager.replaceList(attachmentList, new NoteAttachmentManager.AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> toAttachments(Attachment data) {
                List<Attachment> list = new ArrayList<>();
                list.add(data);
                return list;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private ArrayList<Attachment> loadAttachments() {
        return attachmentManager.getAttachments(Attachment.class, 15);
    }

    private void unregisterFirstReceiver() {
        noticeReceiver.firstReceiver.unregister();
    }

    private void unregisterSecondReceiver() {
        noticeReceiver.secondReceiver.unregister();
    }

    private void showAttachmentPicker(){
        AttachMenuPopup menuPopup = new AttachMenuPopup();
        menuPopup.show(this, buildPickerOptions());
        menuPopup.setAnchor(headerText);
        menuPopup.setListener(new AttachMenuPopup.AttachMenuListener() {
            @Override
            public void onItemSelected(String value) {
                // The choice is matched by its displayed text. The labels must come from the same
                // string resources used in buildPickerOptions, or the selection falls through and
                // does nothing.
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

    /**
     * The order here is the order shown in the popup.
     */
    private List<String> buildPickerOptions(){
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.pc_file));
        options.add(getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    private void openLocalFileManager(){
        Intent intent = new Intent(this, FileManagerActivity.class);
        // This must match the folder used by uploadLocalFileToCloud, so uploads land where the
        // attachment points.
        intent.putExtra("destination", "/Upload-Files");//默认上传路径
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_CODE_UPLOAD_FILE);
    }

    private void openCloudFileList(){
        new ArrayList<>();
        // 65347 is one less than REQUEST_CODE_BASE.
        CloudFileListActivity.launchCloudListWithMode(CreateNoticeActivity2.this, 0, 0, 65347);
    }

    private void openPcFilePage(){
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPcFileUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // The result comes back under request code 65365.
        startActivityForResult(intent, 65365);
    }

    private RelativeLayout footerPanel;
    private FrameLayout contentContainer;
    private ImageView addPicIcon;
    private TextView hintView;

    private void showNotePanel(){
        // The keyboard is hidden first. The 200 ms delay lets it close before the panel becomes
        // visible.
        ActivityUtils.hideKeyboard(this, getCurrentFocus());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentContainer.setVisibility(View.VISIBLE);
                footerPanel.setVisibility(View.VISIBLE);
                addPicIcon.setImageResource(R.drawable.note_panel_close);
            }
        }, 200);
        // While the panel is shown, this field holds PANEL_STATE_SHOWN (101). hideNotePanel
        // restores it to 100.
        maxReceiverCount = PANEL_STATE_SHOWN;
        hintView.setVisibility(View.GONE);
        // Only an unlocked recording follows the panel. A locked recording keeps going on its own.
        if(isRecording && !isLocked){
            EventBus.getDefault().post(new RecordStateEvent(true));
        }
    }

    private void hideNotePanel(){
        contentContainer.setVisibility(View.GONE);
        footerPanel.setVisibility(View.GONE);
        addPicIcon.setImageResource(R.drawable.note_panel_open);
        maxReceiverCount = 100;
        hintView.setVisibility(View.GONE);
        if(isRecording && !isLocked){
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
        // With the panel hidden, a locked recording shows the hint so the user knows recording
        // continues.
        if(isRecording && isLocked){
            hintView.setVisibility(View.VISIBLE);
        }
    }

    private void startVoiceRecord(){
        // Recording is refused during a voice call, because both need the microphone.
        if(VoiceCallManager.isInCall()){
            ToastUtil.show(this, "正在语音通话，请稍后再试");
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        // Any earlier RecordHost is removed first, so at most one fragment with this tag is in the
        // panel.
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        editorFragment = new RecordHost();
        editorFragment.setRecordListener(this);
        // commitAllowingStateLoss avoids an exception if this runs after the state has been saved.
        // The fragment may then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, editorFragment, voiceFragmentTag).commitAllowingStateLoss();
        // The flags start cleared. The RecordListener callbacks set them once recording actually
        // begins.
        isRecording = false;
        isLocked = false;
        showNotePanel();
    }

    public void confirmDiscardRecording(){
        ConfirmDialog dialog = new ConfirmDialog(this);
        // The message depends on whether the recording is locked.
        if(isLocked){
            dialog.setMessage("录音未上传，是否放弃上传？");
        }else {
            dialog.setMessage(R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel,null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                // Confirming stops the recording. Cancel leaves it running.
                onRecordStopped();
            }
        });
        dialog.show();
    }

    public void confirmDiscardVoice(final Runnable runnable){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("录音还未上传，决定放弃录音发布吗？");
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is cleared before the action runs, so the action sees no recording in
                // progress.
                isRecording = false;
                runnable.run();
            }
        });
        dialog.show();
    }

    @Override
    public void onRecordCancelled(){
        // This removes the recorder fragment, clears the recording flag and closes the panel. The
        // flag must be cleared before hideNotePanel so no RecordStateEvent is posted.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        isRecording = false;
        hideNotePanel();
    }

}
