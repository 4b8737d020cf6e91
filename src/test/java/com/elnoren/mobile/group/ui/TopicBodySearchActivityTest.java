/*
 * Checks that a search in TopicBodySearchActivity puts a GroupTopicLauncher page into
 * fragment_search and adds one back-stack entry. The page's arguments carry mode 14 and the search
 * text. Back then finishes the activity with RESULT_OK and a bundle holding topic and isUpdate.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicBodySearchActivityTest {

    @Test
    public void eachSearchAddsAPageAndBackReturnsTheTopic() {
        Bundle args = new Bundle();
        args.putString("groupId", "7");
        args.putLong("topicId", 55L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicBodySearchActivity.class);
        intent.putExtra(TopicBodyActivity.ARGS_KEY, args);
        TopicBodySearchActivity activity = Robolectric.buildActivity(TopicBodySearchActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.et_search)).setText("复习");
        // The fragment commit is asynchronous, so pending transactions are run before the page is
        // looked up.
        activity.findViewById(R.id.btn_search).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        GroupTopicLauncher page = (GroupTopicLauncher) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_search);
        assertEquals(14, page.getArguments().getInt("from"));
        assertEquals("复习", page.getArguments().getString("searchContent"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Although one page is on the back stack, back finishes the activity instead of only
        // popping the page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getBundleExtra(TopicBodyActivity.ARGS_KEY);
        assertTrue(result.containsKey("topic") && result.containsKey("isUpdate"));
    }
}
