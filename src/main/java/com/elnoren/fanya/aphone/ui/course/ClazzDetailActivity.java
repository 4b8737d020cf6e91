/*
 * Shows the class passed as the "class" parcelable extra: its name, and its course's name and
 * teacher text when the class carries a course. Without the extra the activity finishes before any
 * layout is set.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

/**
 * A class of a course ("class", as ClazzDataHelper makes it): its name, its course and the
 * course's teachers.
 */
public class ClazzDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Clazz clazz = getIntent().getParcelableExtra("class");
        if (clazz == null) {
            // The return stops setContentView and the null class from being read after finish.
            finish();
            return;
        }
        setContentView(R.layout.activity_clazz_detail);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button in the title row acts like the system back key.
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.clazz);
        ((TextView) findViewById(R.id.tv_clazz_name)).setText(clazz.name);
        // A class without a course leaves the course rows with their layout text.
        if (clazz.course != null) {
            ((TextView) findViewById(R.id.tv_course_name)).setText(clazz.course.name);
            ((TextView) findViewById(R.id.tv_course_teacher)).setText(clazz.course.teacherfactor);
        }
    }
}
