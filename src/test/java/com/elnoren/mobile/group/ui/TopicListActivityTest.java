/*
 * Tests of TopicListActivity and TopicListInFolderActivity, both opened with intents from
 * GroupBranchIntents.createGroupIntent. setUp starts the fake Backend and clears GroupManager, so
 * no test starts with a current group. The tests cover listing a group's topics and opening
 * TopicBodyActivity with groupId and topicId. They also cover back navigation at the top level,
 * inside a folder and from a folder screen. The last test passes results from TopicBodyActivity
 * back to the list by hand. The list then drops a deleted topic or reloads after an edit.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupBranchIntents;
import com.elnoren.mobile.notify.ui.NotifyTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

    /**
     * The application is used both to build intents and, through its shadow, to read which
     * activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example");
        Backend.reset();
        // Clearing GroupManager matters because the back test asserts afterwards that
        // getCurrentGroup() is null.
        GroupManager.getInstance(app).clear();
    }

    @Test
    public void theGroupsTopicsAreListedAndATapOpensTheTopic() {
        Backend.reply("group.api.example/apis/topic/getTopicList",
                "[{\"id\":11,\"title\":\"期中复习\"},{\"id\":12,\"title\":\"实验报告\"}]");
        Intent intent = GroupBranchIntents.createGroupIntent(app, "g-7", null, null);
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lv_topics);
        // Topics load asynchronously, so wait for the adapter count; the adapter's items compare
        // equal to the topic titles.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("期中复习", list.getAdapter().getItem(0));
        assertEquals("实验报告", list.getAdapter().getItem(1));
        // The list request must carry exactly the query groupId=g-7.
        assertTrue(Backend.requests("/apis/topic/getTopicList").stream().anyMatch(r -> r.query.equals("groupId=g-7")));

        // Position 1 is the second topic, id 12; it must arrive as a long topicId, with groupId,
        // in the bundle stored under TopicBodyActivity.ARGS_KEY.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), opened.getComponent().getClassName());
        Bundle args = opened.getBundleExtra(TopicBodyActivity.ARGS_KEY);
        assertEquals("g-7", args.getString("groupId"));
        assertEquals(12L, args.getLong("topicId"));
    }

    @Test
    public void backFromTheListGoesHomeAndFromAFolderToTheList() {
        Intent intent = GroupBranchIntents.createGroupIntent(app, "g-7", null, null);
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        // Calling Wait.started() here first means the later call compares only what onBackPressed
        // started.
        Wait.started();
        list.onBackPressed();
        // Back from the top-level list starts exactly one activity, MainTabActivity, and leaves no
        // current group.
        assertEquals(java.util.Collections.singletonList(com.elnoren.mobile.main.ui.MainTabActivity.class.getName()), Wait.started());
        org.junit.Assert.assertNull(GroupManager.getInstance(app).getCurrentGroup());

        // The same group intent is reused with its class switched; from a folder screen, back only
        // finishes the activity.
        intent.setClass(app, TopicListInFolderActivity.class);
        TopicListInFolderActivity folder = Robolectric.buildActivity(TopicListInFolderActivity.class, intent).setup().get();
        folder.onBackPressed();
        org.junit.Assert.assertTrue(folder.isFinishing());
    }

    @Test
    public void backInsideAFolderGoesUpOneLevel() {
        // The folder reply is registered under the full URL with showFolder=1&folderId=0, and the
        // plain path gets the topic reply. The list then shows two entries: folder "第一章" at
        // position 0 and one topic.
        Backend.reply("group.api.example/apis/topic/getTopicList?groupId=7&showFolder=1&folderId=0",
                "{\"folder_list\":[{\"id\":3,\"name\":\"第一章\"}]}");
        Backend.reply("group.api.example/apis/topic/getTopicList", "[{\"id\":11,\"title\":\"期中复习\"}]");
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class,
                GroupBranchIntents.createGroupIntent(app, "7", null, null)).setup().get();
        ListView list = activity.findViewById(R.id.lv_topics);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("第一章", list.getAdapter().getItem(0));

        // Tapping the folder at position 0 loads folder 3 with query groupId=7&folderId=3, and its
        // level shows one entry.
        shadowOf(list).performItemClick(0);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertTrue(Backend.requests("/apis/topic/getTopicList").stream().anyMatch(r -> r.query.equals("groupId=7&folderId=3")));
        Wait.started();
        // Back inside a folder neither finishes nor starts an activity; it reloads the parent
        // level, so the count returns to 2 with the folder first.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(Wait.started().isEmpty());
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("第一章", list.getAdapter().getItem(0));
    }

    @Test
    public void aDeletedTopicLeavesTheListAndAnEditedOneIsLoadedAgain() throws Exception {
        // The second sign-in id, 2001, is the value that appears as puid in the deleteTopic query.
        NotifyTests.signIn("1001", "2001");
        Backend.reply("group.api.example/apis/topic/getTopicList",
                "[{\"id\":11,\"uuid\":\"u-11\",\"title\":\"期末安排\"},{\"id\":12,\"uuid\":\"u-12\",\"title\":\"实验报告\"}]");
        // The getTopic reply lets TopicBodyActivity load, after which ll_actions becomes visible.
        Backend.reply("group.api.example/apis/topic/getTopic", "{\"result\":1,\"data\":{\"title\":\"期末安排\",\"createrName\":\"李四\"}}");
        Backend.reply("group.api.example/apis/topic/deleteTopic", "{\"result\":1}");
        ActivityController<TopicListActivity> controller = Robolectric.buildActivity(TopicListActivity.class,
                GroupBranchIntents.createGroupIntent(app, "7", null, null)).setup();
        ListView list = controller.get().findViewById(R.id.lv_topics);
        Wait.until(() -> list.getAdapter().getCount() == 2);

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Pausing and stopping the list mimics it being covered by the body screen; it is started
        // and resumed again only after the result is delivered.
        controller.pause().stop();
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().get();
        Wait.until(() -> body.findViewById(R.id.ll_actions).getVisibility() == android.view.View.VISIBLE);
        Wait.tap(body.findViewById(R.id.btn_delete));
        // Delete asks for confirmation first; only the dialog's OK button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        Wait.until(body::isFinishing);
        // The query is built from topic id 11, its uuid u-11 and the signed-in puid 2001.
        assertEquals("topicId=11&uuid=u-11&puid=2001", Backend.requests("/apis/topic/deleteTopic").get(0).query);
        // The body's result intent is delivered to the list against the original intent; after
        // resuming, only "实验报告" is left.
        shadowOf(controller.get()).receiveResult(opened, Activity.RESULT_OK, shadowOf(body).getResultIntent());
        controller.start().resume();
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("实验报告", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        opened = shadowOf(app).getNextStartedActivity();
        TopicBodyActivity edited = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().get();
        Wait.tap(edited.findViewById(R.id.btn_edit));
        Intent editor = shadowOf(edited).getNextStartedActivity();
        // Editing passes the topic's uuid, u-12, inside the editor's "args" bundle.
        assertEquals("u-12", editor.getBundleExtra("args").getString("uuid"));
        shadowOf(edited).receiveResult(editor, Activity.RESULT_OK, new Intent());
        edited.onBackPressed();
        // The list reply is swapped before the body's result reaches the list, so the reload that
        // follows shows the renamed title.
        Backend.reply("group.api.example/apis/topic/getTopicList", "[{\"id\":12,\"uuid\":\"u-12\",\"title\":\"实验报告（第二版）\"}]");
        shadowOf(controller.get()).receiveResult(opened, Activity.RESULT_OK, shadowOf(edited).getResultIntent());
        Wait.until(() -> "实验报告（第二版）".equals(list.getAdapter().getItem(0)));
    }
}
