/*
 * Tests NoteManager's note list and password reset against the local Backend. A refreshing load
 * fetches the user's notes from compoundsearch and stores them locally. A non-refreshing load then
 * lists them from that store, newest first, and reflects deletions.
 */
package com.selnevio.recordereditor.data;

import android.content.Context;

import com.elnoren.mobile.Wait;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.NoteInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteManagerTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("notes.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_id", "u7").commit();
    }

    @Test
    public void listedNotesAreKeptLocallyAndListedFromThereOffline() {
        // Two notes whose times differ by a month, so the newest-first order can be checked.
        Backend.reply("notes.example/newnote/compoundsearch", "{\"statu\":true,\"data\":["
                + "{\"noteId\":\"n1\",\"userId\":\"u7\",\"title\":\"一\",\"createTime\":\"2024-01-01 10:00:00\",\"updateTime\":\"2024-01-01 10:00:00\",\"statu\":2},"
                + "{\"noteId\":\"n2\",\"userId\":\"u7\",\"title\":\"二\",\"createTime\":\"2024-02-01 10:00:00\",\"updateTime\":\"2024-02-01 10:00:00\",\"statu\":2}]}");
        NoteManager manager = new NoteManager(RuntimeEnvironment.getApplication());
        // A refreshing load goes to the server, which answers off the main thread, so the list is
        // polled until it fills.
        List<NoteInfo> listed = load(manager, true);
        Wait.until(() -> !listed.isEmpty());
        assertEquals(2, listed.size());
        Backend.Request r = Backend.requests("/newnote/compoundsearch").get(0);
        assertEquals("u7", r.form.get("userid"));
        // currentPage 0 and pageSize 20 are sent as the index and limit form fields.
        assertEquals("0", r.form.get("index"));
        assertEquals("20", r.form.get("limit"));

        assertEquals("一", manager.getNoteById("n1").getTitle());
        // A non-refreshing load reads the local store and fills the list before returning, so no
        // wait is needed.
        List<NoteInfo> local = load(manager, false);
        assertEquals(2, local.size());
        // newest first
        assertEquals("n2", local.get(0).getNoteId());
        // deleteNote returns true when it removes the note, and the next local load then has one
        // note.
        assertTrue(manager.deleteNote("n2"));
        assertEquals(1, load(manager, false).size());
    }

    @Test
    public void aPasswordResetGoesOverHttps() {
        Backend.reply("203.0.113.10/gsd-apis/forgetpassword", "success");
        String[] got = new String[1];
        new NoteManager(RuntimeEnvironment.getApplication()).resetPassword("13800000000", "secret", "1234", result -> got[0] = (String) result);
        Wait.until(() -> got[0] != null);
        // The reset must go over https.
        assertTrue(Backend.requests("/gsd-apis/forgetpassword").get(0).url.startsWith("https://"));
    }

    /**
     * Returns the list that the callback fills. For a refresh the list may still be empty on
     * return, so callers wait on it.
     */
    private static List<NoteInfo> load(NoteManager manager, boolean refresh) {
        Map<String, Object> map = new HashMap<>();
        map.put("currentPage", 0);
        map.put("pageSize", 20);
        map.put("isRefresh", refresh);
        List<NoteInfo> out = new ArrayList<>();
        manager.loadNoteList(map, new ResponseCallback<List<NoteInfo>>() {
            @Override
            public void onSuccess(List<NoteInfo> result) {
                out.addAll(result);
            }
        });
        return out;
    }
}
