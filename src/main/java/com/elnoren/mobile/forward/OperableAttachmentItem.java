/*
 * Card view that wraps an attachment view and an optional delete button. setData binds an
 * attachment and adjusts the card for particular attachment types. setDeletable shows or hides the
 * button, and a tap on the button reports the bound attachment to the OperationListener.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentLive;
import com.elnoren.mobile.group.ViewAttachment;

public class OperableAttachmentItem extends RelativeLayout implements View.OnClickListener {
    private View rootView;
    private ViewAttachment attachmentView;
    private ImageButton deleteButton;
    private Attachment attachment;
    private OperationListener operationListener;

    public OperableAttachmentItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_operable_attachment, this);
        rootView = view.findViewById(R.id.vRoot);
        attachmentView = view.findViewById(R.id.view_attachment);
        deleteButton = view.findViewById(R.id.btn_delete);
        // The delete button stays hidden and has no click listener until setDeletable(true) is
        // called.
        deleteButton.setVisibility(GONE);
    }

    public void setData(Attachment attachment) {
        this.attachment = attachment;
        // The attachment is shown read-only: it is bound with false and the view is set
        // non-operable.
        attachmentView.setAttachment(attachment, false);
        attachmentView.setOperable(false);
        // For type 15 the inner view is cast by chat course type, so getViewAttachment must return
        // that exact class and getAtt_chat_course must be non-null; type 19 swaps in the red
        // packet card background and close icon.
        if (attachment.getAttachmentType() == 15) {
            if (attachment.getAtt_chat_course().getType() != 4) {
                ((ViewAttachmentChatCourse) attachmentView.getViewAttachment()).hideExtraInfo();
            } else {
                ((ViewAttachmentLive) attachmentView.getViewAttachment()).extraInfoView.setVisibility(View.GONE);
            }
        } else if (attachment.getAttachmentType() == 19) {
            rootView.setBackgroundResource(R.drawable.bg_red_packet_card);
            deleteButton.setImageResource(R.drawable.white_attachment_close);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_delete) {
            // setOnOperationListener must be called before the button can be tapped, because the
            // listener is used without a null check.
            operationListener.onDelete(attachment);
        }
    }

    public void setDeletable(boolean deletable) {
        deleteButton.setVisibility(deletable ? VISIBLE : GONE);
        // The click listener is removed together with the button, so a hidden button never reports
        // a delete.
        deleteButton.setOnClickListener(deletable ? this : null);
    }

    public void setOnOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    public interface OperationListener {
        void onDelete(Attachment attachment);
    }
}
