/*
 * Builds its screen in code: three check boxes and a confirm button. Confirming packs the choices
 * into a NoticeRemindInfo, returns it with result code 101 and closes the activity.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;

/**
 * How the receivers who have not read the notice are reminded (email, SMS, phone, an hour after
 * sending); the choice comes back as "noticeRemindInfo" with result 101.
 */
public class NoticeUnreadRemindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final CheckBox email = box(root, "邮件");
        final CheckBox sms = box(root, "短信");
        final CheckBox voice = box(root, "电话");
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> {
            NoticeRemindInfo info = new NoticeRemindInfo();
            // Arguments go in the order SMS, email, phone, each 1 when checked and 0 otherwise.
            // The last argument is the current time plus one hour (3,600,000 ms).
            info.setChannels(sms.isChecked() ? 1 : 0, email.isChecked() ? 1 : 0, voice.isChecked() ? 1 : 0,
                    System.currentTimeMillis() + 3600_000L);
            // The result code is 101, not RESULT_OK, so the caller must check for 101.
            setResult(101, new Intent().putExtra("noticeRemindInfo", info));
            finish();
        });
        root.addView(done);
        setContentView(root);
    }

    /**
     * Boxes are added to root in call order, so they appear above the button that is added after
     * them.
     */
    private CheckBox box(LinearLayout root, String label) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        root.addView(box);
        return box;
    }
}
