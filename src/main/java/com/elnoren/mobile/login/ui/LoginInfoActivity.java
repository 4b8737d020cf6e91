/*
 * Shows the uid, the course and class passed in, and any remark, then fills in the name once the
 * contacts service answers. showContent rebuilds the text from the intent and the current remark
 * each time, first with the uid only, then after the contact loads, and again after the remark
 * screen returns. The profile built here is passed to UserRemarkActivity, and the new remark comes
 * back through onActivityResult.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.loader.ContactLoader;
import com.elnoren.study.contacts.manager.ContactManager;
import com.fanzhou.task.TaskCallback;

import java.util.Collections;
import java.util.List;

/**
 * The profile of the user of "uid": the name the contacts service gives, the course and class it
 * was opened from ("clazzData"), and the remark screen for that person.
 */
public class LoginInfoActivity extends BaseActivity {

    private static final int REQUEST_REMARK = 1;

    private final UserProfile profile = new UserProfile();
    /**
     * Starts empty and is never null, since showContent reads its length.
     */
    private String remark = "";
    private TextView nameView;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_info);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.login_info_title);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        profile.setUid(getIntent().getStringExtra("uid"));
        nameView = (TextView) findViewById(R.id.tv_name);
        contentView = (TextView) findViewById(R.id.tv_content);
        nameView.setText(getString(R.string.login_info_uid, profile.getUid()));
        // Shown with the uid only, until the contact loads.
        showContent();
        findViewById(R.id.btn_remark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRemark();
            }
        });
        // Asks for one contact, and the result is used as a list whose first element is that
        // person.
        ContactLoader.from(this).load(Collections.singletonList(profile.getUid()), new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // A null result, or an activity that is finishing, leaves the uid-only view.
                if (result != null && !isFinishing()) {
                    ContactPersonInfo person = ((List<ContactPersonInfo>) result).get(0);
                    profile.setName(person.getName());
                    profile.setPuid(person.getPuid());
                    nameView.setText(profile.getName());
                    // The remark is looked up by the contact's puid, not by uid.
                    remark = ContactManager.getInstance(LoginInfoActivity.this).getRemark(profile.getPuid());
                    showContent();
                }
            }
        });
    }

    private void showContent() {
        // Read from the intent on each call rather than stored.
        ChatCourseInfo clazzData = (ChatCourseInfo) getIntent().getSerializableExtra("clazzData");
        StringBuilder content = new StringBuilder("uid " + profile.getUid());
        if (clazzData != null) {
            content.append("\n").append(clazzData.getCoursename()).append(" ").append(clazzData.getClazzName());
        }
        if (remark.length() > 0) {
            content.append("\n").append(getString(R.string.login_info_remark, remark));
        }
        contentView.setText(content);
    }

    private void openRemark() {
        Bundle args = new Bundle();
        args.putSerializable("userInfo", profile);
        args.putString("friendMark", remark);
        args.putBoolean("isMyAttent", true);
        // The profile and current remark go in a bundle under "args", and the result is read back
        // from the same key.
        startActivityForResult(new Intent(this, UserRemarkActivity.class).putExtra("args", args), REQUEST_REMARK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REMARK && resultCode == RESULT_OK && data != null) {
            // A missing "remark" entry gives an empty string, which hides the remark line.
            remark = data.getBundleExtra("args").getString("remark", "");
            showContent();
        }
    }
}
