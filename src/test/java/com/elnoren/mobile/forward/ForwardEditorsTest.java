/*
 * Tests for the forward editors: the deletable attachment row, ShareToChatActivity's result and
 * attachment card, and the group and notebook editors that post a forward. setUp starts Backend
 * for the group and note hosts and stores an account. params() wraps a SourceData as a type-18
 * ForwardParams with an empty attachment list, which the editor tests pass as the "forwardParams"
 * extra.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForwardEditorsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example", "note.example");
        Backend.reset();
        // commit() stores the account synchronously so that AccountManager.init() reads it on the
        // next line.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
    }

    private static ForwardParams params(SourceData source) {
        ForwardParams params = new ForwardParams();
        params.setSourceType(18);
        params.setSourceData(source);
        // The attachment list is empty rather than null, so only the editor's own fields decide
        // what is posted.
        params.setAttachmentList(new ArrayList<>());
        return params;
    }

    @Test
    public void anAttachmentItemOffersDeleteOnlyWhenDeletable() {
        OperableAttachmentItem item = new OperableAttachmentItem(context);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        item.setData(attachment);
        View delete = item.findViewById(R.id.btn_delete);
        // A new item keeps its delete button hidden until setDeletable(true) is called.
        assertEquals(View.GONE, delete.getVisibility());
        List<Attachment> deleted = new ArrayList<>();
        // The listener is registered before delete is enabled, and records whatever the item
        // reports.
        item.setOnOperationListener(deleted::add);
        item.setDeletable(true);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The listener gets the same Attachment instance that was set, not a copy.
        assertSame(attachment, deleted.get(0));
    }

    @Test
    public void shareToChatReturnsTextAndPicturesOnOkAndNothingOnCancel() {
        ForwardPictureInfo picture = new ForwardPictureInfo();
        picture.setLocalPath("/sdcard/a.jpg");
        Intent intent = new Intent(context, ShareToChatActivity.class).putExtra("title", "发送给：李四")
                .putParcelableArrayListExtra("pictureList", new ArrayList<>(Collections.singletonList(picture)));
        ShareToChatActivity activity = Robolectric.buildActivity(ShareToChatActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etText)).setText(" 看看 ");
        Wait.tap(activity.findViewById(R.id.btnOk));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("看看", result.getStringExtra("content"));
        // The picture passed in as ForwardPictureInfo comes back as an ImageItem under
        // "selectedBmp", with the local path as its image path.
        ArrayList<ImageItem> images = result.getParcelableArrayListExtra("selectedBmp");
        assertEquals("/sdcard/a.jpg", images.get(0).getImagePath());

        // The same intent is reused; the cancel path finishes without setting a result intent at
        // all.
        ShareToChatActivity cancelled = Robolectric.buildActivity(ShareToChatActivity.class, intent).setup().get();
        Wait.tap(cancelled.findViewById(R.id.btnCancel));
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void anAttachmentShowsOnTheCardMadeForItsType() {
        Attachment file = com.fanzhou.common.JsonHelper.getGson().fromJson(
                "{\"attachmentType\":18,\"att_clouddisk\":{\"name\":\"报告.pdf\",\"size\":\"2048\"}}", Attachment.class);
        Intent intent = new Intent(context, ShareToChatActivity.class).putExtra("title", "发送给：李四").putExtra("attachment", file);
        ShareToChatActivity activity = Robolectric.buildActivity(ShareToChatActivity.class, intent).setup().get();
        View layout = activity.findViewById(R.id.viewAtt);
        assertEquals("报告.pdf", ((android.widget.TextView) layout.findViewById(R.id.tv_cloud_title)).getText().toString());
        assertEquals("2.00KB", ((android.widget.TextView) layout.findViewById(R.id.tv_cloud_size)).getText().toString());
    }

    @Test
    public void aGroupForwardPostsOneUuidPerGroupAndReturnsSuccess() {
        // The reply's msg, "已转发", is what the editor returns as its "success" extra.
        Backend.reply("group.api.example/apis/topic/forward", "{\"result\":1,\"msg\":\"已转发\",\"data\":{\"id\":0}}");
        Group a = new Group();
        a.setId("g1");
        Group b = new Group();
        b.setId("g2");
        Intent intent = new Intent(context, ForwardToGroupEditorActivity.class)
                .putExtra("forwardParams", params(new SourceData()))
                .putParcelableArrayListExtra("selectedGroups", new ArrayList<>(java.util.Arrays.asList(a, b)));
        ForwardToGroupEditorActivity activity = Robolectric.buildActivity(ForwardToGroupEditorActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etTitle)).setText("标题");
        ((EditText) activity.findViewById(R.id.etContent)).setText("正文");
        activity.findViewById(R.id.btnRight).performClick();
        Wait.until(activity::isFinishing);
        assertEquals("已转发", shadowOf(activity).getResultIntent().getStringExtra("success"));
        String data = Backend.requests("/apis/topic/forward").get(0).form.get("data");
        assertTrue(data, data.contains("\"title\":\"标题\"") && data.contains("\"content\":\"正文\"")
                && data.contains("\"circleId\":\"g1\"") && data.contains("\"circleId\":\"g2\""));
        // Splitting on "uuid" gives 3 pieces only if the key occurs twice: one uuid for each of
        // the two groups.
        assertEquals(3, data.split("\"uuid\"").length);
    }

    @Test
    public void aGroupForwardWithoutSourceFailsAndAFailedGroupLoadStopsEditing() {
        // The group-info load fails, so an editor opened with a bbsid should disable sending and
        // show the server's msg.
        Backend.reply("group.api.example/apis/group/getGroupInfo", "{\"result\":0,\"msg\":\"小组不存在\"}");
        Intent intent = new Intent(context, ForwardToGroupEditorActivity.class).putExtra("forwardParams", params(null));
        ForwardToGroupEditorActivity loaded = Robolectric.buildActivity(ForwardToGroupEditorActivity.class,
                new Intent(intent).putExtra("bbsid", "b9")).setup().get();
        Wait.until(() -> !loaded.findViewById(R.id.btnRight).isEnabled());
        assertEquals("小组不存在", ShadowToast.getTextOfLatestToast());

        ForwardToGroupEditorActivity activity = Robolectric.buildActivity(ForwardToGroupEditorActivity.class, intent).setup().get();
        // With a null source and no bbsid, send fails locally with "发表失败" and makes no forward
        // request.
        activity.findViewById(R.id.btnRight).performClick();
        assertEquals("发表失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests("/apis/topic/forward").isEmpty());
    }

    @Test
    public void aNotebookForwardSendsMinusOneAsEmptyAndReenablesSendOnFailure() {
        Backend.reply("note.example/apis/note/forward", "{\"result\":0,\"msg\":\"笔记本不存在\"}");
        NoteBook root = new NoteBook();
        // A notebook cid of "-1" stands for the top notebook and is expected in the posted data as
        // an empty notebookCid.
        root.setCid("-1");
        root.setName("默认");
        Intent intent = new Intent(context, ForwardToNotebookEditorActivity.class)
                .putExtra("forwardParams", params(new SourceData()))
                .putParcelableArrayListExtra("selectedNotebooks", new ArrayList<>(Collections.singletonList(root)));
        ActivityController<ForwardToNotebookEditorActivity> controller = Robolectric.buildActivity(ForwardToNotebookEditorActivity.class, intent).setup();
        ForwardToNotebookEditorActivity activity = controller.get();
        View send = activity.findViewById(R.id.btnRight);
        send.performClick();
        // Send is disabled as soon as it is clicked, before the reply arrives, so it cannot be
        // pressed twice.
        assertFalse(send.isEnabled());
        // After the failed reply, send is enabled again and the server's msg is shown as a toast.
        Wait.until(send::isEnabled);
        assertEquals("笔记本不存在", ShadowToast.getTextOfLatestToast());
        String data = Backend.requests("/apis/note/forward").get(0).form.get("data");
        assertTrue(data, data.contains("\"notebookCid\":\"\""));

        // Replaces the failing reply; the same button, now enabled, sends again and the editor
        // finishes with RESULT_OK.
        Backend.reply("note.example/apis/note/forward", "{\"result\":1,\"data\":{\"cid\":\"n1\"}}");
        send.performClick();
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
