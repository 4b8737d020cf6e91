/*
 * Exercises the chat forward manager, a shared singleton. setUp clears it and installs a listener
 * that stores any reported limit in outcome[1]. The callback puts either the result list or the
 * word failed into outcome[0]. Tests add messages, queue a merge reply, call forward and wait on
 * the main looper until outcome[0] is set.
 */
package com.elnoren.mobile.chat.manager;

import android.graphics.Bitmap;

import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForwardManagerTest {

    /**
     * Slot 0 holds the forward result and slot 1 the reported limit. An array lets the anonymous
     * classes write them.
     */
    private final Object[] outcome = new Object[2];
    private final ForwardManager manager = ForwardManager.getInstance();
    private final EMConversation group = EMClient.getInstance().chatManager().getConversation("g1", EMConversation.EMConversationType.GroupChat, true);
    private final ForwardManager.ForwardCallback callback = new ForwardManager.ForwardCallback() {
        @Override
        public void onSuccess(List<Attachment> attachments) {
            outcome[0] = attachments;
        }

        @Override
        public void onFailed(String errorMsg) {
            outcome[0] = "failed";
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.start("chat.example");
        Backend.reset();
        // The same instance serves every test, so its message list is cleared before each one.
        manager.clear();
        manager.setListener(new ForwardManager.ForwardListener() {
            @Override
            public void onLimitReached(int limit) {
                outcome[1] = limit;
            }

            @Override
            public void onCountChanged(int count) {
            }
        });
    }

    @Test
    public void textAndImagesArePostedAsOnePageThatComesBackAsAWebAttachment() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real 4×4 PNG, so the image message points at a file that exists.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Adding 21 messages goes one past the limit, and the listener reports 20.
        for (int i = 0; i < 21; i++) {
            manager.addForward(EMMessage.createTxtSendMessage("第" + i + "条", "g1"), null);
        }
        assertEquals(20, outcome[1]);
        // Clearing again leaves only the two messages below to be merged.
        manager.clear();
        manager.addForward(EMMessage.createTxtSendMessage("你好", "g1"), null);
        manager.addForward(EMMessage.createImageSendMessage(image.getPath(), false, "g1"), null);
        Backend.reply("chat.example/apis/forward/merge", "{\"result\":1,\"data\":{\"url\":\"https://chat.example/page/1\"}}");
        manager.forward(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), group, "聊天记录", 0, 0, callback);
        Wait.until(() -> outcome[0] != null);

        Attachment page = ((List<Attachment>) outcome[0]).get(0);
        // Type 25 is a web attachment. Its url comes from the merge reply and its title is the
        // title passed to forward.
        assertEquals(25, page.getAttachmentType());
        assertEquals("https://chat.example/page/1 聊天记录", page.getAtt_web().getUrl() + " " + page.getAtt_web().getTitle());
        Backend.Request post = Backend.requests("/apis/forward/merge").get(0);
        // The group conversation appears in the query as chatId=g1 with isGroup=1, and the body is
        // multipart.
        assertTrue(post.query, post.query.contains("chatId=g1&isGroup=1"));
        assertTrue(post.body.startsWith("<multipart"));
    }

    @Test
    public void aReplyWithoutUrlFails() {
        manager.addForward(EMMessage.createTxtSendMessage("你好", "g1"), null);
        // A success result whose data holds no url must still end in onFailed.
        Backend.reply("chat.example/apis/forward/merge", "{\"result\":1,\"data\":{}}");
        manager.forward(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get(), group, "聊天记录", 0, 0, callback);
        Wait.until(() -> outcome[0] != null);
        assertEquals("failed", outcome[0]);
    }
}
