/*
 * Drives NoteSyncTask against the note host and checks the order of its requests and what NoteDao
 * holds afterwards. Each run ends by posting a sticky SyncResultEvent, so setUp removes any left
 * from an earlier test and sync() waits for a new one. The main test stores notes with edit
 * statuses 1, 2 and 0 plus one image. It then expects these requests in order: the version list,
 * the image upload, one upload per changed note, and a fetch of the listed remote notes. A second
 * run must resume from the lastUpdateTime the first returned.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.Wait;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.event.SyncResultEvent;
import com.elnoren.study.account.AccountManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteSyncTaskTest {

    private static final String CID = "11111111-2222-3333-4444-555555555555";

    @Before
    public void setUp() throws Exception {
        Backend.start("note.example");
        Backend.reset();
        // Without this, sync() could return at once with the previous test's sticky result.
        EventBus.getDefault().removeStickyEvent(SyncResultEvent.class);
        NoteTestAccount.signIn("1001");
    }

    /**
     * Runs one sync and returns its result; a second call in the same test needs the sticky event
     * cleared first, as the main test does before its second run.
     */
    private SyncResultEvent sync() {
        new NoteSyncTask(RuntimeEnvironment.getApplication()).execute();
        Wait.until(() -> EventBus.getDefault().getStickyEvent(SyncResultEvent.class) != null);
        return EventBus.getDefault().getStickyEvent(SyncResultEvent.class);
    }

    @Test
    public void editedNotesGoUpImagesFirstAndNewerNotesComeDown() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg").getPath();
        NoteTestAccount.storeImage("c1.jpg", path);
        // The status 1 note references the stored image by its code c1.jpg, so the image must go
        // up before the note.
        NoteTestAccount.storeNote(CID, 1, "看图<img src=\"c1.jpg\"/>");
        NoteTestAccount.storeNote("22222222-2222-3333-4444-555555555555", 2, "");
        NoteTestAccount.storeNote("33333333-2222-3333-4444-555555555555", 0, "");
        Backend.reply("note.example/apis/note/versions",
                "{\"result\":1,\"data\":{\"list\":[{\"noteCid\":\"r1\",\"version\":4},{\"noteCid\":\"r2\",\"version\":1}],\"pageCount\":1,\"lastUpdateTime\":500}}");
        Backend.reply("note.example/apis/note/uploadImage",
                "{\"result\":1,\"data\":[{\"code\":\"c1.jpg\",\"imgUrl\":\"https://img.example/c1.jpg\"}]}");
        Backend.reply("note.example/apis/note/upload", "{\"result\":1,\"data\":{\"version\":3,\"updateTime\":400}}");
        Backend.reply("note.example/apis/note/notes",
                "{\"result\":1,\"data\":{\"list\":[{\"cid\":\"r1\",\"title\":\"远端\",\"version\":4},{\"cid\":\"r2\",\"version\":1}]}}");

        assertTrue(sync().isSuccess());

        List<Backend.Request> all = Backend.requests().stream().filter(r -> r.host.equals("note.example")).collect(java.util.stream.Collectors.toList());
        // The version list comes first, from lastUpdateTime 0 and page 1; the image upload comes
        // second, before any note.
        assertTrue(all.get(0).query, all.get(0).query.contains("lastUpdateTime=0&page=1"));
        assertEquals("/apis/note/uploadImage", all.get(1).path);
        List<Backend.Request> uploads = Backend.requests("/apis/note/upload");
        // Two uploads: the status 1 note with its stored version 2 and notebookCid 0, then the
        // status 2 note sent only as a delete; the status 0 note is not sent.
        assertEquals(2, uploads.size());
        assertTrue(uploads.get(0).query, uploads.get(0).query.contains("cid=" + CID + "&version=2&notebookCid=0"));
        assertEquals("puid=1001&cid=22222222-2222-3333-4444-555555555555&delete=1", uploads.get(1).query);
        // Both listed remote cids are fetched, each followed by a comma.
        assertEquals("r1,r2,", Backend.requests("/apis/note/notes").get(0).form.get("noteCids"));
        NoteDao dao = NoteDao.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("远端", dao.getNote("r1").getTitle());
        // The upload reply's version 3 replaces the stored version 2.
        assertEquals(3, dao.getNote(CID).getVersion());

        // The second sync must start its version list from the lastUpdateTime 500 returned by the
        // first.
        Backend.reset();
        Backend.reply("note.example/apis/note/versions", "{\"result\":1,\"data\":{\"list\":[],\"pageCount\":1,\"lastUpdateTime\":600}}");
        EventBus.getDefault().removeStickyEvent(SyncResultEvent.class);
        sync();
        assertTrue(Backend.requests("/apis/note/versions").get(0).query.contains("lastUpdateTime=500"));
    }

    @Test
    public void aGuestSyncsNothing() {
        // A guest account gets a failed result and no request reaches the note host.
        NoteTestAccount.signIn("guest");
        assertFalse(sync().isSuccess());
        assertTrue(Backend.requests().stream().noneMatch(r -> r.host.equals("note.example")));
    }
}
