/*
 * Checks the topic editor opened with the no-receiver flag. Send stays disabled until content is
 * typed. The upload parameters mark the topic as not shown, not pushed and tagged topicDiscuss.
 * Sending creates the notice, then fetches it back with attachment=1, and the activity returns it
 * as an attachment. Stubs are registered before signIn; they are keyed by path, so that order does
 * not matter.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.notify.NoticeUploadParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicDiscussionActivityTest {

    @Test
    public void aTopicIsSentQuietlyAndComesBackAsAnAttachment() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        Backend.reply("notice.edu-platform.example/apis/notice/createNotice", "{\"result\":1,\"data\":{\"id\":601,\"idCode\":\"t1\"}}");
        Backend.reply("notice.edu-platform.example/apis/notice/getNotice", "{\"result\":1,\"data\":{\"id\":601,\"idCode\":\"t1\",\"content\":\"期中安排\"}}");
        NotifyTests.signIn("u1", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDiscussionActivity.class)
                .putExtra(ChatModes.EXTRA_UI_FLAG, ChatModes.UI_FLAG_NO_RECEIVER);
        TopicDiscussionActivity activity = Robolectric.buildActivity(TopicDiscussionActivity.class, intent).setup().get();
        TextView send = activity.findViewById(R.id.tvSend);
        // Send is not clickable while the content field is empty, and becomes clickable once text
        // is entered.
        assertFalse(send.isClickable());
        ((EditText) activity.findViewById(R.id.etContent)).setText("期中安排");
        assertTrue(send.isClickable());
        // The upload parameters are built directly, without sending, so their fields can be
        // checked before the tap.
        NoticeUploadParam param = activity.buildUploadParam();
        assertEquals("0", param.getMsg_show());
        assertEquals("0", param.getPush());
        assertEquals("topicDiscuss", param.getTag());
        Wait.tap(send);
        Wait.until(activity::isFinishing);
        // The fetch uses the id and idCode from the create reply and leaves s_noticeId empty.
        assertEquals("noticeId=601&idCode=t1&s_noticeId=&attachment=1", Backend.requests("/apis/notice/getNotice").get(0).query);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first entry of the returned attachment list wraps the fetched notice, whose content
        // and tag match what was sent.
        Attachment topic = shadowOf(activity).getResultIntent().<Attachment>getParcelableArrayListExtra("attachmentList").get(0);
        assertEquals("期中安排", topic.getAtt_notice().getContent());
        assertEquals("topicDiscuss", topic.getAtt_notice().getTag());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }
}
