/*
 * Shows an attachment of type 44 as a course-style card built from its class QR code info, reusing
 * the common course layout. bindAttachment checks the data and fills the teacher and name views
 * only when their values are non-blank. It sets the remove icon according to editMode and installs
 * a click on the whole card; in every other case it calls hideView. Before loading,
 * getResizedLogoUrl rewrites the logo URL to a 68 dp width and keeps the aspect ratio given by the
 * URL's rw and rh parameters.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

public class AttachmentViewClassQrcode extends AttachmentView {

    private RelativeLayout container;
    private RoundedImageView iconView;
    private TextView contentView;
    private TextView unitView;
    private ImageView removeView;
    private LinearLayout midContainer;
    private TextView tagView;

    public AttachmentViewClassQrcode(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewClassQrcode(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewClassQrcode(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views are inflated and looked up once here, so each later bindAttachment call only
        // updates cached views.
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.attachment_view_course_common, this, true);
        container = findViewById(R.id.course);
        iconView = findViewById(R.id.iv_course_icon);
        contentView = findViewById(R.id.tv_course_content);
        unitView = findViewById(R.id.tv_course_unit);
        removeView = findViewById(R.id.iv_remove);
        midContainer = findViewById(R.id.llmid);
        tagView = findViewById(R.id.tvCourseTag);
    }

    @Override
    public void bindAttachment() {
        // 44: class QR code attachment
        if (attachment != null
                && attachment.getAtt_class_qrcode_info() != null
                && attachment.getAttachmentType() == 44) {
            AttClassQRCodeInfo courseCloneInfo = attachment.getAtt_class_qrcode_info();
            String logoUrl = getResizedLogoUrl(courseCloneInfo);
            // An empty URL shows the default image directly; otherwise the URL and the same
            // default drawable are both passed to loadImage.
            if (StringUtils3.isEmpty(logoUrl)) {
                iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
            } else {
                ActivityUtils.loadImage(getContext(), logoUrl, iconView, R.drawable.ic_default_image);
            }
            iconView.setVisibility(View.VISIBLE);
            //设置逻辑优化 接口不返回教师信息 则不显示该区域 接口返回则显示
            if (StringUtils3.isBlank(courseCloneInfo.getCourseTeacher())) {
                unitView.setVisibility(View.GONE);
            } else {
                unitView.setText(courseCloneInfo.getCourseTeacher());
                unitView.setVisibility(View.VISIBLE);
            }
            String contentText = courseCloneInfo.getCourseName();
            //课程名 不返回课程名不显示
            if (StringUtils3.isBlank(contentText)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(contentText);
            }
            // Edit mode 1 shows and wires the remove icon. Other modes hide it and clear its
            // listener, which matters when the same view is rebound with a different mode.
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
            setRemoveVisibility(removeView, container);
            setClickListener();
        } else {
            // A wrong type or missing QR code info hides the whole view instead of leaving content
            // from an earlier binding on screen.
            hideView();
        }
    }

    /**
     * attachmentClickListener is read at click time, so a listener set after binding still
     * receives clicks, and with none set the click does nothing.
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

    /**
     * Returns the logo URL unchanged when it is empty; otherwise asks resizeImageUrl for a 68 dp
     * wide image whose height is derived below.
     */
    private String getResizedLogoUrl(AttClassQRCodeInfo courseCloneInfo) {
        int targetWidth = DisplayUtils.dp2px(getContext(), 68.0F);
        String logoUrl = courseCloneInfo.getCourseLogo();
        String resizedUrl = logoUrl;
        if (!StringUtils3.isEmpty(logoUrl)) {
            int logoWidth = 0;
            int logoHeight = 0;
            // A non-numeric rw or rh throws inside this try. Any value parsed before the failure
            // is kept, and the rest stay 0.
            try {
                String w = Http.getUrlParam(logoUrl, "rw");
                if (!StringUtils3.isEmpty(w)) {
                    logoWidth = Integer.parseInt(w);
                }
                String h = Http.getUrlParam(logoUrl, "rh");
                if (!StringUtils3.isEmpty(h)) {
                    logoHeight = Integer.parseInt(h);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int targetHeight = targetWidth;
            // Both sizes must be non-zero to keep the aspect ratio; otherwise the target is
            // square. The multiply and divide use int arithmetic: for example, rw 300, rh 150 and
            // a 136 px target width give 150 * 136 / 300 = 68 px height.
            if (logoWidth != 0 && logoHeight != 0) {
                targetHeight = Math.round(logoHeight * targetWidth / logoWidth);
            }
            resizedUrl = ActivityUtils.resizeImageUrl(logoUrl, targetWidth, targetHeight, 1);
        }

        return resizedUrl;
    }
}
