package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.BaseActivity;

/**
 * A class of a course ("class"): its name and its course.
 */
public class ClazzDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Clazz clazz = getIntent().getParcelableExtra("class");
        if (clazz == null) {
            finish();
            return;
        }
        TextView textView = new TextView(this);
        textView.setText(clazz.name + "\n" + (clazz.course == null ? "" : clazz.course.name));
        setContentView(textView);
    }
}
