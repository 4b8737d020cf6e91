/*
 * A vertical list of attachment cards. setAttachmentList copies the given list, drops the old
 * views and builds one card per attachment, chosen by type in createCard. Each card gets its own
 * actions object: a tap forwards the card and the current edit mode to onItemClickListener, and a
 * remove takes the attachment out of both the list and the layout, then tells
 * onItemRemovedListener. The remove button's visibility is fixed when the card is bound.
 * setEditMode must therefore come before setAttachmentList to change it.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of attachment cards; in edit mode each has a remove button.
 */
public class AttachmentViewLayout extends LinearLayout {

    private final List<Attachment> attachments = new ArrayList<>();
    /**
     * Read when cards are bound and again at each tap, so a change between the two shows in the
     * click callback but not on the cards.
     */
    private boolean editMode;
    private boolean showTailView = true;
    private OnItemRemovedListener onItemRemovedListener;
    private OnItemClickListener onItemClickListener;
    private int from;
    private String currentId;

    public AttachmentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Where the attachments are shown (ChatModes.FROM_...) and the id of the group or chat. */
    public void setFrom(int from) {
        this.from = from;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setShowTailView(boolean showTailView) {
        this.showTailView = showTailView;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener onItemRemovedListener) {
        this.onItemRemovedListener = onItemRemovedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAttachmentList(List<Attachment> list) {
        // The caller's list is copied, so later changes to it do not reach this layout; a null
        // list makes addAll throw NullPointerException.
        attachments.clear();
        attachments.addAll(list);
        removeAllViews();
        for (Attachment attachment : attachments) {
            // Final so the anonymous actions below can capture the card they belong to.
            final AttachmentView card = createCard(attachment);
            // A card with no click listener of its own takes these actions as its click target, so
            // taps reach onItemClickListener through them.
            card.setAttachmentActions(new AttachmentActions() {
                @Override
                public void onAttachmentClick(Attachment a) {
                    if (onItemClickListener != null) {
                        // Passes the card, not the attachment, along with the edit mode at tap
                        // time.
                        onItemClickListener.onItemClick(editMode, card);
                    }
                }

                @Override
                public void onAttachmentRemove(Attachment a) {
                    // Attachment does not override equals, so this removes the entry that is the
                    // very same object the card holds.
                    attachments.remove(a);
                    AttachmentViewLayout.this.removeView(card);
                    if (onItemRemovedListener != null) {
                        onItemRemovedListener.onItemRemoved(a);
                    }
                }
            });
            // true becomes editMode 1, which shows the remove button; false becomes 0.
            card.setAttachment(attachment, editMode ? 1 : 0);
            addView(card);
        }
    }

    /** The card made for the attachment's type; the plain title card for a type none covers. */
    private AttachmentView createCard(Attachment attachment) {
        // Types 17 and 21 share the course card. Any other type, such as 25 for a web page, falls
        // to the plain title card.
        switch (attachment.getAttachmentType()) {
            case 37:
                return new AttachmentViewBuildSubjectFolder(getContext());
            case 44:
                return new AttachmentViewClassQrcode(getContext());
            case 40:
                return new AttachmentViewCourseClone(getContext());
            case 18:
                return new AttachmentViewCloudFile(getContext());
            case 38:
                return new AttachmentViewCloudFolder(getContext());
            case 17:
            case 21:
                return new AttachmentViewCourse(getContext());
            default:
                return new CardView(getContext());
        }
    }

    /**
     * The first non-null payload in this fixed order gives the title. An attachment with both a
     * notice and a web page shows the notice title. With none of these set, the type label is
     * used.
     */
    private static String titleOf(Attachment a) {
        if (a.getAtt_notice() != null) {
            return a.getAtt_notice().getTitle();
        } else if (a.getAtt_note() != null) {
            return a.getAtt_note().getTitle();
        } else if (a.getAtt_chat_message() != null) {
            return a.getAtt_chat_message().getConversationName();
        } else if (a.getAtt_web() != null) {
            return a.getAtt_web().getTitle();
        } else if (a.getAtt_linker() != null) {
            return a.getAtt_linker().getTitle();
        } else if (a.getAtt_group() != null) {
            return a.getAtt_group().getName();
        } else if (a.getAtt_clouddisk() != null) {
            return a.getAtt_clouddisk().getName();
        }
        return a.getTypeLabel();
    }

    private class CardView extends AttachmentView {

        private final TextView titleView;
        private final ImageView removeView;

        CardView(Context context) {
            super(context, null, 0);
            titleView = new TextView(context);
            removeView = new ImageView(context);
            removeView.setImageResource(R.drawable.ic_attachment_remove);
            removeView.setContentDescription("删除附件");
            addView(titleView);
            addView(removeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
            removeView.setOnClickListener(v -> onRemoveClicked());
            // attachmentClickListener is set by setAttachmentActions in setAttachmentList before
            // the card is added, so a tap in this layout always has a target.
            setOnClickListener(v -> attachmentClickListener.onAttachmentClick(attachment));
        }

        @Override
        public void bindAttachment() {
            titleView.setText(titleOf(attachment));
            // Only editMode 1 shows the remove button.
            removeView.setVisibility(editMode == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called after the attachment and its card have already been removed.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(Attachment attachment);
    }

    /**
     * editMode is the layout's flag at tap time; v is the tapped card, and its attachment is
     * available through getAttachment.
     */
    public interface OnItemClickListener {
        void onItemClick(boolean editMode, AttachmentView v);
    }
}
