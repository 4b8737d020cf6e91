package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * The topic discussion of a class ("course", "curClazz"): its page names the course and class.
 */
public class ClassTopicDiscussionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Course course = getIntent().getParcelableExtra("course");
        Clazz clazz = getIntent().getParcelableExtra("curClazz");
        if (course == null || clazz == null) {
            finish();
            return;
        }
        TextView title = new TextView(this);
        title.setText(getString(R.string.attach_discuss_mission) + " · " + course.name + " · " + clazz.name);
        setContentView(title);
    }
}
