/*
 * Exercises the folder, batch editing, search, draft and settings screens against a GreenMail
 * server holding 'report' and 'lunch'. Each test first logs in by calling
 * MailSessionLoader.loadInBackground directly on the test thread, before any screen is built.
 * Results are checked both through the views and directly on the server, through
 * CreateFolderActivity.connect and JavaMail. Wait.until polls across the asynchronous server round
 * trips.
 */
package com.elnoren.email.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.MailServer;
import com.elnoren.email.R;
import com.elnoren.email.loader.MailSessionLoader;
import com.elnoren.mobile.Wait;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EmailScreensTest {
    private GreenMail mail;

    @Before
    public void setUp() throws Exception {
        mail = MailServer.start("report", "lunch");
        // Calling loadInBackground directly finishes the login before the test body starts.
        new MailSessionLoader(RuntimeEnvironment.getApplication(), MailServer.USER, MailServer.PASSWORD, false).loadInBackground();
    }

    @After
    public void tearDown() {
        mail.stop();
    }

    private static List<String> items(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf makes the comparison independent of the adapter's item type.
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    /**
     * Opens a new connection on each call, read-only, and prefetches flags and envelopes for the
     * callers' isSet and getSubject.
     */
    private static Message[] messages(String folderName) throws Exception {
        Store store = CreateFolderActivity.connect();
        Folder folder = store.getFolder(folderName);
        folder.open(Folder.READ_ONLY);
        Message[] messages = folder.getMessages();
        folder.fetch(messages, new javax.mail.FetchProfile() { { add(javax.mail.FetchProfile.Item.FLAGS); add(javax.mail.FetchProfile.Item.ENVELOPE); } });
        return messages;
    }

    /**
     * Exceptions are rethrown unchecked, so callers need not declare them.
     */
    private static boolean seen(int index) {
        try {
            // Indexes follow server order, with 'report' at 0 and 'lunch' at 1.
            return messages("INBOX")[index].isSet(Flags.Flag.SEEN);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void foldersAreCreatedRenamedDeletedAndOpened() {
        CreateFolderActivity activity = Robolectric.buildActivity(CreateFolderActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_email);
        // A fresh account lists only INBOX.
        Wait.until(() -> items(list).equals(java.util.Arrays.asList("INBOX")));
        ((EditText) activity.findViewById(R.id.et_email_input)).setText("Work");
        Wait.tap(activity.findViewById(R.id.btn_email_action));
        Wait.until(() -> items(list).contains("Work"));

        // A long press opens a dialog whose view is the name field. The positive button renames to
        // the typed text, and a later long press uses the negative button to delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, items(list).indexOf("Work"), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Done");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> items(list).contains("Done") && !items(list).contains("Work"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, items(list).indexOf("Done"), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> items(list).equals(java.util.Arrays.asList("INBOX")));

        // Tapping a folder opens the home screen on it, passing the name through
        // MYFOLDER_TYPE_KEY.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailPullHomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("INBOX", open.getStringExtra(EmailPullHomeActivity.MYFOLDER_TYPE_KEY));
    }

    @Test
    public void checkedMailsAreMarkedReadAndDeletedToTheTrash() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchEditingEmailActivity.class)
                .putExtra("fromEmailType", "INBOX").putExtra("email_page_index", 1);
        BatchEditingEmailActivity activity = Robolectric.buildActivity(BatchEditingEmailActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_email);
        // The list shows 'lunch' first, while the server holds it at index 1.
        Wait.until(() -> items(list).equals(java.util.Arrays.asList("lunch", "report")));
        list.setItemChecked(0, true);
        Wait.tap(activity.findViewById(R.id.btn_email_read));
        // Checking list row 0 marks server message 1 as seen, so 'report' at index 0 must stay
        // unseen.
        Wait.until(() -> seen(1));
        assertTrue(!seen(0));

        // Row 0 is still 'lunch'. Deleting it moves it to Trash and leaves 'report' in the list.
        list.setItemChecked(0, true);
        Wait.tap(activity.findViewById(R.id.btn_email_delete));
        Wait.until(() -> items(list).equals(java.util.Arrays.asList("report")));
        assertEquals("lunch", messages("Trash")[0].getSubject());
    }

    @Test
    public void searchFindsTheFoldersMailsBySubjectOrSender() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("emailType", "INBOX");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_email);
        ((EditText) activity.findViewById(R.id.et_email_input)).setText("lun");
        Wait.tap(activity.findViewById(R.id.btn_email_action));
        // 'lun' matches only the subject 'lunch'. The sender address matches both mails, since
        // MailServer sends each of them from that address.
        Wait.until(() -> items(list).equals(java.util.Arrays.asList("lunch")));
        ((EditText) activity.findViewById(R.id.et_email_input)).setText("bob@mail.test");
        Wait.tap(activity.findViewById(R.id.btn_email_action));
        Wait.until(() -> items(list).size() == 2);
    }

    @Test
    public void aWrittenMailIsKeptInTheDrafts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEmailActivity.class).putExtra("editType", 2);
        EditEmailActivity activity = Robolectric.buildActivity(EditEmailActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_email_to)).setText("bob@mail.test");
        ((EditText) activity.findViewById(R.id.et_email_subject)).setText("plan");
        ((EditText) activity.findViewById(R.id.et_email_body)).setText("see you");
        Wait.tap(activity.findViewById(R.id.btn_email_action));
        // Saving finishes the activity. The draft is then read back as the first message of the
        // server's Drafts folder.
        Wait.until(activity::isFinishing);
        Message draft = messages("Drafts")[0];
        assertEquals("plan", draft.getSubject());
        assertEquals("bob@mail.test", draft.getRecipients(Message.RecipientType.TO)[0].toString());
        assertTrue(draft.isSet(Flags.Flag.DRAFT));
    }

    @Test
    public void aSetFolderNameOutlivesTheNextLogin() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        android.view.ViewGroup box = activity.findViewById(R.id.ll_email_folder_names);
        // Child 3 of the folder-name box holds the drafts folder name, which starts as Drafts.
        assertEquals("Drafts", ((TextView) box.getChildAt(3)).getText().toString());
        ((TextView) box.getChildAt(3)).setText("Entwürfe");
        Wait.tap(activity.findViewById(R.id.btn_email_action));
        // After a fresh login, sp_draft_folder_name must still hold the edited value.
        new MailSessionLoader(RuntimeEnvironment.getApplication(), MailServer.USER, MailServer.PASSWORD, false).loadInBackground();
        assertEquals("Entwürfe", RuntimeEnvironment.getApplication().getSharedPreferences("spConfigInfo", Context.MODE_PRIVATE)
                .getString("sp_draft_folder_name", null));
    }
}
