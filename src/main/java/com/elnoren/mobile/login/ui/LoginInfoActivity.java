package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;

/**
 * A user's card ("puid") and, when opened from a class ("clazzData"), the course and class it was
 * opened from; "查看名片" opens the card's web page.
 */
public class LoginInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String puid = getIntent().getStringExtra("puid");
        ChatCourseInfo clazzData = (ChatCourseInfo) getIntent().getSerializableExtra("clazzData");
        TextView textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        textView.setText("用户 " + puid + (clazzData == null ? "" : "\n" + clazzData.getCoursename() + " " + clazzData.getClazzName())
                + "\n查看名片");
        textView.setOnClickListener(v -> UserCardLauncher.openUserCard(this, puid));
        setContentView(textView);
    }
}
