/*
 * Shows an attachment of type 40 as a course card built from its course clone info, sharing the
 * common course layout with the class QR code card. bindAttachment loads a resized logo or the
 * default image, and shows the teacher and course name only when they are non-blank. It sets the
 * remove icon according to editMode and installs a click on the whole card; a wrong type or
 * missing info hides the view. getResizedLogoUrl targets a 50 dp width and keeps the aspect ratio
 * taken from the logo URL's rw and rh parameters.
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
import com.elnoren.mobile.group.AttCourseCloneInfo;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

public class AttachmentViewCourseClone extends AttachmentView {

    private RelativeLayout container;
    private RoundedImageView iconView;
    private TextView contentView;
    private TextView unitView;
    private ImageView removeView;
    private LinearLayout midContainer;
    private TextView tagView;

    public AttachmentViewCourseClone(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseClone(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseClone(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and lookups happen once here, so each bindAttachment call only updates cached
        // views.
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
        // 40: course clone attachment
        if (attachment != null
                && attachment.getAttCourseCloneInfo() != null
                && attachment.getAttachmentType() == 40) {
            AttCourseCloneInfo courseCloneInfo = attachment.getAttCourseCloneInfo();
            String logo = getResizedLogoUrl(courseCloneInfo);
            // An empty URL shows the default image directly; otherwise loadImage receives both the
            // URL and that same default drawable.
            if (StringUtils3.isEmpty(logo)) {
                iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
            } else {
                ActivityUtils.loadImage(getContext(), logo, iconView, R.drawable.ic_default_image);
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
            // listener, which matters when the view is rebound with a different mode.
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
            // A wrong type or missing clone info hides the whole card instead of leaving content
            // from an earlier binding visible.
            hideView();
        }
    }

    /**
     * attachmentClickListener is read at click time, so it may be set after binding, and a null
     * listener makes the click a no-op.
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
     * An empty logo is returned unchanged, which leads bindAttachment to the default image.
     */
    private String getResizedLogoUrl(AttCourseCloneInfo courseCloneInfo) {
        int targetWidth = DisplayUtils.dp2px(getContext(), 50.0F);
        String logo =  courseCloneInfo.getCourseLogo();
        if (!StringUtils3.isEmpty(logo)) {
            int logoWidth = 0;
            int logoHeight = 0;
            // A non-numeric rw or rh throws inside this try. Values parsed before the failure are
            // kept, and the rest stay 0.
            try {
                String w = Http.getUrlParam(logo, "rw");
                if (!StringUtils3.isEmpty(w)) {
                    logoWidth = Integer.parseInt(w);
                }
                String h = Http.getUrlParam(logo, "rh");
                if (!StringUtils3.isEmpty(h)) {
                    logoHeight = Integer.parseInt(h);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int targetHeight = targetWidth;
            // Both sizes must be non-zero to scale; otherwise the target stays square. The math is
            // in ints: for example, rw 200, rh 300 and a 100 px target width give 300 * 100 / 200
            // = 150 px height.
            if (logoWidth != 0 && logoHeight != 0) {
                targetHeight = Math.round(logoHeight * targetWidth / logoWidth);
            }
            logo = ActivityUtils.resizeImageUrl(logo, targetWidth, targetHeight, 1);
        }

        return logo;
    }
}
