/*
 * Maps the editor base class's hooks onto another set of abstract methods, so a subclass written
 * for those names plugs into the forward editor unchanged. Each override forwards to its
 * counterpart, and the protected helpers expose the base's state under matching names.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.fanzhou.common.ImageItem;

import java.util.List;

/**
 * The forward editor under the hook names the notebook editor uses.
 */
public abstract class BaseForwardActivity extends BaseForwardEditorActivity {

    protected abstract void initTitle(TextView textView);

    protected abstract void initConfirmButton(Button button);

    protected abstract void initEditText(EditText et);

    protected abstract void initEditTextListener(EditText et);

    protected abstract void initExtraViews();

    protected abstract void initExtraListeners();

    /**
     * Redeclared abstract: a subclass's getAttachments now supplies the attachments the editor
     * starts with, through getInitAttachments. getCurrentAttachments reaches the editor's live
     * list through super.
     */
    @Override
    protected abstract List<Attachment> getAttachments();

    protected abstract void openAttachmentChooser();

    @Override
    protected void initTitleView(TextView title) {
        initTitle(title);
    }

    @Override
    protected void initRightButton(Button btnRight) {
        // Runs during the base's onCreate, after the title and before the edit boxes are set up,
        // so the extra views and listeners are added at that point.
        initConfirmButton(btnRight);
        initExtraViews();
        initExtraListeners();
    }

    @Override
    protected void initTitleEdit(EditText title) {
    }

    @Override
    protected void initContentEdit(EditText content) {
        initEditText(content);
        initEditTextListener(content);
    }

    @Override
    protected List<Attachment> getInitAttachments() {
        return getAttachments();
    }

    @Override
    protected void onAttachRedPacket() {
        openAttachmentChooser();
    }

    protected void startForResult(Intent intent, int requestCode) {
        startAttachActivity(intent, requestCode);
    }

    protected List<Attachment> getCurrentAttachments() {
        return super.getAttachments();
    }

    protected void setSendEnabled(boolean enabled) {
        setEditEnabled(enabled);
    }

    protected String getInputTitle() {
        return getTitleText();
    }

    protected String getInputContent() {
        return getContentText();
    }

    protected List<ImageItem> getSelectedImages() {
        return getImages();
    }

    public void setForwardCallback(ForwardCallback callback) {
        // The method reference needs a non-null callback at this call and throws
        // NullPointerException otherwise; after that, the send button calls publishNote.
        setOnSubmitListener(callback::publishNote);
    }

    public interface ForwardCallback {
        void publishNote();
    }
}
