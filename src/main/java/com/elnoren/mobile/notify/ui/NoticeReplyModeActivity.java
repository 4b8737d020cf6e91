/*
 * Lets the user switch a notice between two reply modes, held as the strings "1" and "0", and
 * hands the chosen mode back to the caller. onCreate reads the current mode from the intent.
 * updateReplyMode keeps the two check icons and the field in step, and going back returns the mode
 * with RESULT_OK.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.fanzhou.util.ToastUtil;

/**
 * 公告回复模式切换页
 */

public class NoticeReplyModeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView replyIcon;
    private ImageView commentIcon;

    private String replyMode = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        setContentView(R.layout.activity_notice_reply_mode);
        initViews();
        replyMode = getIntent().getStringExtra("replyMode");
        // Only "1" selects the reply option. Any other value, including a missing extra, falls to
        // the comment option and resets replyMode to "0".
        updateReplyMode("1".equals(replyMode));
    }

    private void initViews() {
        TextView header_back = (TextView) findViewById(R.id.tvBack);
        TextView header_text = (TextView) findViewById(R.id.tvFinish);
        View replyView = findViewById(R.id.rl_reply);
        View commentView = findViewById(R.id.rl_comment);
        replyIcon = (ImageView) findViewById(R.id.iv_reply);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);
        header_back.setOnClickListener(this);
        header_text.setOnClickListener(this);
        replyView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        // The finish button is hidden, so tvBack is the visible way out.
        header_text.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.rl_reply) {
            // A tap acts only when it changes the mode, so tapping the option already selected
            // shows no toast.
            if ("0".equals(replyMode)) {
                updateReplyMode(true);
                ToastUtil.showToast(this, R.string.notice_letter_mode_success);
            }
        } else if (v.getId() == R.id.rl_comment) {
            if ("1".equals(replyMode)) {
                updateReplyMode(false);
                ToastUtil.showToast(this, R.string.notice_letter_mode_success);
            }
        } else if (v.getId() == R.id.tvBack) {
            onBackPressed();
        } else if (v.getId() == R.id.tvFinish) {
            onBackPressed();
        }
    }

    private void updateReplyMode(boolean b) {
        // Setting resource 0 clears an icon, so exactly one of the two icons is shown.
        replyIcon.setImageResource(b ? R.drawable.ic_notice_reply_mode : 0);
        commentIcon.setImageResource(b ? 0 : R.drawable.ic_notice_reply_mode);
        replyMode = b ? "1" : "0";
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with the current mode, even if it never changed. It then
        // finishes directly instead of calling the base back handling.
        final Intent intent = new Intent();
        intent.putExtra("replyMode", replyMode);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
