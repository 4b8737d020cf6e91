/*
 * Renders the course in CurrentCourse.course as one HTML-parsed TextView: the teacher text, a line
 * break, then the introduction. The static course is read when the view is created, so it must be
 * set beforehand; with none the view stays empty.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.CurrentCourse;

/**
 * The detail tab of a course: its teachers and introduction.
 */
public class DetailFragment extends Fragment {

    public static DetailFragment newInstance() {
        return new DetailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        if (CurrentCourse.course != null) {
            // Null fields become "" so the text "null" is not rendered; for example, a null
            // teacher and the intro "<p>x</p>" give "<br><p>x</p>".
            String teacher = CurrentCourse.course.teacherfactor == null ? "" : CurrentCourse.course.teacherfactor;
            String intro = CurrentCourse.course.infocontent == null ? "" : CurrentCourse.course.infocontent;
            textView.setText(Html.fromHtml(teacher + "<br>" + intro));
        }
        return textView;
    }
}
