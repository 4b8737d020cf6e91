/*
 * Wraps one AlertDialog, built in the constructor with a title, a message and a cancel button. The
 * setters only replace the message text, so they work before or after show. The listener is read
 * when the button is pressed, so it may be set after construction.
 */
package com.elnoren.mobile.clouddisk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Shows a file upload's progress, then its success or failure; cancel and retry go to the listener.
 */
public class UploadProgressDialog {

    public interface UploadProgressListener {
        void onCancel();

        void onRetry();
    }

    private final AlertDialog dialog;
    private UploadProgressListener listener;

    public UploadProgressDialog(Context context, View anchor) {
        dialog = new AlertDialog.Builder(context).setTitle("上传").setMessage("正在上传…")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }).create();
    }

    public void setListener(UploadProgressListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Both numbers are shown as given, with a "KB" suffix; UploadTask2 reports its progress in
     * kilobytes.
     */
    public void setProgress(int uploaded, int total) {
        dialog.setMessage("正在上传… " + uploaded + "/" + total + " KB");
    }

    public void showSuccess() {
        dialog.setMessage("上传成功");
    }

    public void showFailure() {
        dialog.setMessage("上传失败");
    }
}
