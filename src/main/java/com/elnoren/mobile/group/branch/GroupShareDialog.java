/*
 * Shows a two-button alert and turns each choice into a call on the callback from setCallback.
 * That callback has to be set before showPopup, because the listeners call it without a check. The
 * positive button reports onShareToGroup and the negative one onShareCanceled. onDismiss follows
 * whenever the alert closes: after either button as well as on back or a tap outside.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Asks whether a resource forwarded to a group goes into the group's data or is posted as a topic.
 */
public class GroupShareDialog {

    public interface GroupShareCallback {
        void onShareToGroup();

        void onShareCanceled();

        void onDismiss();
    }

    private final Activity activity;
    private GroupShareCallback callback;

    public GroupShareDialog(View anchor, Activity activity) {
        this.activity = activity;
    }

    public void setCallback(GroupShareCallback callback) {
        this.callback = callback;
    }

    public void showPopup() {
        new AlertDialog.Builder(activity)
                .setMessage("转发到小组资料，还是发成话题？")
                .setPositiveButton("转到资料", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onShareToGroup();
                    }
                })
                .setNegativeButton("发成话题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button, the topic choice, is reported through
                        // onShareCanceled.
                        callback.onShareCanceled();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Also runs right after either button, since a button tap closes the
                        // alert.
                        callback.onDismiss();
                    }
                })
                .show();
    }
}
