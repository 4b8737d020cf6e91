/*
 * A share screen receives an attachment list and loads the signed-in user's followed people from
 * the follow-list endpoint. Once one person is checked and OK is tapped, a single chat message
 * should appear in that person's conversation and the screen should close with RESULT_OK.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("learn.example");
        Backend.reset();
        ContactsTestAccount.signIn("3004");
    }

    @Test
    public void theCheckedFollowedPersonGetsTheAttachmentAndTheScreenClosesOk() {
        // There is one followed person, with uid 9. That uid is the conversation id looked up
        // after OK is tapped.
        Backend.reply("learn.example/apis/follow/list", "{\"result\":1,\"list\":[{\"uid\":\"9\",\"name\":\"王五\"}]}");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(18);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactSelectActivity.class)
                .putParcelableArrayListExtra("attachmentList", new ArrayList<>(Collections.singletonList(attachment)));
        ContactSelectActivity activity = Robolectric.buildActivity(ContactSelectActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        // The list fills asynchronously from the backend reply, so the test waits for its single
        // row before clicking it.
        Wait.until(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // No wait follows this click, so the message must be in the conversation by the time
        // performClick returns.
        activity.findViewById(R.id.btnOk).performClick();

        // The false flag asks the chat manager not to create a missing conversation, so a count of
        // one means the activity sent exactly one message to uid 9.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("9", EMConversation.EMConversationType.Chat, false);
        assertEquals(1, conversation.getAllMessages().size());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
