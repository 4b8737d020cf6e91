/*
 * A vertical header inflated from its own layout and driven by its host in a set order: setCourse
 * and setOnClickListener, then bindViews, then refreshInfo and refreshHeader. bindViews has to
 * come first, since every method that touches a row uses the fields it fills. The show and hide
 * methods only set flags, and rows change only when refreshHeader runs. applyAuthority and
 * setCreateMode change visibility at once, so a later refreshHeader can show again rows that
 * setCreateMode hid.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;

/**
 * The top of the course management screen: the course's name and teachers, and rows that edit the
 * course, its intro and data, and open what was handed out, the statistics and the notices.
 */
public class CourseManageHeader extends LinearLayout {

    /**
     * Each row maps to one callback; the edit row reports onCreateClick.
     */
    public interface Listener {
        void onCourseDataClick();

        void onPublishClick();

        void onCreateClick();

        void onStatsClick();

        void onIntroClick();

        void onNotifyClick();
    }

    private Course course;
    private Listener listener;
    /**
     * The flags start false, so refreshHeader hides the publish, statistics and notice rows until
     * they are shown.
     */
    private boolean examShown;
    private boolean statisticsShown;
    private boolean noticeShown;
    private TextView nameView;
    private TextView teacherView;
    private View editView;
    private View introView;
    private View dataView;
    private View publishView;
    private View statsView;
    private View noticeView;

    public CourseManageHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_course_manage_header, this);
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * This overload takes a Listener and leaves View's own click listener on the header untouched.
     */
    public void setOnClickListener(Listener listener) {
        this.listener = listener;
    }

    public void bindViews() {
        nameView = findViewById(R.id.tv_course_name);
        teacherView = findViewById(R.id.tv_course_teacher);
        editView = findViewById(R.id.tv_course_edit);
        introView = findViewById(R.id.tv_course_intro);
        dataView = findViewById(R.id.tv_course_data);
        publishView = findViewById(R.id.tv_course_publish);
        statsView = findViewById(R.id.tv_course_stats);
        noticeView = findViewById(R.id.tv_course_notice);
        // One handler serves all six rows and picks the callback by comparing the tapped view's
        // identity. The listener field is read at tap time, so it may be set before or after
        // bindViews, and taps with none set do nothing.
        OnClickListener click = v -> {
            if (listener == null) {
                return;
            }
            if (v == editView) {
                listener.onCreateClick();
            } else if (v == introView) {
                listener.onIntroClick();
            } else if (v == dataView) {
                listener.onCourseDataClick();
            } else if (v == publishView) {
                listener.onPublishClick();
            } else if (v == statsView) {
                listener.onStatsClick();
            } else if (v == noticeView) {
                listener.onNotifyClick();
            }
        };
        // All six ids must exist in the inflated layout, or a null row throws here.
        for (View view : new View[]{editView, introView, dataView, publishView, statsView, noticeView}) {
            view.setOnClickListener(click);
        }
    }

    public void refreshInfo() {
        // Needs setCourse and bindViews to have run first.
        nameView.setText(course.name);
        teacherView.setText(course.teacherfactor);
    }

    public void showExam() {
        examShown = true;
    }

    /**
     * Only the exam flag can be cleared; the statistics and notice flags stay set once shown.
     */
    public void hideExam() {
        examShown = false;
    }

    public void showStatistics() {
        statisticsShown = true;
    }

    public void showNotice() {
        noticeShown = true;
    }

    public void refreshHeader() {
        publishView.setVisibility(examShown ? VISIBLE : GONE);
        statsView.setVisibility(statisticsShown ? VISIBLE : GONE);
        noticeView.setVisibility(noticeShown ? VISIBLE : GONE);
    }

    /**
     * The course data row follows the information right; no rights yet shows it.
     */
    public void applyAuthority(CourseAuthority authority) {
        // Only information value 1 shows the row; for example, 0 hides it.
        dataView.setVisibility(authority == null || authority.getInformation() == 1 ? VISIBLE : GONE);
    }

    /**
     * A course just made has nothing handed out to count yet.
     */
    public void setCreateMode() {
        // Hides the rows at once; a later refreshHeader with their flags set shows them again.
        statsView.setVisibility(GONE);
        publishView.setVisibility(GONE);
    }
}
