/*
 * Runs NoteUploadTask for a single note and checks the TData handed to its callback, the version
 * and update time NoteDao keeps, and the NoteStatusEvents posted. The test instance registers with
 * EventBus in setUp and unregisters in tearDown, so statuses holds only this test's events.
 * upload() blocks with Wait.until until onPostExecute has stored the result and set done.
 */
package com.elnoren.mobile.note.task;

import com.elnoren.mobile.Wait;
import com.elnoren.mobile.note.NoteTestAccount;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.event.NoteStatusEvent;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.to.TData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteUploadTaskTest {

    private static final String CID = "11111111-2222-3333-4444-555555555555";
    /**
     * Status of every NoteStatusEvent in posting order across all uploads in one test.
     */
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * One-slot holder for the callback's value; null after a run means onPostExecute was called
     * with null.
     */
    private final Object[] result = new Object[1];
    /**
     * Set only by onPostExecute; a second upload in one test must reset it to false first, or
     * upload() would return at once.
     */
    private boolean done;

    @Subscribe
    public void onStatus(NoteStatusEvent event) {
        statuses.add(event.getStatus());
    }

    @Before
    public void setUp() throws Exception {
        Backend.start("note.example");
        Backend.reset();
        NoteTestAccount.signIn("1001");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void upload(String cid) {
        NoteUploadTask task = new NoteUploadTask(RuntimeEnvironment.getApplication());
        task.setListener(new AsyncTaskCallback() {
            public void onPreExecute() {
            }

            public void onUpdateProgress(Object progress) {
            }

            public void onPostExecute(Object r) {
                result[0] = r;
                done = true;
            }
        });
        task.execute(cid);
        Wait.until(() -> done);
    }

    @Test
    public void aReplyOfOneStoresTheVersionAndOtherRepliesGiveTheError() {
        NoteTestAccount.storeNote(CID, 1, "正文");
        Backend.reply("note.example/apis/note/upload", "{\"result\":1,\"data\":{\"version\":7,\"updateTime\":900}}");
        upload(CID);
        // Result 1 counts as success: the reply's version 7 and updateTime 900 are written to the
        // stored note, and the request carries the stored version 2.
        assertEquals(1, ((TData<?>) result[0]).getResult());
        assertEquals(7, NoteDao.getInstance(RuntimeEnvironment.getApplication()).getNote(CID).getVersion());
        assertEquals(900, NoteDao.getInstance(RuntimeEnvironment.getApplication()).getNote(CID).getUpdateTime());
        assertTrue(Backend.requests("/apis/note/upload").get(0).query.contains("cid=" + CID + "&version=2"));

        // A result of 0 comes back to the callback with the server's errorMsg unchanged.
        Backend.reply("note.example/apis/note/upload", "{\"result\":0,\"errorMsg\":\"版本冲突\"}");
        done = false;
        upload(CID);
        TData<?> failed = (TData<?>) result[0];
        assertEquals(0, failed.getResult());
        assertEquals("版本冲突", failed.getErrorMsg());
        // Two events per upload: 0 then 1 for the success, 0 then 2 for the failure.
        assertEquals("[0, 1, 0, 2]", statuses.toString());
    }

    @Test
    public void aNoteGivenANewCidIsSentUnderThatCid() {
        // The cid n1 is not 36 characters long; the note is expected to be sent and stored under a
        // new 36-character cid.
        NoteTestAccount.storeNote("n1", 1, "正文");
        Backend.reply("note.example/apis/note/upload", "{\"result\":1,\"data\":{\"version\":7,\"updateTime\":900}}");
        upload("n1");
        assertEquals(1, ((TData<?>) result[0]).getResult());
        // Pulls the value of the cid parameter out of the query, whether it comes first or after
        // an ampersand.
        String sent = Backend.requests("/apis/note/upload").get(0).query.replaceAll("(?:^|.*&)cid=([^&]*).*", "$1");
        assertEquals(36, sent.length());
        assertEquals(7, NoteDao.getInstance(RuntimeEnvironment.getApplication()).getNote(sent).getVersion());
    }

    @Test
    public void anUnknownNoteSendsNothing() {
        // No note has this cid, so the callback receives null and no request is made.
        upload("99999999-2222-3333-4444-555555555555");
        assertNull(result[0]);
        assertTrue(Backend.requests().stream().noneMatch(r -> r.host.equals("note.example")));
    }
}
