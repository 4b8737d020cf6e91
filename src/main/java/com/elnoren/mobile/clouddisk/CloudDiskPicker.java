package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.study.account.AccountManager;

/**
 * Lets the user choose the cloud folder to save into: the folder chooser opens (the user's own
 * folders and the shared and group folders among them) and the folder shown when the user saves
 * there is handed back. At the top of the disk that is the own root folder (resid "0").
 */
public class CloudDiskPicker {

    private static final int REQUEST_PICK = 0x7004;

    public static void pick(Activity activity, final CloudDiskPickListener listener) {
        PickFragment fragment = new PickFragment();
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "cloudDiskPicker").commitNow();
        fragment.startActivityForResult(new Intent(activity, CloudChooseFolderActivity.class).putExtras(new Bundle()), REQUEST_PICK);
    }

    /**
     * Waits for the chooser's result on behalf of the caller, then goes away.
     */
    public static class PickFragment extends Fragment {
        private CloudDiskPickListener listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || listener == null) {
                return;
            }
            CloudDiskFile1 folder = data.getParcelableExtra("folder");
            if (folder == null) {
                folder = new CloudDiskFile1();
                folder.setResid("0");
                folder.setName("我的云盘");
                folder.setIsfile(false);
                folder.setPuid(AccountManager.getInstance().getAccount().getPuid());
            }
            listener.onPicked(folder, (CloudDiskFile1) data.getParcelableExtra("backup"));
        }
    }

    public interface CloudDiskPickListener {
        /**
         * folder is the chosen folder; backup, when not null, is the folder that decides its
         * owner.
         */
        void onPicked(CloudDiskFile1 folder, CloudDiskFile1 backup);
    }
}
