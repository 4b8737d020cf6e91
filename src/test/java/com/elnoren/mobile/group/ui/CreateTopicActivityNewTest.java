/*
 * Exercises the rich-text topic editor CreateTopicActivityNew against the forum.example stub.
 * setUp signs in and grants storage permission. Tests reach the editor as the first child of
 * fl_container, whose children 0 and 1 are the title and body EditTexts. Publishing is the
 * toolbar's second right action, which posts to saveTopic. Tests cover a refused then accepted
 * publish, saving a topic opened by its ids, a non-JSON reply, the back confirmation, and a denied
 * permission closing the screen.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.NotifyTests;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateTopicActivityNewTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("forum.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
        // The grant is needed for the screen to stay open.
        // aRefusedStoragePermissionClosesTheScreen revokes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aRichTopicIsPublishedAndARefusalKeepsTheEditor() {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", new Gson().fromJson("{\"id\":\"7\",\"bbsid\":\"b7\"}", Group.class));
        // The group travels inside a Bundle stored under the "args" extra, keyed "groupInfo".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivityNew.class).putExtra("args", args);
        CreateTopicActivityNew activity = Robolectric.buildActivity(CreateTopicActivityNew.class, intent).setup().get();
        ViewGroup editor = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_container)).getChildAt(0);
        ((EditText) editor.getChildAt(0)).setText("周报");
        ((EditText) editor.getChildAt(1)).setText("<p>内容</p><img src=\"http://img.example/a.png\"><img src=\"/sdcard/b.png\">");
        CToolbar toolbar = activity.findViewById(R.id.toolbar);

        // A result of 0 is a refusal. Its errorMsg is shown as a toast and the editor must stay
        // open.
        Backend.reply("forum.example/apis/topic/saveTopic", "{\"result\":0,\"errorMsg\":\"标题重复\"}");
        toolbar.getRightAction2().performClick();
        Wait.until(() -> "标题重复".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        Map<String, String> form = Backend.requests("/apis/topic/saveTopic").get(0).form;
        assertEquals("2001", form.get("puid"));
        assertEquals("b7", form.get("bbsid"));
        // isRtf "1" marks the content as rich text.
        assertEquals("1", form.get("isRtf"));
        assertEquals("http://img.example/a.png", form.get("files_url"));
        assertEquals("周报", form.get("topicTitle"));
        assertEquals("内容", form.get("topicContent"));

        // A success reply is queued before the retry, so the second publish finishes the screen.
        Backend.reply("forum.example/apis/topic/saveTopic", "{\"result\":1,\"msg\":\"发布成功\"}");
        toolbar.getRightAction2().performClick();
        Wait.until(activity::isFinishing);
    }

    @Test
    public void aRefusedStoragePermissionClosesTheScreen() {
        // This overrides the grant from setUp, and the screen is expected to finish during
        // setup().
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(open(new Bundle()).isFinishing());
    }

    /**
     * Adds groupInfo to whatever the caller put in args, so from, topicId or uuid can be set
     * beforehand.
     */
    private static CreateTopicActivityNew open(Bundle args) {
        args.putParcelable("groupInfo", new Gson().fromJson("{\"id\":\"7\",\"bbsid\":\"b7\"}", Group.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivityNew.class).putExtra("args", args);
        return Robolectric.buildActivity(CreateTopicActivityNew.class, intent).setup().get();
    }

    @Test
    public void backAsksFirstAndOnlyConfirmingLeaves() {
        CreateTopicActivityNew activity = open(new Bundle());
        CToolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's left action opens a confirm dialog instead of finishing.
        toolbar.getLeftAction().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // Cancel must dismiss without leaving. Only OK on a second dialog finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(activity.isFinishing());
        toolbar.getLeftAction().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTopicOpenedByItsIdsIsSavedAsThatTopic() {
        Bundle args = new Bundle();
        // from = 2 together with topicId and uuid opens an existing topic. Its uuid "u5" must come
        // back in the saveTopic form.
        args.putInt("from", 2);
        args.putString("topicId", "5");
        args.putString("uuid", "u5");
        CreateTopicActivityNew activity = open(args);
        ViewGroup editor = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_container)).getChildAt(0);
        ((EditText) editor.getChildAt(0)).setText("周报");
        Backend.reply("forum.example/apis/topic/saveTopic", "{\"result\":1,\"msg\":\"发布成功\"}");
        ((CToolbar) activity.findViewById(R.id.toolbar)).getRightAction2().performClick();
        Wait.until(activity::isFinishing);
        assertEquals("u5", Backend.requests("/apis/topic/saveTopic").get(0).form.get("uuid"));
    }

    @Test
    public void aFailedSaveSaysSoAndKeepsTheEditor() {
        CreateTopicActivityNew activity = open(new Bundle());
        ViewGroup editor = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_container)).getChildAt(0);
        ((EditText) editor.getChildAt(0)).setText("周报");
        // A non-JSON body is reported with the message_no_network string, not with the body text,
        // and the editor stays open.
        Backend.reply("forum.example/apis/topic/saveTopic", "服务器繁忙");
        ((CToolbar) activity.findViewById(R.id.toolbar)).getRightAction2().performClick();
        Wait.until(() -> activity.getString(R.string.message_no_network).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
