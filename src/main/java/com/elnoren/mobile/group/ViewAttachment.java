/*
 * A FrameLayout holding one child built from an attachment; each setAttachment call replaces the
 * previous child. The child is kept in viewAttachment, so callers can reach it through
 * getViewAttachment.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentLive;

/**
 * Shows one attachment: a course (type 15) in its own view, a live course (course type 4) in the
 * live view, others by their type's label.
 */
public class ViewAttachment extends FrameLayout {

    private View viewAttachment;
    private boolean operable = true;

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAttachment(Attachment attachment, boolean showTail) {
        // Clears the old child first, so repeated calls do not stack views.
        removeAllViews();
        // A type 15 attachment without a chat course falls through to the text label.
        if (attachment.getAttachmentType() == 15 && attachment.getAtt_chat_course() != null) {
            // Course type 4 picks the live view; any other course type gets the chat course view.
            viewAttachment = attachment.getAtt_chat_course().getType() == 4
                    ? new ViewAttachmentLive(getContext()) : new ViewAttachmentChatCourse(getContext());
        } else {
            TextView label = new TextView(getContext());
            label.setText(attachment.getTypeLabel());
            viewAttachment = label;
        }
        addView(viewAttachment);
    }

    public void setOperable(boolean operable) {
        this.operable = operable;
        // Clickable follows operable, so false stops the frame from taking clicks.
        setClickable(operable);
    }

    public View getViewAttachment() {
        return viewAttachment;
    }
}
