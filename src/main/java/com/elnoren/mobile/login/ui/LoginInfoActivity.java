package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;

/**
 * The profile of the user of "uid" and, when opened from a class ("clazzData"), the course and
 * class it was opened from.
 */
public class LoginInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_args_text);
        ChatCourseInfo clazzData = (ChatCourseInfo) getIntent().getSerializableExtra("clazzData");
        ((android.widget.TextView) findViewById(R.id.tv_content)).setText(getString(R.string.login_info_uid, getIntent().getStringExtra("uid"))
                + (clazzData == null ? "" : "\n" + clazzData.getCoursename() + " " + clazzData.getClazzName()));
    }
}
