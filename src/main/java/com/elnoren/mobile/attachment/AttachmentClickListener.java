package com.elnoren.mobile.attachment;

/**
 * Told when an attachment card is tapped.
 */
public interface AttachmentClickListener {
    void onAttachmentClick(Attachment attachment);
}
