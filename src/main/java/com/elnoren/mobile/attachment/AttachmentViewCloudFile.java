/*
 * Shows a cloud disk file attachment as a row with a type icon, a name and a formatted size.
 * bindAttachment runs whenever the attachment carries cloud disk data, without checking the
 * attachment type, and otherwise hides the view. Each text view is hidden when its source string
 * is empty. The remove icon follows editMode, and the whole row reports clicks to
 * attachmentClickListener.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudDiskIconUtil;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.widget.CircleImageView;

public class AttachmentViewCloudFile extends AttachmentView {

    private View cloudFileView;
    private CircleImageView iconView;
    private TextView titleView;
    private TextView sizeView;
    private ImageView removeView;
    private ViewGroup containerView;

    public AttachmentViewCloudFile(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFile(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFile(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the lookups below find the inflated children; they must follow
        // the inflate call.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_cloud_file, this, true);
        cloudFileView = findViewById(R.id.cloud_file);
        iconView = findViewById(R.id.iv_cloud_icon);
        titleView = findViewById(R.id.tv_cloud_title);
        sizeView = findViewById(R.id.tv_cloud_size);
        removeView = findViewById(R.id.iv_remove);
        containerView = findViewById(R.id.llContainer);
    }

    @Override
    public void bindAttachment() {
        if (attachment != null
                && attachment.getAtt_clouddisk() != null) {
            AttCloudDiskFile diskFile = attachment.getAtt_clouddisk();
            // The icon is chosen by CloudDiskIconUtil from the file itself and is set on every
            // binding.
            int resId = CloudDiskIconUtil.getIconResId(getContext(), diskFile);
            iconView.setImageResource(resId);
            if (StringUtils3.isEmpty(diskFile.getSize())) {
                sizeView.setVisibility(View.GONE);
            } else {
                // The size arrives as a string. A value that fails to parse is swallowed, leaves
                // size at 0, and is then displayed as whatever FileSizeFormatter gives for 0.
                double size = 0;
                try {
                    size = Double.parseDouble(diskFile.getSize());
                } catch (Exception ignored) {

                }
                sizeView.setText(FileSizeFormatter.format(size));
                sizeView.setVisibility(View.VISIBLE);
            }
            if (StringUtils3.isEmpty(diskFile.getName())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                // A whitespace-only name keeps the title visible but clears its earlier text.
                if (!StringUtils3.isBlank(diskFile.getName())) {
                    titleView.setText(diskFile.getName());
                } else {
                    titleView.setText("");
                }
            }
            // Edit mode 1 shows and wires the remove icon; other modes hide it and clear its
            // listener so a rebound view carries no old handler.
            if (editMode == 1) {
                removeView.setVisibility(View.VISIBLE);
                removeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRemoveClicked();
                    }
                });
            } else {
                removeView.setVisibility(View.GONE);
                removeView.setOnClickListener(null);
            }
            setRemoveVisibility(removeView, containerView);
            setClickListener();
        } else {
            // Hides the row when there is no attachment or no cloud disk data.
            hideView();
        }
    }

    /**
     * The listener is looked up at click time, so a null attachmentClickListener simply ignores
     * the click.
     */
    private void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attachmentClickListener != null) {
                    attachmentClickListener.onAttachmentClick(attachment);
                }
            }
        });
    }
}
