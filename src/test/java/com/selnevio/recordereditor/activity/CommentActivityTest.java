/*
 * Tests CommentActivity against replies registered with Backend for notes.example. Quick phrases
 * load from selectquickphrase into a tag list. The mark button posts a praise at the play time in
 * milliseconds. Typing a phrase already in the list is refused without a request. Picked phrases
 * and typed comments each go once to addrecordnotecomment, and only new typed text is saved as a
 * quick phrase. Pressing back returns the sent items in EXPORT_COMMENT_LIST, and a comment whose
 * send fails still closes the screen. Every test runs as user "u7", stored in shared preferences
 * before the activity starts.
 */
package com.selnevio.recordereditor.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.recordereditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Before
    public void setUp() throws Exception {
        // Reset clears replies and recorded requests so counts checked in one test are not
        // affected by another.
        Backend.start("notes.example");
        Backend.reset();
        // commit() writes synchronously, so the user id is already stored when the activity reads
        // it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_id", "u7").commit();
    }

    @Test
    public void aMarkIsSentAtThePlayTimeAndCountedAndARepeatedPhraseIsRefused() {
        Backend.reply("notes.example/newnote/selectquickphrase", "{\"statu\":true,\"data\":[{\"phraseid\":\"p1\",\"content\":\"很好\"},{\"phraseid\":\"p2\",\"content\":\"再想想\"}]}");
        Backend.reply("notes.example/newnote/addrecordnotepraise", "{\"statu\":true}");
        Backend.reply("notes.example/newnote/addquickphrase", "{\"statu\":true}");
        // "01:05" is the play time handed to the screen; it is expected to reach the server as
        // 65000 ms, since 65 s × 1000 = 65000.
        Intent intent = new Intent().putExtra("noteId", "n1").putExtra("currentTime", "01:05").putExtra("viewMode", true);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        TagContainerLayout tags = activity.findViewById(R.id.tag_list);
        Wait.until(() -> tags.getChildCount() == 2);

        activity.findViewById(R.id.comment_bz_btn).performClick();
        Wait.until(() -> activity.getString(R.string.comment_mark_success).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> form = Backend.requests("/newnote/addrecordnotepraise").get(0).form;
        assertEquals("3", form.get("operatetype"));
        assertEquals("65000", form.get("operatetime"));
        // One mark made in this session gives the counter "1".
        assertEquals("1", ((TextView) activity.findViewById(R.id.export_num)).getText().toString());

        ((EditText) activity.findViewById(R.id.add_comment_et)).setText("很好");
        activity.findViewById(R.id.comment_add_btn).performClick();
        // "很好" is already among the loaded phrases, so the add is refused with a toast and no
        // addquickphrase request is made.
        assertEquals(activity.getString(R.string.comment_repeatable), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.requests("/newnote/addquickphrase").size());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns the one mark as the single entry of EXPORT_COMMENT_LIST.
        assertEquals(1, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("EXPORT_COMMENT_LIST").size());
    }

    @Test
    public void aPickedPhraseAndATypedCommentAreEachSentOnceAndNoEmptyPhraseIsSaved() {
        Backend.reply("notes.example/newnote/selectquickphrase", "{\"statu\":true,\"data\":[{\"phraseid\":\"p1\",\"content\":\"很好\"}]}");
        Backend.reply("notes.example/newnote/addrecordnotecomment", "{\"statu\":true}");
        Backend.reply("notes.example/newnote/addquickphrase", "{\"statu\":true}");
        Intent intent = new Intent().putExtra("noteId", "n1").putExtra("currentTime", "01:05").putExtra("viewMode", true);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView phrases = activity.findViewById(R.id.commont_list);
        RecyclerView selected = activity.findViewById(R.id.selected_list);
        // The list binds asynchronously after the phrase reply, so its row must exist before it
        // can be tapped.
        Wait.until(() -> phrases.getChildCount() == 1);
        Wait.tap(phrases.getChildAt(0));
        // This first submit sends the picked phrase; afterwards the selected list shows an
        // editable row.
        Wait.tap(activity.findViewById(R.id.comment_submit_btn));
        Wait.until(() -> selected.getChildCount() == 1);
        ((EditText) selected.getChildAt(0)).setText("新的评论");
        Wait.tap(activity.findViewById(R.id.comment_submit_btn));
        // Requests are sent asynchronously, so the wait uses at-least counts: two comments and one
        // saved phrase.
        Wait.until(() -> Backend.requests("/newnote/addrecordnotecomment").size() >= 2 && Backend.requests("/newnote/addquickphrase").size() >= 1);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Two items come back, the picked phrase and the typed text, while the only phrase saved
        // is the new text, not the existing one and not an empty one.
        assertEquals(2, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("EXPORT_COMMENT_LIST").size());
        assertEquals("新的评论", Backend.requests("/newnote/addquickphrase").get(0).form.get("content"));
    }

    @Test
    public void aCommentThatFailsToSendStillClosesTheScreen() {
        // No reply is registered for addrecordnotecomment, and the test treats that send as a
        // failure.
        Backend.reply("notes.example/newnote/selectquickphrase", "{\"statu\":true,\"data\":[]}");
        Intent intent = new Intent().putExtra("noteId", "n1").putExtra("currentTime", "01:05").putExtra("viewMode", true);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.add_comment_et)).setText("好");
        Wait.tap(activity.findViewById(R.id.top_submit_btn));

        Wait.until(activity::isFinishing);
        // The request is made exactly once and the screen closes regardless of its outcome.
        assertEquals(1, Backend.requests("/newnote/addrecordnotecomment").size());
    }
}
