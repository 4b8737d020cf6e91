/*
 * Shows a cloud disk folder attachment as a card with a title, and hides itself when the
 * attachment has no folder data. After the title text is set, a posted task picks the text size
 * from the laid-out line count. The remove icon follows editMode, and the whole card reports
 * clicks to attachmentClickListener.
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
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

public class AttachmentViewCloudFolder extends AttachmentView {

    private View cloudFileView;
    private RoundedImageView iconView;
    private TextView titleView;
    private ImageView removeView;
    private ViewGroup containerView;

    public AttachmentViewCloudFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_cloud_folder, this, true);
        cloudFileView = findViewById(R.id.cloud_file);
        iconView = findViewById(R.id.iv_cloud_icon);
        titleView = findViewById(R.id.tv_cloud_title);
        removeView = findViewById(R.id.iv_remove);
        containerView = findViewById(R.id.llContentContainer);
    }

    @Override
    public void bindAttachment() {
        if (attachment != null
                && attachment.getAtt_cloudFolder() != null) {
            CloudDiskFile1 cloudDiskFile = attachment.getAtt_cloudFolder();
            // An empty name hides the title but keeps whatever text size an earlier binding chose.
            if (StringUtils3.isEmpty(cloudDiskFile.getName())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(cloudDiskFile.getName());
                titleView.setVisibility(View.VISIBLE);
                // Posted so it runs after layout, when getLineCount reflects how the title
                // wrapped; called before layout it can return 0 and fall into the else branch. One
                // line gets 16 sp and two or more get 14 sp, and the size change triggers another
                // layout pass.
                cloudFileView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (titleView.getLineCount() == 1) {
                            titleView.setTextSize(16);
                        } else {
                            titleView.setTextSize(14);
                        }
                    }
                });
            }
            // Edit mode 1 shows and wires the remove icon; other modes hide it and drop its
            // listener, so rebinding in another mode leaves no old handler.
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
            hideView();
        }
    }

    /**
     * Reads attachmentClickListener when the click happens, so a listener set after binding still
     * works and a null one ignores the click.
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
