/*
 * Tests the quick-phrase manage screen against the local Backend for the signed-in user "u7". It
 * loads the user's two phrases, then picks and deletes one with the delete reply set to fail. The
 * row is still removed and the screen's result is RESULT_OK, but the word_delete_failed toast is
 * shown.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.Wait;
import com.selnevio.recordereditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordManageActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("api.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE)
                .edit().putString("login_user_id", "u7").commit();
    }

    @Test
    public void pickedPhrasesAreDeletedAndAFailedReplyIsToldOf() {
        Backend.reply("api.example/newnote/selectquickphrase",
                "{\"data\":[{\"phraseid\":\"p1\",\"content\":\"很好\"},{\"phraseid\":\"p2\",\"content\":\"再想想\"}]}");
        Backend.reply("api.example/newnote/deletequickphrase", "{\"statu\":false}");
        WordManageActivity activity = Robolectric.buildActivity(WordManageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.commont_list);
        // Phrases load off the main thread, so the test waits for both rows.
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(Backend.requests("/newnote/selectquickphrase").get(0).query.contains("userid=u7"));

        // An exact 720x1000 measure and layout make the list create its rows, so getChildAt(1) is
        // the second phrase, p2.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        Wait.tap(list.getChildAt(1));
        Wait.tap(activity.findViewById(R.id.manage_submit_btn));
        // Submitting opens a confirmation dialog, and only dialog_ok_btn sends the delete.
        Wait.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_btn));

        // The row goes even though the reply has statu false.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        Backend.Request del = Backend.requests("/newnote/deletequickphrase").get(0);
        assertEquals("DELETE", del.method);
        assertEquals("u7", del.form.get("userid"));
        // Only the one picked id is sent, as the phraseidArray form field.
        assertEquals("p2", del.form.get("phraseidArray"));
        assertEquals(activity.getString(R.string.word_delete_failed), ShadowToast.getTextOfLatestToast());
    }
}
