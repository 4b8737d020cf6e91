/*
 * Drives the home activity under Robolectric, with a local GreenMail server for the tests that
 * need one. Login data is written straight into the spConfigInfo shared preferences before the
 * activity is built. Wait.until then polls until the lists or navigation settle. The cases cover a
 * missing or unusable login leading to AccountActivity, the inbox and unread lists, deletions in
 * BatchEditingEmailActivity reaching the home list, and the offline toast. The static session is
 * reset before each test and the server is stopped after it, so no login carries between tests.
 */
package com.elnoren.email.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.MailServer;
import com.elnoren.email.R;
import com.elnoren.email.common.AppState;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EmailPullHomeActivityTest {
    private GreenMail mail;

    @Before
    public void setUp() {
        // This keeps a session from an earlier test from being reused.
        AppState.session = null;
    }

    @After
    public void tearDown() {
        if (mail != null) {
            // mail is non-null only in the tests that started a server.
            mail.stop();
        }
    }

    private void storeLogin(String password) {
        // commit writes synchronously, so the stored account is in place before the activity reads
        // it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("spConfigInfo", Context.MODE_PRIVATE).edit()
                .putString("sp_userName", MailServer.USER).putString("sp_password", password)
                .putString("sp_inbox_folder_name", "INBOX").commit();
    }

    @Test
    public void withoutAStoredAccountTheAccountPageOpens() {
        EmailPullHomeActivity activity = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        // With no stored account, the activity finishes during setup, so no waiting is needed.
        assertTrue(activity.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredAccountLogsInAndShowsItsInbox() throws Exception {
        mail = MailServer.start("hello");
        storeLogin(MailServer.PASSWORD);
        EmailPullHomeActivity activity = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        // Login and fetch run asynchronously, so this polls until the list exists and holds the
        // one mail sent.
        Wait.until(() -> {
            ListView list = activity.findViewById(R.id.lv_email);
            return list != null && list.getAdapter().getCount() == 1;
        });
        assertEquals(MailServer.USER, ((TextView) activity.findViewById(R.id.tv_actionbar)).getText().toString());
        assertEquals("hello", ((ListView) activity.findViewById(R.id.lv_email)).getAdapter().getItem(0));

        Wait.tap(activity.findViewById(R.id.ll_search_area));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search page receives the current folder name in the emailType extra.
        assertEquals("INBOX", search.getStringExtra("emailType"));
    }

    /** The mails that the folder shown in the home lists. */
    private static List<Object> shownMails(EmailPullHomeActivity activity) {
        // Items are gathered only from fragments that are not hidden and have a view, so only the
        // list on screen counts.
        List<Object> mails = new ArrayList<Object>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden() && fragment.getView() != null) {
                ListView list = fragment.getView().findViewById(R.id.lv_email);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    mails.add(list.getAdapter().getItem(i));
                }
            }
        }
        return mails;
    }

    @Test
    public void theUnreadBoxListsOnlyMailNotReadYet() throws Exception {
        mail = MailServer.start("report", "lunch");
        storeLogin(MailServer.PASSWORD);
        EmailPullHomeActivity activity = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        Wait.until(() -> shownMails(activity).size() == 2);
        // A separate JavaMail connection marks server message 1 as seen. That is 'report', sent
        // first, so only 'lunch' should stay unread.
        Store store = CreateFolderActivity.connect();
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        inbox.getMessage(1).setFlag(Flags.Flag.SEEN, true);
        // close(false) leaves the folder without expunging; the flag itself is not removed by
        // this.
        inbox.close(false);
        store.close();

        Wait.tap(activity.findViewById(R.id.bar_iv_box_menu));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The test relies on the first popup entry switching the home to the unread list.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Wait.until(() -> shownMails(activity).equals(Arrays.asList("lunch")));
    }

    @Test
    public void mailsDeletedInTheBatchEditLeaveTheInbox() throws Exception {
        mail = MailServer.start("report", "lunch");
        storeLogin(MailServer.PASSWORD);
        EmailPullHomeActivity activity = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        // The list shows 'lunch', sent second, above 'report'.
        Wait.until(() -> shownMails(activity).equals(Arrays.asList("lunch", "report")));
        Intent edit = new Intent(activity, BatchEditingEmailActivity.class).putExtra("fromEmailType", "INBOX").putExtra("email_page_index", 1);
        BatchEditingEmailActivity batch = Robolectric.buildActivity(BatchEditingEmailActivity.class, edit).setup().get();
        ListView list = batch.findViewById(R.id.lv_email);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        // Row 0 is 'lunch', so deleting it in the batch screen must leave only 'report' in the
        // home list as well.
        list.setItemChecked(0, true);
        Wait.tap(batch.findViewById(R.id.btn_email_delete));
        Wait.until(() -> shownMails(activity).equals(Arrays.asList("report")));
    }

    @Test
    public void aBadPasswordLeadsToTheAccountPage() throws Exception {
        mail = MailServer.start();
        storeLogin("wrong");
        EmailPullHomeActivity activity = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        // A wrong password is only detected after the server answers, so unlike the empty-password
        // case this waits for the finish.
        Wait.until(activity::isFinishing);
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredAccountWithoutPasswordLeadsToTheAccountPage() {
        // An empty password ends setup at once without any server.
        storeLogin("");
        EmailPullHomeActivity activity = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheNetworkErrorIsToasted() {
        storeLogin(MailServer.PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check fail, and the toast is shown during
        // setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(EmailPullHomeActivity.class).setup();
        assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
    }
}
