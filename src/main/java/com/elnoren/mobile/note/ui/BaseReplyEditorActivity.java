/*
 * onCreate wires the submit, picture and attachment buttons. A subclass reads its arguments with
 * parseArgs and shows the inputs with startEditor, which also restores any earlier text and
 * images. Submitting uploads the phone's pictures through NoteImageUtils, swaps in their server
 * addresses, then posts the form with DataTask. On success the draft is cleared, the subclass
 * attaches the red packet, and the screen closes with RESULT_OK. The images list and the
 * editorOpen flag are shared by the pick, show, send and back paths.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.dao.ReplyDraftDao;
import com.elnoren.mobile.note.bean.Reply;
import com.elnoren.mobile.util.NoteImageUtils;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.ImageItem;
import com.fanzhou.task.DataTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * A reply editor: the text box and its images, sent as the form "content" to the subclass's
 * submit URL. The args may name the comment answered ("replyTarget"), the reply edited
 * ("editReply"), a flag ("flagInfo") and a red packet to attach ("redPacket"). A new reply left
 * unsent is kept as the draft draftKey. Pictures come from the album (at most "imageMaxCount"),
 * show below the text and are uploaded before the reply, which sends their addresses ("images");
 * attachments come from the subclass's attachment page.
 */
public abstract class BaseReplyEditorActivity extends BaseActivity {

    protected int noteType;
    /**
     * The key under which an unsent new reply is saved or cleared; a blank key turns drafts off.
     */
    protected String draftKey;
    protected UUID uuid;
    protected int maxWidth;
    protected String flagInfo;
    protected Reply replyTarget;
    protected Reply editingReply;
    protected AttRedPacket redPacket;
    protected Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    private EditText etContent;
    private static final int REQUEST_PICTURES = 65314;
    private static final int REQUEST_ATTACHMENTS = 65512;

    /**
     * The selected pictures in display order, mixing phone files and pictures already on the
     * server. Each item's isFromServer decides which address is used.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * True from startEditor until a successful send. onBackPressed saves a draft only while it is
     * set.
     */
    private boolean editorOpen;
    /**
     * Zero until startEditor reads it, so an album opened before then gets a limit of 0.
     */
    private int imageMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_editor);
        maxWidth = getResources().getDisplayMetrics().widthPixels;
        etContent = (EditText) findViewById(R.id.etContent);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.btnPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseReplyEditorActivity.this, AlbumActivity.class);
                // The album receives the current selection and the limit. It returns the full new
                // list under the same key, which onActivityResult handles.
                intent.putExtra("selectedBmp", images);
                intent.putExtra("imgMaxSize", imageMaxCount);
                startActivityForResult(intent, REQUEST_PICTURES);
            }
        });
        findViewById(R.id.btnAttachment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWebAttachment();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICTURES) {
            // The returned list replaces the old one as a whole, so pictures removed in the album
            // are gone here too.
            images = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
            showImages();
        } else if (requestCode == REQUEST_ATTACHMENTS) {
            ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
            if (attachmentList != null && !attachmentList.isEmpty()) {
                onAttachmentsSelected(attachmentList);
            }
        }
    }

    /**
     * Each value is null when its key is absent. A non-null editingReply is what isEditMode
     * checks. This version always returns true.
     */
    protected boolean parseArgs(Bundle bundle) {
        replyTarget = bundle.getParcelable("replyTarget");
        editingReply = bundle.getParcelable("editReply");
        flagInfo = bundle.getString("flagInfo");
        redPacket = bundle.getParcelable("redPacket");
        return true;
    }

    protected boolean isEditMode() {
        return editingReply != null;
    }

    protected void startEditor(Bundle bundle) {
        editorOpen = true;
        etContent.setVisibility(View.VISIBLE);
        findViewById(R.id.btnSubmit).setVisibility(View.VISIBLE);
        findViewById(R.id.btnPicture).setVisibility(View.VISIBLE);
        findViewById(R.id.btnAttachment).setVisibility(View.VISIBLE);
        // Allows up to 9 pictures unless the caller sets imageMaxCount. Earlier images replace the
        // current list only when historyImages is present.
        imageMaxCount = bundle.getInt("imageMaxCount", 9);
        etContent.setHint(bundle.getString("hintText"));
        etContent.setText(bundle.getString("historyText"));
        ArrayList<ImageItem> history = bundle.getParcelableArrayList("historyImages");
        if (history != null) {
            images = history;
        }
        showImages();
    }

    /**
     * The pictures attached, one small view each below the text.
     */
    private void showImages() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.llImages);
        layout.removeAllViews();
        // Each thumbnail is a square a fifth of the screen width, e.g. 216 px on a 1080 px wide
        // screen.
        int size = getResources().getDisplayMetrics().widthPixels / 5;
        for (int i = 0; i < images.size(); i++) {
            ImageItem item = images.get(i);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setContentDescription(getString(R.string.topic_picture, i + 1));
            layout.addView(imageView, new LinearLayout.LayoutParams(size, size));
            Glide.with(this).load(item.isFromServer() ? item.getImgUrl() : item.getImagePath()).into(imageView);
        }
    }

    private void submit() {
        final String content = etContent.getText().toString().trim();
        // Nothing is sent when the trimmed text is empty and there are no pictures. Text of only
        // spaces with pictures still sends, with empty text.
        if (content.isEmpty() && images.isEmpty()) {
            return;
        }
        // Pictures from the phone are uploaded first; the reply sends their addresses.
        List<String> paths = new ArrayList<>();
        for (ImageItem item : images) {
            if (!item.isFromServer()) {
                paths.add(item.getImagePath());
            }
        }
        // When every picture is already on the server, the reply goes out at once.
        if (paths.isEmpty()) {
            sendReply(content);
            return;
        }
        NoteImageUtils.uploadImages(this, paths, new NoteImageUtils.UploadCallback() {
            @Override
            public void onSuccess(List<String> imageUrls) {
                int i = 0;
                for (ImageItem item : images) {
                    // Uploaded addresses are matched to local pictures by order: the first address
                    // goes to the first local item, and so on. Local items beyond the returned
                    // count stay local and are sent by their path.
                    if (!item.isFromServer() && i < imageUrls.size()) {
                        item.setImgUrl(imageUrls.get(i++));
                        item.setFromServer(true);
                    }
                }
                sendReply(content);
            }

            @Override
            public void onError(String error) {
                // The reply is not sent and no picture is changed, so submitting again retries the
                // whole upload.
                ToastUtil.showToast(BaseReplyEditorActivity.this, error);
            }
        });
    }

    private void sendReply(String content) {
        List<NameValuePair> form = new ArrayList<>();
        // The subclass's extra text is appended to the trimmed text, e.g. "Hi" with an extra of "
        // @x" sends "Hi @x".
        form.add(new BasicNameValuePair("content", content + getExtraText()));
        form.add(new BasicNameValuePair("images", imagesJson()));
        new DataTask<ReplyResult>(this, getSubmitUrl(), form, ReplyResult.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TData data = (TData) result;
                // Only result 1 counts as success. Anything else shows the server's message, or a
                // generic failure text when no data came back.
                if (data != null && data.getResult() == 1) {
                    // In edit mode no draft is cleared and no red packet is attached. A red packet
                    // is attached only when the server returned the new reply's data.
                    if (!isEditMode()) {
                        draftDao().deleteDraft(draftKey);
                        if (redPacket != null && data.getData() != null) {
                            attachRedPacket(redPacket, (ReplyResult) data.getData());
                        }
                    }
                    // Cleared so that onBackPressed no longer saves a draft for a reply already
                    // sent.
                    editorOpen = false;
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(BaseReplyEditorActivity.this, data == null ? getString(R.string.notice_reply_failed) : data.getErrorMsg());
                }
            }
        }).execute();
    }

    private String imagesJson() {
        JSONArray array = new JSONArray();
        for (ImageItem item : images) {
            array.put(item.isFromServer() ? item.getImgUrl() : item.getImagePath());
        }
        return array.toString();
    }

    private ReplyDraftDao draftDao() {
        return ReplyDraftDao.getInstance(this, AccountManager.getInstance().getAccount().getUid());
    }

    @Override
    public void onBackPressed() {
        // Drafts are kept only for a new reply with an open editor and a non-blank key. An emptied
        // editor deletes the old draft instead of saving a blank one.
        if (editorOpen && !isEditMode() && !StringUtils3.isBlank(draftKey)) {
            String content = etContent.getText().toString();
            if (content.trim().isEmpty() && images.isEmpty()) {
                draftDao().deleteDraft(draftKey);
            } else {
                Map<String, String> draft = new HashMap<>();
                draft.put("replyContent", content);
                draft.put("images", imagesJson());
                // The draft holds the untrimmed text under replyContent, and the pictures as a
                // JSON array of server addresses or local paths.
                draftDao().saveDraft(draftKey, draft);
            }
        }
        super.onBackPressed();
    }

    protected abstract String getSubmitUrl();

    protected abstract String getDefaultHint();

    protected abstract String getExtraText();

    protected abstract void attachRedPacket(AttRedPacket exist, ReplyResult replyResult);

    protected abstract void onAttachmentsSelected(List<Attachment> attachmentList);

    protected abstract void chooseWebAttachment();
}
