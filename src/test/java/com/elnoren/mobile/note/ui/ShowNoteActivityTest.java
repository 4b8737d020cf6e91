/*
 * Checks ShowNoteActivity for a note held only on the server and for deleting a stored note. For
 * the first, the screen fetches the cid from the note host, shows the returned title and content,
 * and keeps the note in NoteDao. For the second, confirming the dialog closes the screen with
 * isDeleted set and sends an upload with delete=1.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.note.NoteTestAccount;
import com.elnoren.mobile.note.dao.NoteDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowNoteActivityTest {

    private static final String CID = "11111111-2222-3333-4444-666666666666";

    @Before
    public void setUp() throws Exception {
        Backend.start("note.example");
        Backend.reset();
        NoteTestAccount.signIn("1001");
    }

    private ShowNoteActivity open(String noteId) {
        return Robolectric.buildActivity(ShowNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", noteId)).setup().get();
    }

    @Test
    public void aNoteOnlyOnTheServerIsFetchedAndShown() {
        // n2 is not stored locally, so the screen must fetch it; the title is polled because the
        // fetch completes after setup returns.
        Backend.reply("note.example/apis/note/notes",
                "{\"result\":1,\"data\":{\"list\":[{\"cid\":\"n2\",\"title\":\"期末\",\"content\":\"第三章\"}]}}");
        ShowNoteActivity activity = open("n2");
        TextView title = activity.findViewById(R.id.tv_title);
        Wait.until(() -> "期末".equals(title.getText().toString()));
        assertEquals("第三章", ((TextView) activity.findViewById(R.id.tv_note)).getText().toString());
        // The cid goes in the noteCids form field with a trailing comma, the same format the sync
        // task uses.
        assertEquals("n2,", Backend.requests("/apis/note/notes").get(0).form.get("noteCids"));
        assertNotNull(NoteDao.getInstance(activity).getNote("n2"));
    }

    @Test
    public void aDeletedNoteIsSentAsDeletedAndTheScreenSaysSo() {
        NoteTestAccount.storeNote(CID, 0, "内容");
        Backend.reply("note.example/apis/note/upload", "{\"result\":1,\"data\":{\"action\":\"delete\"}}");
        ShowNoteActivity activity = open(CID);
        // Delete asks for confirmation first; OK finishes the screen before the upload request is
        // seen, so that request is polled afterwards.
        Wait.tap(activity.findViewById(R.id.btn_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("args").getBoolean("isDeleted"));
        Wait.until(() -> !Backend.requests("/apis/note/upload").isEmpty());
        assertTrue(Backend.requests("/apis/note/upload").get(0).query.contains("delete=1"));
    }
}
