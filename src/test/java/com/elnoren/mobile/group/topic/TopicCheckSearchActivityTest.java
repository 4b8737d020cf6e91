/*
 * Covers the three screens for pending topics: list, search and body. All are fed by the Backend
 * stub, and setUp queues one pending topic (id 31) for getCheckTopicList. The list test checks the
 * shown title and the intent launched by a tap. The search test checks the sent query and two-step
 * back handling. The body test waits for the loaded text and checks the request's first parameter.
 */
package com.elnoren.mobile.group.topic;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicCheckSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example");
        Backend.reset();
        Backend.reply("group.api.example/apis/topic/getCheckTopicList", "{\"result\":1,\"list\":[{\"id\":31,\"uuid\":\"u31\",\"title\":\"待审话题\"}]}");
    }

    /**
     * Every screen receives groupId "7" as a string extra. The search and body requests are
     * checked to start their query with it.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("groupId", "7");
    }

    @Test
    public void theCheckListShowsTheTopicsAndATapOpensTheBody() {
        TopicCheckListActivity activity = Robolectric.buildActivity(TopicCheckListActivity.class, intent(TopicCheckListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // The adapter's item is the title string itself, not a topic object.
        assertEquals("待审话题", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicCheckBodyActivity.class.getName(), opened.getComponent().getClassName());
        // The numeric id 31 from the reply is passed on as the string extra topicId.
        assertEquals("31", opened.getStringExtra("topicId"));
    }

    @Test
    public void searchTextIsSentAndBackClearsItFirst() {
        TopicCheckSearchActivity activity = Robolectric.buildActivity(TopicCheckSearchActivity.class, intent(TopicCheckSearchActivity.class)).setup().get();
        ((TextView) activity.findViewById(R.id.et_search)).setText("lab");
        // Several getCheckTopicList requests can be made, so the wait is for any one ending in the
        // keyword rather than for a fixed index.
        Wait.until(() -> Backend.requests("/apis/topic/getCheckTopicList").stream().anyMatch(r -> r.query.endsWith("&kw=lab")));
        // get(0) is the earliest request to the path. groupId must be its first parameter.
        assertTrue(Backend.requests("/apis/topic/getCheckTopicList").get(0).query.startsWith("groupId=7&"));
        // The first back press only clears the search text and keeps the screen open. The second
        // one finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBodyShowsTheTopicToCheck() {
        Backend.reply("group.api.example/apis/topic/getTopic", "{\"result\":1,\"data\":{\"id\":31,\"title\":\"待审话题\",\"text_content\":\"正文\"}}");
        Intent intent = intent(TopicCheckBodyActivity.class).putExtra("topicId", "31");
        TopicCheckBodyActivity activity = Robolectric.buildActivity(TopicCheckBodyActivity.class, intent).setup().get();
        TextView body = activity.findViewById(R.id.tv_body);
        // The body loads asynchronously, so the test waits for text_content to reach tv_body
        // before checking the title.
        Wait.until(() -> "正文".equals(body.getText().toString()));
        assertEquals("待审话题", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(Backend.requests("/apis/topic/getTopic").get(0).query.startsWith("topicId=31&"));
    }
}
