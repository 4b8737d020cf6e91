/*
 * Builds a mail from the three edit fields and stores it on the IMAP server as a draft instead of
 * sending it. The click handler picks the target folder. saveDraft then builds the MimeMessage
 * from AppState's session and account and appends it through a Store from
 * CreateFolderActivity.connect. It reports back with runOnUiThread and closes the screen only
 * after a successful append.
 */
package com.elnoren.email.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnoren.email.R;
import com.elnoren.email.common.AppState;
import com.elnoren.email.utils.MailLog;
import com.elnoren.email.utils.SpHelper;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 写信 (editType 2: a new mail). The account has no outgoing server, so the mail is kept as a
 * draft: appended to the drafts folder (extra "emailType" when opened from it, else the account's
 * drafts folder), which is created when missing.
 */
public class EditEmailActivity extends BaseActivity {
    /**
     * Recipient text as typed; it is trimmed before use, while subject and body are passed on
     * unchanged.
     */
    private EditText toView;
    private EditText subjectView;
    private EditText bodyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_edit;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.email_edit_email_title));
        toView = (EditText) findViewById(R.id.et_email_to);
        subjectView = (EditText) findViewById(R.id.et_email_subject);
        bodyView = (EditText) findViewById(R.id.et_email_body);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.btn_email_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folder = getIntent().getStringExtra("emailType");
                if (TextUtils.isEmpty(folder)) {
                    // When the caller passed no folder, this falls back to the drafts folder name
                    // saved by the settings screen under this key.
                    folder = new SpHelper(EditEmailActivity.this, "spConfigInfo").getString("sp_draft_folder_name");
                }
                saveDraft(folder, toView.getText().toString().trim(), subjectView.getText().toString(),
                        bodyView.getText().toString());
            }
        });
    }

    private void saveDraft(final String folderName, final String to, final String subject, final String body) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Stays false unless every step through the append finished, so any exception
                // leaves the screen open with the failure toast.
                boolean saved = false;
                try {
                    MimeMessage message = new MimeMessage(AppState.session);
                    message.setFrom(new InternetAddress(AppState.mailAccount.getLoginName()));
                    // A draft may have no recipient; parse runs only on non-empty text, so an
                    // empty field stores the draft without a TO header.
                    if (to.length() > 0) {
                        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                    }
                    message.setSubject(subject, "UTF-8");
                    message.setText(body, "UTF-8");
                    message.setSentDate(new java.util.Date());
                    // Set on the message before the append, so the flag goes with it into the
                    // folder.
                    message.setFlag(Flags.Flag.DRAFT, true);
                    Store store = CreateFolderActivity.connect();
                    try {
                        Folder folder = store.getFolder(folderName);
                        // A missing folder is first created as one that holds messages, so saving
                        // into a name that is not yet on the server still works.
                        if (!folder.exists()) {
                            folder.create(Folder.HOLDS_MESSAGES);
                        }
                        folder.appendMessages(new Message[] { message });
                    } finally {
                        // Closed in finally so the connection is released even when the append
                        // throws; saved is set only after this block completes normally.
                        store.close();
                    }
                    saved = true;
                } catch (Exception e) {
                    MailLog.e("EditEmailActivity", e.getMessage());
                }
                // Copied into a final local because the anonymous UI Runnable can only capture
                // final values.
                final boolean done = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(EditEmailActivity.this, done ? R.string.email_draft_saved : R.string.email_failed);
                        if (done) {
                            finish();
                        }
                    }
                });
            }
        });
    }
}
