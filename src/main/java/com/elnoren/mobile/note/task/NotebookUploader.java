/*
 * On a background executor, posts the local notebooks with can_sync 0 to the notebook upload
 * address. The form holds the account's puid and the notebooks serialised to JSON.
 */
package com.elnoren.mobile.note.task;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NotebookDao;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.Http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the notebooks handed over for sending (canSync 0) to the backend.
 */
public class NotebookUploader {

    private static NotebookUploader instance;
    private final Context context;

    public static synchronized NotebookUploader getInstance(Context context) {
        if (instance == null) {
            instance = new NotebookUploader(context.getApplicationContext());
        }
        return instance;
    }

    private NotebookUploader(Context context) {
        this.context = context;
    }

    public void upload() {
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The list is read inside the task, so it reflects the database when the task
                // runs, not when upload was called. An empty list is still posted.
                List<NoteBook> notebooks = NotebookDao.getInstance(context).getNotebooks(0);
                List<NameValuePair> form = new ArrayList<>();
                form.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
                form.add(new BasicNameValuePair("notebooks", JsonHelper.getInstance().toJson(notebooks)));
                // The response is not read and no notebook's can_sync is changed here, so the same
                // notebooks are sent again on the next call.
                Http.post(ApiUrls.getNotebookUploadUrl(), form);
            }
        });
    }
}
