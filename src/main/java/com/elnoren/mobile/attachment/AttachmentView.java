/*
 * Base for cards that each show one attachment. setAttachment stores the attachment and edit mode,
 * then calls the subclass's bindAttachment to fill the views. setAttachmentActions gives removal a
 * target and also makes the actions the tap target when no click listener is set. Removal goes
 * through onRemoveClicked to the actions.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A card that shows one attachment. editMode 1 lets the user remove it; taps go to the
 * attachmentClickListener, or to the host's actions.
 */
public abstract class AttachmentView extends FrameLayout {

    protected Attachment attachment;
    protected int editMode;
    protected AttachmentActions actions;
    protected AttachmentClickListener attachmentClickListener;

    public AttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAttachmentActions(AttachmentActions actions) {
        this.actions = actions;
        // A click listener set before this call is kept; otherwise the actions handle taps too.
        if (attachmentClickListener == null) {
            attachmentClickListener = actions;
        }
    }

    public void setAttachment(Attachment attachment, int editMode) {
        this.attachment = attachment;
        this.editMode = editMode;
        // Binding runs after both fields are set, so bindAttachment sees the new edit mode;
        // calling setAttachment again rebinds the card.
        bindAttachment();
    }

    public abstract void bindAttachment();

    public Attachment getAttachment() {
        return attachment;
    }

    protected void onRemoveClicked() {
        if (actions != null) {
            actions.onAttachmentRemove(attachment);
        }
    }

    /**
     * Keeps the content clear of the remove button while that is shown.
     */
    protected void setRemoveVisibility(ImageView removeView, ViewGroup container) {
        // 20dp of right padding while the remove button shows; at density 3.0 that is 60 px. A
        // hidden button sets the right padding to 0, replacing any earlier value.
        int right = removeView.getVisibility() == View.VISIBLE
                ? Math.round(20 * getResources().getDisplayMetrics().density) : 0;
        container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), right, container.getPaddingBottom());
    }

    protected void hideView() {
        setVisibility(View.GONE);
    }
}
