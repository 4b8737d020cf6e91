/*
 * Shows the account's message-holding folders and lets the user create, rename and delete them,
 * each IMAP call running on a background thread through MailHelper. MailHelper reports back
 * through the FolderCallback methods, and each success reloads the whole list from the server. A
 * failure reported there, or an exception thrown by the call, ends in a toast on the UI thread.
 * The static helpers connect and listFolders open their own store from AppState's session and
 * account, and the batch editor uses them too.
 */
package com.elnoren.email.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.common.AppState;
import com.elnoren.email.service.MailHelper;
import com.elnoren.email.utils.FolderCallback;
import com.elnoren.email.utils.MailLog;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * 文件夹: the account's folders; a tap opens one in the mail home, a long press renames or deletes
 * it, the field above creates one.
 */
public class CreateFolderActivity extends BaseActivity implements FolderCallback {
    private EditText nameView;
    private ArrayAdapter<String> adapter;
    private final List<String> folders = new ArrayList<String>();

    /** Opens the signed-in account's IMAP store, as MailHelper does for each call. */
    static Store connect() throws MessagingException {
        // Both AppState fields are read without a check, so a login must have set them first.
        Store store = AppState.session.getStore("imap");
        store.connect(AppState.mailAccount.getServerName(), AppState.mailAccount.getLoginName(), AppState.mailAccount.getPassword());
        return store;
    }

    /** Full names of the folders that hold mail. */
    static List<String> listFolders() throws MessagingException {
        Store store = connect();
        try {
            List<String> names = new ArrayList<String>();
            // list("*") returns folders at every depth below the root, not only the top level.
            for (Folder folder : store.getDefaultFolder().list("*")) {
                // Folders that can hold only other folders are left out, since they cannot hold
                // mail.
                if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
                    names.add(folder.getFullName());
                }
            }
            return names;
        } finally {
            // The store is closed even when listing throws, so no connection stays open.
            store.close();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_folders;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_create_folder_title));
        nameView = (EditText) findViewById(R.id.et_email_input);
        ((Button) findViewById(R.id.btn_email_action)).setText(R.string.email_create);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders);
        ((ListView) findViewById(R.id.lv_email)).setAdapter(adapter);
        loadFolders();
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.btn_email_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = nameView.getText().toString().trim();
                // A blank or all-space name is ignored, with no message.
                if (name.length() > 0) {
                    run(new Op() {
                        public void run(MailHelper helper) throws Exception {
                            helper.createFolder(name, CreateFolderActivity.this);
                        }
                    });
                }
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_email);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The home shows a custom folder from this extra in onNewIntent.
                Intent intent = new Intent(CreateFolderActivity.this, EmailPullHomeActivity.class);
                intent.putExtra(EmailPullHomeActivity.MYFOLDER_TYPE_KEY, folders.get(position));
                // With both flags set, an existing home instance receives the intent, and the
                // screens above it, this one included, are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                editFolder(folders.get(position));
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    private void editFolder(final String oldName) {
        final EditText input = new EditText(this);
        input.setText(oldName);
        input.setHint(R.string.email_rename);
        new AlertDialog.Builder(this).setTitle(oldName).setView(input)
                .setPositiveButton(R.string.email_rename, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The new name is passed on as typed, trimmed but not checked, even when
                        // it is empty or unchanged.
                        final String newName = input.getText().toString().trim();
                        run(new Op() {
                            public void run(MailHelper helper) throws Exception {
                                helper.renameFolder(oldName, newName, CreateFolderActivity.this);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.email_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        run(new Op() {
                            public void run(MailHelper helper) throws Exception {
                                helper.deleteFolder(oldName, CreateFolderActivity.this, false);
                            }
                        });
                    }
                }).show();
    }

    private interface Op {
        void run(MailHelper helper) throws Exception;
    }

    private void run(final Op op) {
        final MailHelper helper = MailHelper.getInstance(this);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    op.run(helper);
                } catch (Exception e) {
                    MailLog.e("CreateFolderActivity", e.getMessage());
                    // An exception thrown by the call ends in the same failure callback MailHelper
                    // uses, with type 0.
                    onFailure(0);
                }
            }
        });
    }

    private void loadFolders() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // null marks a failed listing, so the UI thread can tell it apart from an account
                // with no folders.
                List<String> names = null;
                try {
                    names = listFolders();
                } catch (Exception e) {
                    MailLog.e("CreateFolderActivity", e.getMessage());
                }
                final List<String> loaded = names;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            ToastUtils.showShort(CreateFolderActivity.this, R.string.email_failed);
                            return;
                        }
                        folders.clear();
                        folders.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Every change reloads the full list from the server instead of editing the local copy, so the
     * names shown match the server's.
     */
    public void onFolderCreated(String folderName) {
        loadFolders();
    }

    public void onFolderDeleted(String folderName) {
        loadFolders();
    }

    public void onFolderRenamed(String oldName, String newName) {
        loadFolders();
    }

    public void onFailure(int type) {
        // Posted to the UI thread, since run calls this from its background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(CreateFolderActivity.this, R.string.email_failed);
            }
        });
    }
}
