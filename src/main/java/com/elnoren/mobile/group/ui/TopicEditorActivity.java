/*
 * Hosts a TopicEditorFragment in flContainer with swipe-back turned off. The soft keyboard mode
 * depends on inputType in the "args" extra. Back presses go to the fragment's finishWithResult(0,
 * null), and finish turns off the exit animation.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;

public class TopicEditorActivity extends BaseActivity {
    private TopicEditorFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "args" extra must be present, since inputType is read from it straight away.
        Bundle args = getIntent().getBundleExtra("args");
        int inputType = args.getInt("inputType");
        // An inputType of 1 opens with the keyboard hidden; any other value shows it. Both modes
        // resize the window, and both are set before super.onCreate and setContentView.
        if (inputType == 1) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_editor);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        // On recreation the fragment manager has already restored the fragment, so looking it up
        // first avoids adding a second one.
        fragment = (TopicEditorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fragment == null) {
            fragment = TopicEditorFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // The fragment handles closing, and super is not called.
            fragment.finishWithResult(0, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit transition for every finish of this activity.
        overridePendingTransition(0, 0);
    }

}
