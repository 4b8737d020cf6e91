package com.elnoren.mobile.group.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupBranchIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example");
        Backend.reset();
        GroupManager.getInstance(app).clear();
    }

    @Test
    public void theGroupsTopicsAreListedAndATapOpensTheTopic() {
        Backend.reply("group.api.example/apis/topic/getTopicList",
                "[{\"id\":11,\"title\":\"期中复习\"},{\"id\":12,\"title\":\"实验报告\"}]");
        Intent intent = GroupBranchIntents.createGroupIntent(app, "g-7", null, null);
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lv_topics);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("期中复习", list.getAdapter().getItem(0));
        assertEquals("实验报告", list.getAdapter().getItem(1));
        assertEquals("groupId=g-7", Backend.requests("/apis/topic/getTopicList").get(0).query);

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
        Wait.started();
        list.onBackPressed();
        assertEquals(java.util.Collections.singletonList(com.elnoren.mobile.main.ui.MainTabActivity.class.getName()), Wait.started());
        org.junit.Assert.assertNull(GroupManager.getInstance(app).getCurrentGroup());

        intent.setClass(app, TopicListInFolderActivity.class);
        TopicListInFolderActivity folder = Robolectric.buildActivity(TopicListInFolderActivity.class, intent).setup().get();
        folder.onBackPressed();
        org.junit.Assert.assertTrue(folder.isFinishing());
    }
}
