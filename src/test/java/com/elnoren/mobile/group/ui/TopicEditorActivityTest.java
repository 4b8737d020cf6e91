/*
 * Robolectric tests for TopicEditorActivity, which reads its settings from a Bundle passed under
 * the "args" extra. The first test checks that inputType picks the soft keyboard state, and that
 * back finishes the activity with result code 0. The second test gives the fake Backend a
 * saveTopic reply and fills the two fields of the editor hosted in fl_editor. It then taps the
 * toolbar's second right action, waits for the activity to finish, and checks the returned topicId
 * and the posted form.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.NotifyTests;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicEditorActivityTest {

    /**
     * Puts only inputType into the args bundle and drives the activity through setup(), so it is
     * created, started and resumed before being returned.
     */
    private TopicEditorActivity open(int inputType) {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicEditorActivity.class).putExtra("args", args);
        return Robolectric.buildActivity(TopicEditorActivity.class, intent).setup().get();
    }

    @Test
    public void theKeyboardFollowsInputTypeAndBackEndsWithResultZero() {
        // Masking softInputMode with SOFT_INPUT_MASK_STATE keeps the adjust bits out of the
        // comparison; inputType 2 must give VISIBLE and inputType 1 must give HIDDEN.
        int state = WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
                open(2).getWindow().getAttributes().softInputMode & state);
        TopicEditorActivity activity = open(1);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & state);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Result code 0 equals Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void aTopicWrittenInTheHostedEditorIsSentAndItsIdReturned() throws Exception {
        Backend.start("forum.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
        // The reply's data.topicId of 603 is what the activity must hand back, read as a long
        // extra "topicId".
        Backend.reply("forum.example/apis/topic/saveTopic", "{\"result\":1,\"msg\":\"发布成功\",\"data\":{\"topicId\":603}}");
        Bundle args = new Bundle();
        args.putInt("inputType", 1);
        // The bbsid "b7" from this Group is expected to reappear as the bbsid field of the posted
        // form.
        args.putParcelable("groupInfo", new Gson().fromJson("{\"id\":\"7\",\"bbsid\":\"b7\"}", Group.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicEditorActivity.class).putExtra("args", args);
        TopicEditorActivity activity = Robolectric.buildActivity(TopicEditorActivity.class, intent).setup().get();
        // The editor is the first child of fl_editor; its children 0 and 1 are the title and
        // content fields, as the later checks on topicTitle and rtf_content show.
        ViewGroup editor = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_editor)).getChildAt(0);
        ((EditText) editor.getChildAt(0)).setText("周报");
        ((EditText) editor.getChildAt(1)).setText("<p>本周内容</p>");
        ((CToolbar) activity.findViewById(R.id.toolbar)).getRightAction2().performClick();
        // Saving completes asynchronously after the click, so the test polls for finishing rather
        // than asserting at once.
        Wait.until(activity::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(603L, shadowOf(activity).getResultIntent().getLongExtra("topicId", 0));
        // Form fields of the first recorded saveTopic request.
        java.util.Map<String, String> form = Backend.requests("/apis/topic/saveTopic").get(0).form;
        assertEquals("b7", form.get("bbsid"));
        assertEquals("周报", form.get("topicTitle"));
        assertEquals("<p>本周内容</p>", form.get("rtf_content"));
    }
}
