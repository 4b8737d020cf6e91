package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.discuss.DiscussListFragment;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * The topic discussion of a class ("course", "curClazz"): the class's discussion topics in the
 * course screens' discussion list, which reads the current course and class; a tap opens one.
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
        setContentView(R.layout.activity_myclass_discuss);
        // A new topic is posted for the class's course.
        clazz.course = course;
        CurrentCourse.course = course;
        CurrentCourse.clazz = clazz;
        TextView title = findViewById(com.baidu.ocr.ui.R.id.title);
        title.setText(getString(R.string.attach_discuss_mission) + " · " + course.name + " · " + clazz.name);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.discuss_content, new DiscussListFragment())
                .commit();
    }
}
