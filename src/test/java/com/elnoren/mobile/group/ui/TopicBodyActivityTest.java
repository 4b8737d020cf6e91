/*
 * Runs TopicBodyActivity against canned getTopic and deleteTopic replies. open() passes groupId
 * "7" and topicId 602 in the ARGS_KEY bundle. A failed load puts the reload text in tv_status, and
 * tapping it fetches again. A loaded body fills the title, author, text, one view per image and
 * one line per reply. Tapping an image opens the viewer at that image's index. Edit opens
 * CreateTopicActivity. A returned RESULT_OK, followed by a confirmed delete, finishes the activity
 * with isUpdate and isDeleted set.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.notify.ui.NotifyTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicBodyActivityTest {

    /**
     * The body has two images and one reply; the tests expect two image views and one reply line.
     */
    private static final String BODY = "{\"result\":1,\"data\":{\"id\":602,\"title\":\"期中复习\",\"createrName\":\"李四\","
            + "\"create_time\":1700000000000,\"text_content\":\"第一章到第三章\","
            + "\"img_data\":[{\"imgUrl\":\"http://img.example/a.png\"},{\"imgUrl\":\"http://img.example/b.png\"}],"
            + "\"replyList\":[{\"createrName\":\"王五\",\"content\":\"收到\"}]}}";

    @Before
    public void setUp() throws Exception {
        // img.example is started so the image URLs in BODY are served by Backend.
        Backend.start("group.api.example", "img.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
    }

    private TopicBodyActivity open() {
        Bundle args = new Bundle();
        args.putString("groupId", "7");
        args.putLong("topicId", 602L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicBodyActivity.class).putExtra(TopicBodyActivity.ARGS_KEY, args);
        return Robolectric.buildActivity(TopicBodyActivity.class, intent).setup().get();
    }

    @Test
    public void theBodyShowsItsTextPicturesAndRepliesAndAFailureOffersReload() {
        Backend.reply("group.api.example/apis/topic/getTopic", "{\"result\":0}");
        TopicBodyActivity activity = open();
        TextView status = activity.findViewById(R.id.tv_status);
        Wait.until(() -> activity.getString(R.string.reload).equals(status.getText().toString()));

        // The reply is swapped before the tap, so the second getTopic request (index 1 below)
        // receives BODY.
        Backend.reply("group.api.example/apis/topic/getTopic", BODY);
        Wait.tap(status);
        TextView title = activity.findViewById(R.id.tv_title);
        Wait.until(() -> "期中复习".equals(title.getText().toString()));
        assertTrue(Backend.requests("/apis/topic/getTopic").get(1).query.startsWith("topicId=602&uuid=&puid=2001"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_author)).getText().toString().startsWith("李四"));
        assertEquals("第一章到第三章", ((TextView) activity.findViewById(R.id.tv_topic)).getText().toString());
        // Each reply renders as name, full-width colon, content.
        assertEquals("王五：收到", ((TextView) ((ViewGroup) activity.findViewById(R.id.ll_replies)).getChildAt(0)).getText().toString());
        ViewGroup images = activity.findViewById(R.id.ll_images);
        assertEquals(2, images.getChildCount());
        Wait.started();
        // Tapping the second image gives offset 1, its index among ll_images' children.
        Wait.tap(images.getChildAt(1));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getBundleExtra("args").getInt("offset"));
    }

    @Test
    public void anEditSetsUpdateAndADeleteClosesTheTopicAsDeleted() {
        Backend.reply("group.api.example/apis/topic/getTopic", BODY);
        Backend.reply("group.api.example/apis/topic/deleteTopic", "{\"result\":1,\"msg\":\"已删除\"}");
        TopicBodyActivity activity = open();
        Wait.until(() -> "期中复习".equals(((TextView) activity.findViewById(R.id.tv_title)).getText().toString()));

        Wait.tap(activity.findViewById(R.id.btn_edit));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateTopicActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the FROM_INFO mode and topicId as the string "602", not the long.
        assertEquals(CreateTopicActivity.FROM_INFO, editor.getBundleExtra("args").getInt("from"));
        assertEquals("602", editor.getBundleExtra("args").getString("topicId"));
        // Feeding RESULT_OK back from the editor is what sets isUpdate in the final result.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent());

        Wait.tap(activity.findViewById(R.id.btn_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Wait.until(activity::isFinishing);
        // The delete query sends topicId, an empty uuid and the signed-in puid 2001.
        assertEquals("topicId=602&uuid=&puid=2001", Backend.requests("/apis/topic/deleteTopic").get(0).query);
        Bundle result = shadowOf(activity).getResultIntent().getBundleExtra(TopicBodyActivity.ARGS_KEY);
        assertTrue(result.getBoolean("isUpdate"));
        assertTrue(result.getBoolean("isDeleted"));
    }
}
