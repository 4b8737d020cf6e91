/*
 * Shows a ReplyMeFragment built from the intent's "args" bundle extra inside flContainer. Pressing
 * back finishes the activity directly instead of running the default back handling.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ReplyMeFragment;

public class ReplyMeListActivity extends BaseActivity {
    private ReplyMeFragment replyMeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        replyMeFragment = ReplyMeFragment.newInstance(getIntent().getBundleExtra("args"));
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, replyMeFragment).commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
