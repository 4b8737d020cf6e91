/*
 * Builds the editor screen in onCreate, then lets subclasses fill it through abstract hooks called
 * in a fixed order: title, right button, title box, content box, then the initial attachments.
 * Pictures come from AlbumActivity and are kept in images alongside their thumbnails. Attachments
 * are kept in attachments alongside their removable rows, and the helpers keep each list and its
 * layout in step. The send button only calls the OnSubmitListener; reading the input, building a
 * SourceInfo and enabling or disabling the form are left to subclasses through the protected
 * helpers.
 */
package com.elnoren.mobile.forward;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The editor a forward is written in: title, text, pictures and the attachments it carries, an
 * attach menu, and a send button that hands the input to the OnSubmitListener.
 */
public abstract class BaseForwardEditorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Identifies the album's result in onActivityResult; results with other request codes are left
     * alone here.
     */
    private static final int REQUEST_ALBUM = 61470;

    private TextView titleView;
    private Button rightButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private LinearLayout imageLayout;
    private LinearLayout attachmentLayout;
    private View attachButton;
    private View loadingView;
    /**
     * Holds every picture chosen, in the order added; imageLayout holds one thumbnail per entry.
     */
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();
    private OnSubmitListener onSubmitListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_editor);
        titleView = findViewById(R.id.tvTitle);
        rightButton = findViewById(R.id.btnRight);
        titleEdit = findViewById(R.id.etTitle);
        contentEdit = findViewById(R.id.etContent);
        imageLayout = findViewById(R.id.llimgs);
        attachmentLayout = findViewById(R.id.llAttachments);
        attachButton = findViewById(R.id.btnAttach);
        loadingView = findViewById(R.id.pbLoading);
        // The views must be found before the hooks below run, since each hook receives one of
        // them.
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        initTitleView(titleView);
        initRightButton(rightButton);
        initTitleEdit(titleEdit);
        initContentEdit(contentEdit);
        List<Attachment> initAttachments = getInitAttachments();
        if (initAttachments != null) {
            for (Attachment attachment : initAttachments) {
                addAttachment(attachment);
            }
        }
        // Set after initRightButton, so any click listener a subclass put on the button there is
        // replaced, and the button always goes through onClick.
        rightButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap on send does nothing.
        if (v == rightButton && onSubmitListener != null) {
            onSubmitListener.onSubmit();
        } else if (v == attachButton) {
            showAttachMenu();
        }
    }

    protected abstract void initTitleView(TextView title);

    protected abstract void initRightButton(Button btnRight);

    protected abstract void initTitleEdit(EditText title);

    protected abstract void initContentEdit(EditText content);

    protected abstract List<Attachment> getInitAttachments();

    protected abstract LinkedHashMap<String, Integer> getAttachMenuItems();

    protected void onAttachSignIn() {
    }

    protected void onAttachExamination() {
    }

    protected void onAttachRedPacket() {
    }

    private void showAttachMenu() {
        // Labels come from the map's keys in their insertion order. The tapped label is then
        // matched against the string resources, so a label that matches none of them does nothing.
        final String[] labels = getAttachMenuItems().keySet().toArray(new String[0]);
        new AlertDialog.Builder(this).setItems(labels, (dialog, which) -> {
            String label = labels[which];
            if (label.equals(getString(R.string.attach_picture))) {
                Intent intent = new Intent(this, AlbumActivity.class);
                // Opens the album with nothing preselected and at most 9 pictures per pick.
                intent.putExtra("selectedBmp", new ArrayList<ImageItem>());
                intent.putExtra("imgMaxSize", 9);
                startActivityForResult(intent, REQUEST_ALBUM);
            } else if (label.equals(getString(R.string.attach_sign_in))) {
                onAttachSignIn();
            } else if (label.equals(getString(R.string.attach_examination))) {
                onAttachExamination();
            } else if (label.equals(getString(R.string.attach_red_packet))) {
                onAttachRedPacket();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            // Picks are appended, so choosing pictures twice adds both sets.
            addImages((List<ImageItem>) data.getSerializableExtra("selectedBmp"));
        }
    }

    protected void startAttachActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    protected void setEditEnabled(boolean enabled) {
        // Send, both text boxes and the attach button change together; the picture and attachment
        // rows are not touched.
        rightButton.setEnabled(enabled);
        titleEdit.setEnabled(enabled);
        contentEdit.setEnabled(enabled);
        attachButton.setEnabled(enabled);
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    protected void onLoadComplete() {
        hideLoading();
    }

    protected void removeAllphotoPickerFragment() {
        // Clears the thumbnails and the list together so they stay matched.
        imageLayout.removeAllViews();
        images.clear();
    }

    protected String getTitleText() {
        // Trimmed, so input of only spaces reads as an empty string.
        return titleEdit.getText().toString().trim();
    }

    protected String getContentText() {
        return contentEdit.getText().toString().trim();
    }

    protected List<ImageItem> getImages() {
        // Returns the live list rather than a copy, so changes by a caller change what the editor
        // holds.
        return images;
    }

    protected void addImages(List<ImageItem> items) {
        for (ImageItem item : items) {
            images.add(item);
            ImageView imageView = new ImageView(this);
            String path = item.getImagePath() != null ? "file://" + item.getImagePath() : item.getImgUrl();
            ActivityUtils.loadImage(this, path, imageView);
            // Each thumbnail is a 70 dp square, converted to pixels for this screen.
            int size = DisplayUtils.dp2px(this, 70);
            imageLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
        }
    }

    protected List<Attachment> getAttachments() {
        return attachments;
    }

    private void addAttachment(final Attachment attachment) {
        attachments.add(attachment);
        final OperableAttachmentItem item = new OperableAttachmentItem(this);
        item.setData(attachment);
        // Deleting a row removes the attachment from the list and its row from the layout, so what
        // is sent matches what is shown.
        item.setOnOperationListener(a -> {
            attachments.remove(a);
            attachmentLayout.removeView(item);
        });
        item.setDeletable(true);
        attachmentLayout.addView(item);
    }

    /**
     * The forwarded source with the attachments now in the editor, as target type (1 group, 2
     * notebook); null without a source.
     */
    protected SourceInfo buildSourceInfo(ForwardParams params, int type) {
        if (params == null || params.getSourceData() == null) {
            return null;
        }
        SourceInfo info = new SourceInfo();
        info.setSource_type(params.getSourceType());
        info.setType(type);
        // The attachments go in as one JSON string of the whole list.
        info.setAttachment(JsonHelper.getGson().toJson(attachments));
        return info;
    }

    /** The signed-in user, as the web pages opened from the attach menu take it. */
    protected String getPostData() {
        return "puid=" + AccountManager.getInstance().getAccount().getPuid();
    }

    public interface OnSubmitListener {
        void onSubmit();
    }
}
