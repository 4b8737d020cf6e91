/*
 * Creates a notice folder through the backend from the name typed in the inherited batch-editing
 * screen. On success the returned Folders object is stored in the local folder store and handed
 * back to the calling activity. On failure the backend's error message is shown as a toast.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.db.FoldersDao;
import com.fanzhou.task.DataTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.ToastUtil;

/**
 * The account's notice folders; the action makes a folder of the typed name and returns it as
 * "folders".
 */
public class NoticeListFolderFragment extends NoticeFolderBatchEditingFragment {

    @Override
    protected int getActionText() {
        return R.string.notice_folder_create;
    }

    @Override
    protected void onAction(String name) {
        // An empty name sends no request and leaves the screen open.
        if (name.isEmpty()) {
            return;
        }
        new DataTask<Folders>(getContext(), ApiUrls.getCreateFolderUrl(name), Folders.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                TData data = (TData) result;
                // The callback can arrive after the fragment is detached; isAdded() keeps the
                // getActivity() and getContext() calls below from running then.
                if (data == null || !isAdded()) {
                    return;
                }
                // Only result 1 with data counts as success; result 1 without data also falls
                // through to the toast.
                if (data.getResult() == 1 && data.getData() != null) {
                    Folders folder = (Folders) data.getData();
                    // The folder is saved locally before the activity finishes.
                    FoldersDao.getInstance(getContext()).save(folder);
                    Intent intent = new Intent();
                    intent.putExtra("folders", folder);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    ToastUtil.showToast(getContext(), data.getErrorMsg());
                }
            }
        }).execute();
    }
}
