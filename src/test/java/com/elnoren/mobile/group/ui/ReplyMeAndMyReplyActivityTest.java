/*
 * Runs ReplyMeAndMyReplyActivity and ReplyMeSearcherActivity against canned reply lists. setUp
 * gives the two lists different content, so firstRow can tell which fragment has loaded. The title
 * dropdown swaps between ReplyMeFragment and MyReplyFragment in the rlContainer. A row click opens
 * TopicBodyActivity with the row's topicId. A search pushes a ReplyMeFragment page that sends the
 * keyword.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.MyReplyFragment;
import com.elnoren.mobile.group.ReplyMeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplyMeAndMyReplyActivityTest {

    /**
     * Each list holds one row with topicId 11 and groupId g-7; %s fills the content field.
     */
    private static final String REPLY = "{\"result\":1,\"list\":[{\"topicId\":11,\"groupId\":\"g-7\",\"name\":\"张三\",\"content\":\"%s\"}]}";

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example");
        Backend.reset();
        Backend.reply("group.api.example/apis/topic/getReplyMe", String.format(REPLY, "同意"));
        Backend.reply("group.api.example/apis/topic/getMyReply", String.format(REPLY, "收到"));
    }

    /**
     * Waits until lv_list has exactly one item whose Map "content" equals the expected text. It
     * returns the list as an Object, so callers cast it to ListView.
     */
    private static Object firstRow(android.app.Activity activity, String content) {
        ListView list = activity.findViewById(R.id.lv_list);
        Wait.until(() -> list.getAdapter().getCount() == 1 && content.equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("content")));
        return list;
    }

    @Test
    public void theTitleDropdownSwitchesTheLists() {
        ReplyMeAndMyReplyActivity activity = Robolectric.buildActivity(ReplyMeAndMyReplyActivity.class).setup().get();
        TextView title = ((CToolbar) activity.findViewById(R.id.titleBar)).getTitleView();
        View dropdown = activity.findViewById(R.id.llTitleDropdown);
        assertEquals("回复我的", title.getText().toString());
        ListView replies = (ListView) firstRow(activity, "同意");
        // A row click starts TopicBodyActivity, putting topicId 11 as a long in the ARGS_KEY
        // bundle.
        shadowOf(replies).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11L, opened.getBundleExtra(TopicBodyActivity.ARGS_KEY).getLong("topicId"));
        title.performClick();
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        activity.findViewById(R.id.tvDropdownMyReply).performClick();
        // Fragment commits are asynchronous, so pending transactions are run before
        // findFragmentById can see MyReplyFragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("我的回复", title.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rlContainer) instanceof MyReplyFragment);
        firstRow(activity, "收到");
        // Two title taps from this state leave the dropdown hidden.
        title.performClick();
        title.performClick();
        assertEquals(View.GONE, dropdown.getVisibility());
    }

    @Test
    public void eachReplySearchAddsAPageThatSendsTheKeyword() throws Exception {
        ReplyMeSearcherActivity activity = Robolectric.buildActivity(ReplyMeSearcherActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_search)).setText("作业");
        // A search replaces fragment_search with a ReplyMeFragment whose "from" is 1, and adds one
        // back-stack entry.
        activity.findViewById(R.id.btn_search).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ReplyMeFragment page = (ReplyMeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_search);
        assertEquals(1, page.getArguments().getInt("from"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        firstRow(activity, "同意");
        // The keyword is sent UTF-8 URL-encoded as the final kw parameter of the first getReplyMe
        // request.
        assertTrue(Backend.requests("/apis/topic/getReplyMe").get(0).query.endsWith("&kw=" + URLEncoder.encode("作业", "UTF-8")));
    }

    @Test
    public void aTopicOpenedFromAReplyIsEditedWithItsUuid() {
        // This reply carries uuid u-11, which the edit step at the end checks for.
        Backend.reply("group.api.example/apis/topic/getReplyMe", "{\"result\":1,\"list\":[{\"topicId\":11,\"uuid\":\"u-11\",\"groupId\":\"g-7\",\"name\":\"张三\",\"content\":\"同意\"}]}");
        Backend.reply("group.api.example/apis/topic/getTopic", "{\"result\":1,\"data\":{\"title\":\"期中复习\"}}");
        ReplyMeAndMyReplyActivity activity = Robolectric.buildActivity(ReplyMeAndMyReplyActivity.class).setup().get();
        shadowOf((ListView) firstRow(activity, "同意")).performItemClick(0);
        // The TopicBodyActivity is built from the intent the row click produced, so it gets the
        // row's bundle.
        TopicBodyActivity topic = Robolectric.buildActivity(TopicBodyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Wait.until(() -> "期中复习".equals(((TextView) topic.findViewById(R.id.tv_title)).getText().toString()));

        Wait.tap(topic.findViewById(R.id.btn_edit));
        // Edit forwards the topic's uuid in the "args" bundle of the editor intent.
        assertEquals("u-11", shadowOf(topic).getNextStartedActivity().getBundleExtra("args").getString("uuid"));
    }
}
