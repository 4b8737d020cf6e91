/*
 * Reads the course id, name and a mapping flag from the intent and shows a FolderFragment for that
 * course, created with no parent and page 1.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class TeacherCourseDataActivity extends BaseActivity {
    public static final String EXTRA_COURSE_ID = "courseId";
    public static final String EXTRA_COURSE_NAME = "courseName";
    public static final String EXTRA_MAPPING_COURSE = "mappingCourse";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_course_data);
        Intent intent = getIntent();
        String courseId = intent.getStringExtra(EXTRA_COURSE_ID);
        String courseName = intent.getStringExtra(EXTRA_COURSE_NAME);
        // The mapping flag defaults to 0 when the extra is absent.
        int mappingCourse = intent.getIntExtra(EXTRA_MAPPING_COURSE, 0);
        FragmentManager manager = getSupportFragmentManager();
        FolderFragment fragment = FolderFragment.newInstance(null, courseId, courseName, "", "", 1, false, mappingCourse);
        // The container id comes from com.elnoren.scan.R, so the teacher_course_data layout must
        // contain a view with that id.
        manager.beginTransaction().replace(com.elnoren.scan.R.id.container, fragment).commit();
    }
}
