/*
 * Tells the student that their network differs from the teacher's, in a non-cancelable dialog with
 * a single button that stops the screen push through ScreenPushManager and closes the activity.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.DialogInterface;
import android.os.Bundle;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;

public class StudentShowNetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        showNetworkDialog();
    }

    private void showNetworkDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setMessage(R.string.ic_network_teacher_not_same);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.dialog_down_course_chapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The application context is passed so the manager lookup does not depend on this
                // activity, which finishes right after.
                ScreenPushManager.getInstance(getApplicationContext()).stopPush();
                finish();
            }
        });
        dialog.show();
    }
}
