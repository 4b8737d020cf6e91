/*
 * Drives the chat screen under Robolectric. Each test opens ChattingActivity with the group id in
 * the imGroupName extra, then reads the title, input box, message list and forward button by view
 * id. Sending goes through typing and tapping send. Forwarding goes through a long-click that
 * starts selection, item clicks and the forward button; its outcome is read from the next activity
 * started for result. The second test answers the merge request from a canned backend reply, and
 * the third seeds the chat through ChatForwarder before the screen opens.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.ChatForwarder;
import com.elnoren.mobile.forward.ForwardActivity;
import com.fanzhou.common.JsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {

    @Test
    public void aTypedMessageIsSentAndShowsInTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imGroupName", "chat-42");
        ChattingActivity activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        // The title shows the raw group id passed in the extra.
        assertEquals("chat-42", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        EditText input = activity.findViewById(R.id.et_message);
        input.setText("大家好");
        // After the tap the text must be the list's only row and the input must be cleared: one
        // row, "大家好", and an empty box.
        Wait.tap(activity.findViewById(R.id.btn_send));

        ListView list = activity.findViewById(R.id.lv_messages);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("大家好", list.getAdapter().getItem(0));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void twoPickedMessagesGoAsOnePageToTheForwardScreen() throws Exception {
        Backend.start("chat.example");
        Backend.reset();
        // The merge endpoint answers with the page URL that the forwarded attachment must carry.
        Backend.reply("chat.example/apis/forward/merge", "{\"result\":1,\"data\":{\"url\":\"https://chat.example/page/7\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imGroupName", "chat-7");
        ChattingActivity activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        for (String text : new String[]{"一", "二", "三"}) {
            ((EditText) activity.findViewById(R.id.et_message)).setText(text);
            Wait.tap(activity.findViewById(R.id.btn_send));
        }
        ListView list = activity.findViewById(R.id.lv_messages);
        // The long-click on row 0 starts selection with that row already picked, and clicking row
        // 2 adds a second one. The button therefore reads 转发(2), covering rows 一 and 三.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.performItemClick(null, 2, 0);
        Button forward = activity.findViewById(R.id.btn_forward);
        assertEquals("转发(2)", forward.getText().toString());

        Wait.tap(forward);
        // The test polls until an activity has been started for result before reading its intent.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForwardActivity.class.getName(), opened.getComponent().getClassName());
        Attachment page = opened.<Attachment>getParcelableArrayListExtra(ForwardActivity.ATTACHMENTS_KEY).get(0);
        // The single attachment is the merged page: its URL comes from the reply, and its title is
        // the group id followed by 的聊天记录.
        assertEquals("https://chat.example/page/7 chat-7的聊天记录", page.getAtt_web().getUrl() + " " + page.getAtt_web().getTitle());
        // The merge request names the chat and marks it as a group.
        assertTrue(Backend.requests("/apis/forward/merge").get(0).query.contains("chatId=chat-7&isGroup=1"));
    }

    @Test
    public void aPageForwardedIntoTheChatIsForwardedOnAsThatPage() {
        // The page attachment is forwarded into chat-53 before the screen opens, so that page is
        // the list's first row.
        ChatForwarder forwarder = new ChatForwarder(RuntimeEnvironment.getApplication());
        forwarder.addChatId("chat-53");
        forwarder.forward(Collections.singletonList(JsonHelper.getGson().fromJson(
                "{\"attachmentType\":25,\"att_web\":{\"title\":\"chat-52的聊天记录\",\"url\":\"https://chat.example/page/52\"}}", Attachment.class)), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imGroupName", "chat-53");
        ChattingActivity activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_messages);
        // Picking that single page and forwarding hands on the same URL and title, chat-52's page,
        // rather than a newly merged one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);

        Wait.tap(activity.findViewById(R.id.btn_forward));
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Attachment page = shadowOf(activity).getNextStartedActivityForResult().intent
                .<Attachment>getParcelableArrayListExtra(ForwardActivity.ATTACHMENTS_KEY).get(0);
        assertEquals("https://chat.example/page/52 chat-52的聊天记录", page.getAtt_web().getUrl() + " " + page.getAtt_web().getTitle());
    }
}
