/*
 * Builds a form in code asking for the reminder text and a number of minutes. On confirm, both
 * fields must be filled. The activity then returns RESULT_OK with a RemindBean under the
 * "reminder" extra and finishes.
 */
package com.elnoren.reminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.reminder.bean.RemindBean;

/**
 * Makes a reminder: its text and in how many minutes it happens (reminded then); it comes back as
 * "reminder".
 */
public class AddRemindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText content = new EditText(this);
        content.setHint("提醒内容");
        final EditText minutes = new EditText(this);
        minutes.setHint("几分钟后");
        minutes.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> {
            String m = minutes.getText().toString().trim();
            // If either field is blank, the click is ignored and the screen stays open.
            if (content.getText().toString().trim().isEmpty() || m.isEmpty()) {
                return;
            }
            RemindBean bean = new RemindBean();
            bean.remindContent = content.getText().toString().trim();
            // Minutes become milliseconds from now; for example, "5" gives now + 300000 ms. A
            // digit string too long for a long still makes parseLong throw.
            bean.happenTime = System.currentTimeMillis() + Long.parseLong(m) * 60_000L;
            // The reminder time equals the happen time, so the reminder comes at the moment the
            // event happens.
            bean.setRemindTime(bean.happenTime);
            // The bean goes back as a Parcelable extra; its id and creatTime are still 0 here.
            setResult(RESULT_OK, new Intent().putExtra("reminder", bean));
            finish();
        });
        root.addView(content);
        root.addView(minutes);
        root.addView(done);
        setContentView(root);
    }
}
