/*
 * Lists the subjects of the folder's newest mails in a multiple-choice list, loading them on a
 * background thread through MailHelper. A parallel list of uids lets a checked position name its
 * message. Each button collects the checked uids and runs one mail operation off the main thread.
 * A successful operation sends the home a refresh broadcast, and either way the list is then
 * reloaded. Errors are logged and shown as a toast on the UI thread.
 */
package com.elnoren.email.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.service.MailHelper;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.utils.MailLog;
import com.elnoren.email.utils.SpHelper;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.Flags;

/**
 * 批量编辑: the mails of the folder (extra "fromEmailType") as far as the home's list had loaded
 * them ("email_page_index" pages, newest first); the checked ones are marked read or unread,
 * moved to another folder or deleted (moved to the trash, or removed when already there).
 */
public class BatchEditingEmailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mails per page of the home list; the page count from the intent times this gives how many of
     * the newest mails to show.
     */
    private static final int PAGE_SIZE = 20;

    private String folderName;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<String> subjects = new ArrayList<String>();
    /**
     * Kept in the same order and at the same length as subjects, so position i in the list view is
     * uid i. Both lists are replaced together, on the UI thread only.
     */
    private final List<Long> uids = new ArrayList<Long>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_batch;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_batch_editing_email_title));
        folderName = getIntent().getStringExtra("fromEmailType");
        listView = (ListView) findViewById(R.id.lv_email);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, subjects);
        listView.setAdapter(adapter);
        load();
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.btn_email_read).setOnClickListener(this);
        findViewById(R.id.btn_email_unread).setOnClickListener(this);
        findViewById(R.id.btn_email_move).setOnClickListener(this);
        findViewById(R.id.btn_email_delete).setOnClickListener(this);
    }

    private void load() {
        // For example, a page index of 3 gives 60 mails; without the extra, it is one page of 20.
        final int count = getIntent().getIntExtra("email_page_index", 1) * PAGE_SIZE;
        final MailHelper helper = MailHelper.getInstance(this);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> names = new ArrayList<String>();
                final List<Long> ids = new ArrayList<Long>();
                try {
                    List<Long> all = helper.listUids(folderName);
                    // Reversed so that the end of the list from listUids comes first; the sublist
                    // below then keeps that end.
                    Collections.reverse(all);
                    // min keeps the sublist within bounds when the folder holds fewer mails than
                    // asked for; for example, 12 mails with a count of 20 gives all 12.
                    List<Long> wanted = all.subList(0, Math.min(count, all.size()));
                    long[] array = new long[wanted.size()];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = wanted.get(i);
                    }
                    List<MailParser> mails = helper.fetchMailsByUid(folderName, array);
                    if (mails != null) {
                        for (MailParser mail : mails) {
                            names.add(mail.getSubject());
                            // Uids are taken from the fetched mails rather than from the requested
                            // array, so each subject stays paired with its own uid in the order
                            // fetchMailsByUid returns them.
                            ids.add(Long.parseLong(mail.getUid()));
                        }
                    }
                } catch (Exception e) {
                    failed(e);
                    // After a failure, the list keeps what it showed before.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subjects.clear();
                        subjects.addAll(names);
                        uids.clear();
                        uids.addAll(ids);
                        // Choices are cleared together with the new data, because old checked
                        // positions would otherwise point at different mails.
                        listView.clearChoices();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private long[] checkedUids() {
        List<Long> checked = new ArrayList<Long>();
        // The array can keep entries for items that were unchecked again, with value false, so
        // only true values are taken.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i)) {
                checked.add(uids.get(positions.keyAt(i)));
            }
        }
        long[] array = new long[checked.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = checked.get(i);
        }
        return array;
    }

    @Override
    public void onClick(View view) {
        final long[] checked = checkedUids();
        // With nothing checked, a button does nothing and shows no message.
        if (checked.length == 0) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.btn_email_move) {
            chooseFolder(checked);
            return;
        }
        // The trash folder name comes from stored preferences and is read before the work is
        // handed to the background thread.
        final String trash = new SpHelper(this, "spConfigInfo").getString("sp_delete_folder_name");
        apply(new Op() {
            public void run(MailHelper helper) throws Exception {
                if (id == R.id.btn_email_read) {
                    helper.setMessagesFlagByUid(folderName, checked, Flags.Flag.SEEN);
                } else if (id == R.id.btn_email_unread) {
                    for (long uid : checked) {
                        helper.markUnreadByUid(folderName, uid);
                    }
                } else if (folderName.equals(trash)) {
                    // Mails already in the trash are only flagged DELETED instead of being moved.
                    helper.setMessagesFlagByUid(folderName, checked, Flags.Flag.DELETED);
                } else {
                    // A new account may have no trash folder yet; creating an existing one fails quietly.
                    helper.createFolder(trash, null);
                    helper.moveMessagesByUid(folderName, checked, trash);
                }
            }
        });
    }

    private void chooseFolder(final long[] checked) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<String> folders = CreateFolderActivity.listFolders();
                    // The current folder is taken out of the choices, so it is not offered as a
                    // move target.
                    folders.remove(folderName);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(BatchEditingEmailActivity.this).setTitle(R.string.email_move)
                                    .setItems(folders.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, final int which) {
                                            apply(new Op() {
                                                public void run(MailHelper helper) throws Exception {
                                                    // which indexes the same list whose array filled the
                                                    // dialog, so it names the tapped folder.
                                                    helper.moveMessagesByUid(folderName, checked, folders.get(which));
                                                }
                                            });
                                        }
                                    }).show();
                        }
                    });
                } catch (Exception e) {
                    failed(e);
                }
            }
        });
    }

    private interface Op {
        void run(MailHelper helper) throws Exception;
    }

    /**
     * Runs the operation on a background thread with the shared MailHelper. On success it
     * broadcasts a refresh to the home; on failure it shows a toast. Either way it then reloads
     * this list.
     */
    private void apply(final Op op) {
        final MailHelper helper = MailHelper.getInstance(this);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    op.run(helper);
                    // The home rebuilds its inbox list on this action.
                    sendBroadcast(new Intent(EmailPullHomeActivity.REFRESH_FRAGMENT_ACTION));
                } catch (Exception e) {
                    failed(e);
                }
                // The reload also follows a failure, so the list reflects the server after either
                // outcome and the checks are cleared.
                load();
            }
        });
    }

    private void failed(Exception e) {
        MailLog.e("BatchEditingEmailActivity", e.getMessage());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(BatchEditingEmailActivity.this, R.string.email_failed);
            }
        });
    }
}
