/*
 * Tests the MailHelper singleton against a running GreenMail server after logging in through
 * MailSessionLoader. It covers UID listing and fetches, setting and clearing flags, moving mail
 * between folders, and folder create, rename and delete reported through callbacks. Server-side
 * effects are checked through GreenMail's received messages and repeated listUids calls.
 */
package com.elnoren.email.service;

import com.elnoren.email.MailServer;
import com.elnoren.email.loader.MailSessionLoader;
import com.elnoren.email.utils.FolderCallback;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailHelperTest {
    private GreenMail mail;

    @After
    public void tearDown() {
        // Each test starts a server, so mail is set whenever this runs.
        mail.stop();
    }

    @Test
    public void listsFetchesFlagsMovesAndManagesFoldersOnTheServer() throws Exception {
        mail = MailServer.start("first", "second");
        assertNotNull(new MailSessionLoader(RuntimeEnvironment.getApplication(), MailServer.USER, MailServer.PASSWORD, false).loadInBackground());
        MailHelper helper = MailHelper.getInstance(RuntimeEnvironment.getApplication());

        List<Long> uids = helper.listUids("INBOX");
        assertEquals(2, uids.size());
        List<MailParser> mails = helper.fetchMailsByUid("INBOX", new long[] { uids.get(1) });
        assertEquals("second", mails.get(0).getSubject());
        // An unknown UID gives null rather than an exception.
        assertNull(helper.fetchMailByUid("INBOX", 999));

        helper.setMessagesFlagByUid("INBOX", new long[] { uids.get(0) }, Flags.Flag.FLAGGED);
        // The flag is checked on GreenMail's own copy of the first received message.
        assertTrue(mail.getReceivedMessages()[0].isSet(Flags.Flag.FLAGGED));
        helper.unflagMessageByUid("INBOX", uids.get(0));
        assertFalse(mail.getReceivedMessages()[0].isSet(Flags.Flag.FLAGGED));

        final List<String> events = new ArrayList<String>();
        FolderCallback callback = new FolderCallback() {
            public void onFolderCreated(String folderName) {
                events.add("created " + folderName);
            }

            public void onFolderDeleted(String folderName) {
                events.add("deleted " + folderName);
            }

            public void onFolderRenamed(String oldName, String newName) {
                events.add("renamed " + oldName + " " + newName);
            }

            public void onFailure(int type) {
                events.add("failed " + type);
            }
        };
        helper.createFolder("Work", callback);
        // The move takes the message out of INBOX, so the counts become 1 and 1.
        helper.moveMessageByUid("INBOX", uids.get(0), "Work");
        assertEquals(1, helper.listUids("INBOX").size());
        assertEquals(1, helper.listUids("Work").size());
        helper.renameFolder("Work", "Done", callback);
        helper.createFolder("Old", callback);
        helper.deleteFolder("Old", callback, false);
        // Deleting a folder that does not exist must be reported through onFailure, which is
        // recorded with its type code.
        helper.deleteFolder("Missing", callback, true);
        // The short sleep gives the callbacks time to arrive before their recorded order is
        // checked.
        Thread.sleep(300);
        assertEquals("[created Work, renamed Work Done, created Old, deleted Old, failed 4]", events.toString());
    }

    @Test
    public void aMailGoneFromTheServerIsLeftOutOfTheFetch() throws Exception {
        mail = MailServer.start("first", "second");
        assertNotNull(new MailSessionLoader(RuntimeEnvironment.getApplication(), MailServer.USER, MailServer.PASSWORD, false).loadInBackground());
        MailHelper helper = MailHelper.getInstance(RuntimeEnvironment.getApplication());

        List<Long> uids = helper.listUids("INBOX");
        // DELETED only marks the message, but the fetch must still leave it out and return just
        // 'second'.
        helper.setMessagesFlagByUid("INBOX", new long[] { uids.get(0) }, Flags.Flag.DELETED);
        List<MailParser> mails = helper.fetchMailsByUid("INBOX", new long[] { uids.get(0), uids.get(1) });
        assertEquals(1, mails.size());
        assertEquals("second", mails.get(0).getSubject());
    }
}
