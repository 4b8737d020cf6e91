/*
 * Covers three sharing screens: the note list request in ShareNoteListActivity, the two date
 * pickers in CommLogCalanderSelectActivity, and keyword handling in ShareDynamicSearchActivity.
 * Requests to the note host get their answers from Backend.reply and are read back through
 * Backend.requests. The date test confirms both pickers in order before the OK view becomes
 * clickable. It then reads the intent that the screen starts.
 */
package com.elnoren.mobile.note.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.note.NoteTestAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareNoteListActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("note.example");
        Backend.reset();
        NoteTestAccount.signIn("1001");
    }

    @Test
    public void theListAsksWithTheScreensExtrasAndShowsTheTitles() {
        // Two titles in the reply; the adapter is polled until it holds both, because the list
        // loads after setup returns.
        Backend.reply("note.example/apis/share/notes", "{\"result\":1,\"data\":{\"list\":[{\"title\":\"周报\"},{\"title\":\"月报\"}]}}");
        ShareNoteListActivity activity = Robolectric.buildActivity(ShareNoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareNoteListActivity.class).putExtra("groupId", "g1")).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        // The second item's toString is expected to give the second title.
        assertEquals("月报", list.getAdapter().getItem(1).toString());
        // The groupId extra is forwarded in the query.
        assertTrue(Backend.requests("/apis/share/notes").get(0).query.contains("groupId=g1"));
    }

    /**
     * Opens a picker by clicking viewId, confirms the latest dialog with its positive button, then
     * idles the main looper so the screen handles the choice before the next assertion.
     */
    private void pickDate(CommLogCalanderSelectActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmWaitsForBothDatesThenOpensTheLogList() {
        CommLogCalanderSelectActivity activity = Robolectric.buildActivity(CommLogCalanderSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommLogCalanderSelectActivity.class).putExtra("groupId", "g1")).setup().get();
        pickDate(activity, R.id.rl_start);
        // With only a start date picked, OK is not clickable yet.
        assertFalse(activity.findViewById(R.id.tv_ok).isClickable());
        pickDate(activity, R.id.rl_end);
        assertTrue(activity.findViewById(R.id.tv_ok).isClickable());
        activity.findViewById(R.id.tv_ok).performClick();
        // The started intent must target the log list with both dates as Date extras and the
        // groupId this screen received.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareCommonLogListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getSerializableExtra("startTime") instanceof Date);
        assertTrue(next.getSerializableExtra("endTime") instanceof Date);
        assertEquals("g1", next.getStringExtra("groupId"));
    }

    @Test
    public void dynamicSearchSendsTheKeywordsJoinedElseTheTypedOnes() {
        ShareDynamicSearchActivity withKeywords = Robolectric.buildActivity(ShareDynamicSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareDynamicSearchActivity.class).putExtra("keywords", "a b")).setup().get();
        // Keywords passed as an extra are split on the space and each is followed by a comma, so a
        // b gives a,b,.
        assertEquals("a,b,", withKeywords.getSearchKeywords());

        ShareDynamicSearchActivity typed = Robolectric.buildActivity(ShareDynamicSearchActivity.class).setup().get();
        ((EditText) typed.findViewById(R.id.et_search)).setText("春游");
        // Typing alone sends a search; the request must carry the typed keyword URL-encoded and
        // searchType 21, and is polled because it may arrive later.
        Wait.until(() -> Backend.requests("/apis/share/dynamics").stream()
                .anyMatch(r -> r.query.contains("keyword=%E6%98%A5%E6%B8%B8") && r.query.contains("searchType=21")));
    }
}
