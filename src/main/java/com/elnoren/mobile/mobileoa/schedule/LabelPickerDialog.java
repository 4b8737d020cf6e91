/*
 * Shows an AlertDialog whose text field starts with the current label name. On confirm, the
 * trimmed name is looked up through ScheduleDbHelper for the current account and the result is
 * handed to the Callback. The Callback must be set before the user confirms.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.elnoren.study.account.AccountManager;

/**
 * Names a schedule's label; a new name is stored as a new label of the account.
 */
public class LabelPickerDialog {

    private final Context context;
    private Callback callback;
    private int labelId;
    private String label;

    public LabelPickerDialog(Context context) {
        this.context = context;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        final EditText input = new EditText(context);
        input.setHint("标签");
        input.setText(label);
        new AlertDialog.Builder(context).setTitle("标签").setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) {
                        // A blank or whitespace-only entry clears the label with id 0 and an empty
                        // name, and touches no database.
                        callback.onLabelChanged(0, "");
                        return;
                    }
                    String account = AccountManager.getInstance().getAccount().getUid();
                    ScheduleDbHelper db = ScheduleDbHelper.getInstance(context);
                    // getLabel skips labels marked deleted, so typing a deleted name inserts a new
                    // row with dotype 1 rather than reviving the old one.
                    ScheduleLabelInfo info = db.getLabel(name, account);
                    if (info == null) {
                        info = new ScheduleLabelInfo(name);
                        info.setAccount(account);
                        info.setCreattime(System.currentTimeMillis());
                        db.insertLabel(info);
                    }
                    // Passes the object's sid, not the cid that insertLabel returns.
                    callback.onLabelChanged(info.getSid(), name);
                }).show();
    }

    public interface Callback {
        void onLabelChanged(int labelId, String labelName);
    }
}
