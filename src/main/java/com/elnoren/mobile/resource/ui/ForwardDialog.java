/*
 * Builds a list dialog of forward targets and routes the tapped item to a ForwardDialogListener.
 * The constructor fixes the item list once, from the data's type and the two mode flags. show
 * reads that same list both for the labels and to map a tapped index back to an action, so the
 * labels and handlers stay aligned. The anchor view is not used.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks where a picked course or class is to get the forward: a course offers editing (forward
 * mode 0) and its course data (share mode 0) beside its group and chat; a class offers its group
 * and chat.
 */
public class ForwardDialog {

    /**
     * The labels also act as action ids: onClick compares the tapped label against these
     * constants.
     */
    private static final String EDIT = "编辑后转发";
    private static final String COURSE = "转发到课程资料";
    private static final String GROUP = "转发到小组";
    private static final String CHAT = "转发到群聊";

    private final Object data;
    private final Activity activity;
    private final List<String> actions = new ArrayList<>();
    private ForwardDialogListener listener;

    public ForwardDialog(Object data, View anchor, Activity activity, int shareMode, int forwardMode) {
        this.data = data;
        this.activity = activity;
        // Example: a Course with forwardMode 0 and shareMode 1 gets edit, group and chat. Any
        // non-Course object gets only group and chat.
        if (data instanceof Course) {
            if (forwardMode == 0) {
                actions.add(EDIT);
            }
            if (shareMode == 0) {
                actions.add(COURSE);
            }
        }
        actions.add(GROUP);
        actions.add(CHAT);
    }

    public void setForwardDialogListener(ForwardDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(actions.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, a tap just closes the dialog.
                        if (listener == null) {
                            return;
                        }
                        String action = actions.get(which);
                        if (EDIT.equals(action)) {
                            listener.onEdit(data);
                        } else if (COURSE.equals(action)) {
                            listener.onForwardToCourse(data);
                        } else if (GROUP.equals(action)) {
                            listener.onForwardToGroup(data);
                        } else {
                            // Any label not matched above is the chat label, the only one left.
                            listener.onForwardToChat(data);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface ForwardDialogListener {
        void onEdit(Object data);

        void onForwardToCourse(Object data);

        void onForwardToGroup(Object data);

        void onForwardToChat(Object data);
    }
}
