/*
 * Runs a server-side search in one IMAP folder and shows the subjects of the matching mails in a
 * plain list. The button reads the query, and search opens the folder read-only on a Store from
 * CreateFolderActivity.connect. It gathers the subjects into a fresh list and posts that list to
 * the UI thread, where it replaces the shared subjects list behind the adapter. A null result
 * means the search failed, and an empty one means nothing matched.
 */
package com.elnoren.email.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.utils.MailLog;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SubjectTerm;

/**
 * 搜索邮件: searches the folder it was opened for (extra "emailType") on the server for mails
 * whose subject or sender holds the text, and lists their subjects.
 */
public class SearchActivity extends BaseActivity {
    private EditText queryView;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list of the adapter; it is changed only inside the runOnUiThread block and cleared
     * before each new result is added.
     */
    private final List<String> subjects = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        // Reuses a layout with an input field, an action button and a list; initViews changes the
        // hint and the button text.
        return R.layout.activity_email_folders;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_search_title));
        queryView = (EditText) findViewById(R.id.et_email_input);
        queryView.setHint(R.string.email_search_hint);
        ((Button) findViewById(R.id.btn_email_action)).setText(R.string.email_search_hint);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subjects);
        ((ListView) findViewById(R.id.lv_email)).setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.btn_email_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = queryView.getText().toString().trim();
                // A query that is blank after trimming does nothing: no search and no toast.
                if (query.length() > 0) {
                    search(getIntent().getStringExtra("emailType"), query);
                }
            }
        });
    }

    private void search(final String folderName, final String query) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Remains null unless the folder opened, so the UI step can tell a failure (null)
                // from a search with no matches (empty list).
                List<String> found = null;
                Store store = null;
                Folder folder = null;
                try {
                    store = CreateFolderActivity.connect();
                    folder = store.getFolder(folderName);
                    folder.open(Folder.READ_ONLY);
                    found = new ArrayList<String>();
                    // The OrTerm matches a mail whose subject or From text contains the query, and
                    // the server does the matching; for example, the query "report" finds the
                    // subject "Monthly report".
                    for (Message message : folder.search(new OrTerm(new SubjectTerm(query), new FromStringTerm(query)))) {
                        String subject = message.getSubject();
                        // A mail without a subject still gets a row, as an empty string, so every
                        // match appears in the list.
                        found.add(subject != null ? subject : "");
                    }
                    folder.close(false);
                    store.close();
                } catch (Exception e) {
                    MailLog.e("SearchActivity", e.getMessage());
                } finally {
                    // Closes whatever an exception left open; isOpen and isConnected skip what the
                    // try already closed, and close errors are swallowed so they cannot change the
                    // result.
                    try {
                        if (folder != null && folder.isOpen()) {
                            folder.close(false);
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (store != null && store.isConnected()) {
                            store.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
                final List<String> result = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            ToastUtils.showShort(SearchActivity.this, R.string.email_failed);
                            return;
                        }
                        // Each result replaces the previous list rather than adding to it.
                        subjects.clear();
                        subjects.addAll(result);
                        adapter.notifyDataSetChanged();
                        if (result.isEmpty()) {
                            ToastUtils.showShort(SearchActivity.this, R.string.email_empty);
                        }
                    }
                });
            }
        });
    }
}
