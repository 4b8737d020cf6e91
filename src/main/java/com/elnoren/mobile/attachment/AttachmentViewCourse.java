/*
 * Shows a course attachment as a knowledge card with a logo, a knowledge label and a course source
 * line. The view installs its own CourseActionListener as attachmentClickListener. A click on the
 * card forwards to actions, while a click on the label opens the knowledge item through
 * AttachmentActions.openKnowledge. bindAttachment fills the views when course data is present and
 * hides the view otherwise. The logo comes from the knowledge logo only when the course has a
 * forwardCourse, and it is resized to 68 dp wide.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.R;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.widget.CircleImageView;

public class AttachmentViewCourse extends AttachmentView {

    private LinearLayout courseLayout;
    private CircleImageView iconView;
    private TextView contentView;
    private TextView unitView;
    private ImageView removeView;

    /**
     * Created by a field initializer, which runs after the base constructor returns and before the
     * rest of this class's constructor body, so it is already non-null when assigned to
     * attachmentClickListener. Card clicks go to actions, and label clicks open the knowledge
     * item.
     */
    private CourseActionListener clickListener = new CourseActionListener() {
        @Override
        public void onAttachmentClick(Attachment attachment) {
            actions.onAttachmentClick(attachment);
        }

        @Override
        public void onAction(Attachment attachment) {
            AttachmentActions.openKnowledge(getContext(), attachment);
        }
    };

    /**
     * Inflation and view wiring happen only in this constructor; the one- and two-argument
     * constructors reach it with a null AttributeSet and style 0.
     */
    public AttachmentViewCourse(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_course, this, true);
        // If this is later replaced with a plain AttachmentClickListener, card clicks still work
        // but label clicks do nothing, because setClickListeners calls onAction only on a
        // CourseActionListener.
        attachmentClickListener = clickListener;
        courseLayout = findViewById(R.id.course);
        iconView = findViewById(R.id.iv_course_icon);
        contentView = findViewById(R.id.tv_course_content);
        unitView = findViewById(R.id.tv_course_unit);
        removeView = findViewById(R.id.iv_remove);
    }

    public AttachmentViewCourse(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourse(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void bindAttachment() {
        if (attachment != null && attachment.getAtt_course() != null) {
            AttCourse courseInfo = attachment.getAtt_course();
            String logo = getResizedLogoUrl(courseInfo);
            // An empty logo shows the default image; that includes every course without a
            // forwardCourse, since getResizedLogoUrl then returns "".
            if (StringUtils3.isEmpty(logo)) {
                iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
                iconView.setVisibility(View.VISIBLE);
            } else {
                ActivityUtils.loadImage(getContext(), logo, iconView, R.drawable.ic_default_image);
                iconView.setVisibility(View.VISIBLE);
            }
            unitView.setText(courseInfo.getKnowledgeLabel());
            unitView.setVisibility(View.VISIBLE);
            // The source line built below is set on contentView while it stays hidden.
            contentView.setVisibility(View.GONE);
            String sourceText = "《" + courseInfo.getCourseName() + "》";
            sourceText= "来自-"+sourceText;
            // "来自-" is three characters, so span 0..3 colours that prefix grey and span 3..end
            // colours the bracketed course name blue. For example, course name X gives 来自-《X》 with
            // 《X》 in blue. A null course name becomes the text null inside the brackets.
            SpannableString spannable = new SpannableString(sourceText);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                    0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")),
                    3, sourceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spannable);
            // Edit mode 1 shows and wires the remove icon; other modes hide it and clear its
            // listener so a rebound view keeps no old handler.
            if (editMode == 1){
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
            setRemoveVisibility(removeView, courseLayout);
            setClickListeners();

        } else {
            hideView();
        }
    }

    private void setClickListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attachmentClickListener != null) {
                    attachmentClickListener.onAttachmentClick(attachment);
                }
            }
        });
        // The label has its own listener, so a tap on it is consumed there and does not also
        // trigger the card's onAttachmentClick.
        unitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attachmentClickListener instanceof CourseActionListener) {
                    CourseActionListener listener = (CourseActionListener) attachmentClickListener;
                    listener.onAction(attachment);
                }
            }
        });
    }

    /**
     * Starts from "", so a course without a forwardCourse returns an empty URL and gets the
     * default image. Otherwise the knowledge logo is resized to 68 dp wide, with a height scaled
     * from its rw and rh URL parameters.
     */
    private String getResizedLogoUrl(AttCourse courseInfo) {
        String logo = "";
        if (courseInfo.getforwardCourse() != null) {
            //知识卡片以知识卡片的logo为主
            int targetWidth = DisplayUtils.dp2px(getContext(), 68.0F);
            logo = courseInfo.getKnowledgeLogo();
            if (!StringUtils3.isEmpty(logo)) {
                int logoWidth = 0;
                int logoHeight = 0;
                // A non-numeric rw or rh throws here. A value parsed before the failure is kept,
                // and the other stays 0.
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
                // Uses int arithmetic. For example, rw 400, rh 200 and a 136 px width give 200 *
                // 136 / 400 = 68 px. A missing or unparsable rw or rh leaves the target square.
                if (logoWidth != 0 && logoHeight != 0) {
                    targetHeight = Math.round(logoHeight * targetWidth / logoWidth);
                }
                logo = ActivityUtils.resizeImageUrl(logo, targetWidth, targetHeight, 1);
            }
        }
        return logo;
    }

    /**
     * Adds a second action to AttachmentClickListener for label clicks; setClickListeners calls it
     * only when attachmentClickListener implements this interface.
     */
    public interface CourseActionListener extends AttachmentClickListener {
        void onAction(Attachment attachment);
    }

}
