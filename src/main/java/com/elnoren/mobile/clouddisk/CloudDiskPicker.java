package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;

/**
 * Lets the user choose the cloud folder to save into. The user's own disk offers its root folder
 * (resid "0").
 */
public class CloudDiskPicker {

    public static void pick(Activity activity, final CloudDiskPickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("保存到")
                .setItems(new String[]{"我的云盘"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloudDiskFile1 root = new CloudDiskFile1();
                        root.setResid("0");
                        root.setName("我的云盘");
                        root.setIsfile(false);
                        root.setPuid(AccountManager.getInstance().getAccount().getPuid());
                        listener.onPicked(root, null);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface CloudDiskPickListener {
        /**
         * folder is the chosen folder; backup, when not null, is the folder that decides its
         * owner.
         */
        void onPicked(CloudDiskFile1 folder, CloudDiskFile1 backup);
    }
}
