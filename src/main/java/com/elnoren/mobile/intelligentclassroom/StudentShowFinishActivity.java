/*
 * Shows a non-cancelable dialog asking whether to end the current screen push, on an otherwise
 * empty layout with swipe-back turned off. The cancel button tells ScreenPushManager to keep
 * pushing, and the end button tells it to stop. Both buttons dismiss the dialog and close the
 * activity, so it exists only for this choice.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.DialogInterface;
import android.os.Bundle;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;

/**
 * 结束共享屏幕
 */
public class StudentShowFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        // The dialog opens straight from onCreate, and because it cannot be cancelled, one of its
        // two buttons is the only way out.
        showFinishDialog();
    }

    private void showFinishDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.ic_show_finish3);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // keepPushing is called on the shared manager before finish, so the push continues
                // after this screen closes.
                ScreenPushManager.getInstance(StudentShowFinishActivity.this).keepPushing();
                finish();
            }
        });
        dialog.setPositiveButton(R.string.mission_end, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ScreenPushManager.getInstance(StudentShowFinishActivity.this).stopPush();
                finish();
            }
        });
        dialog.show();
    }

}
