/*
 * Shows a KnowledgeFragment for the Course parcelable passed as "course" inside the
 * single-fragment layout.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class TeacherCourseKnowledgeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager manager = getSupportFragmentManager();
        KnowledgeFragment fragment = KnowledgeFragment.newInstance((Course) getIntent().getParcelableExtra("course"));
        Bundle bundle = getIntent().getExtras();
        // When extras exist, setArguments replaces any arguments newInstance may have set with the
        // full extras bundle, before the transaction is committed.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        manager.beginTransaction().replace(R.id.fragment_content, fragment).commit();
    }
}
