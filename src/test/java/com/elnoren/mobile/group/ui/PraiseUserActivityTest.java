/*
 * Runs PraiseUserActivity and its PariseListActivity entry against canned replies, with a user
 * signed in during setUp. The praise list pages by the server's lastValue. Each request sends the
 * previous page's lastValue, and loading stops once lastPage is 1. Each page also fetches flower
 * data for that page's users only. A failed or unreadable first page ends in the reload view. The
 * entry activity forwards its args bundle as extras and finishes.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PraiseUserActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example", "learn.example");
        Backend.reset();
        // Signs in as uid 1001 and puid 2001; uid 1001 reappears in the flower query below.
        NotifyTests.signIn("1001", "2001");
    }

    /**
     * praiseCount 3 shapes the title "3人觉得这个话题很赞"; the last test shows that without a count the
     * title is "赞列表".
     */
    private PraiseUserActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PraiseUserActivity.class);
        intent.putExtra("topicId", 55L);
        intent.putExtra("praiseCount", 3);
        return Robolectric.buildActivity(PraiseUserActivity.class, intent).setup().get();
    }

    @Test
    public void pagesFollowTheLastValueUntilTheLastPage() {
        // Both replies are keyed by lastValue while page stays 0. The first page (empty lastValue)
        // returns v1 with lastPage 0. The request with v1 returns lastPage 1, ending paging.
        Backend.reply("group.api.example/apis/topic/getPraiseUsers?topicId=55&lastValue=&pageSize=20&page=0",
                "{\"result\":1,\"data\":{\"lastValue\":\"v1\",\"lastPage\":0,\"list\":[{\"uid\":7,\"name\":\"李四\",\"schoolname\":\"一中\"}]}}");
        Backend.reply("group.api.example/apis/topic/getPraiseUsers?topicId=55&lastValue=v1&pageSize=20&page=0",
                "{\"result\":1,\"data\":{\"lastValue\":\"v2\",\"lastPage\":1,\"list\":[{\"uid\":8,\"name\":\"王五\",\"schoolname\":\"二中\"}]}}");
        PraiseUserActivity activity = open();
        assertEquals("3人觉得这个话题很赞", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = activity.findViewById(R.id.lvPraiseUser);
        // One user gives a count of 2, so the extra last child is the row that is tapped to load
        // the next page.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        Wait.tap(list.getChildAt(list.getChildCount() - 1));
        // Two getUserFlowers requests are expected, one per page of users.
        Wait.until(() -> list.getAdapter().getCount() == 3 && Backend.requests("/apis/flower/getUserFlowers").size() == 2);
        // measure and layout make the list create child views, so row 1 can be read as the second
        // page's user.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1200);
        assertEquals("王五", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("二中", ((TextView) list.getChildAt(1).findViewById(R.id.tv_school)).getText().toString());
        // The second flower request names only uid 8, the user on the second page, next to the
        // signed-in uid 1001.
        assertEquals("uid=1001&uids=8&source=", Backend.requests("/apis/flower/getUserFlowers").get(1).query);
        // Clicking a user row starts the friend-validation screen by class name.
        list.getChildAt(0).performClick();
        assertTrue(Wait.started().contains("com.elnoren.study.contacts.ui.ValidateFriendActivity"));
    }

    @Test
    public void aFailedFirstPageShowsReload() {
        // A result of 0 on the first page shows viewReload.
        Backend.reply("group.api.example/apis/topic/getPraiseUsers", "{\"result\":0,\"errorMsg\":\"出错\"}");
        PraiseUserActivity activity = open();
        Wait.until(() -> activity.findViewById(R.id.viewReload).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnreadableFirstPageEndsLoadingAndShowsReload() {
        // A body that is not JSON must also end loading: viewLoading goes GONE while viewReload
        // shows.
        Backend.reply("group.api.example/apis/topic/getPraiseUsers", "服务器繁忙");
        PraiseUserActivity activity = open();
        Wait.until(() -> activity.findViewById(R.id.viewReload).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.viewLoading).getVisibility());
    }

    @Test
    public void thePraiseListEntryOpensThePagedList() {
        // PariseListActivity reads topicId and praiseCount from an "args" bundle and re-sends them
        // as plain extras to PraiseUserActivity, then finishes.
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("topicId", 56L);
        args.putInt("praiseCount", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PariseListActivity.class).putExtra("args", args);
        PariseListActivity activity = Robolectric.buildActivity(PariseListActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PraiseUserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(56L, opened.getLongExtra("topicId", 0));
        assertEquals(2, opened.getIntExtra("praiseCount", 0));
    }

    @Test
    public void theHomeEntryGivesNoCountAndThePlainTitle() {
        // With no args the forwarded intent is built into PraiseUserActivity, which falls back to
        // the plain title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PariseListActivity.class);
        PariseListActivity entry = Robolectric.buildActivity(PariseListActivity.class, intent).setup().get();
        Intent opened = org.robolectric.Shadows.shadowOf(entry).getNextStartedActivity();
        PraiseUserActivity activity = Robolectric.buildActivity(PraiseUserActivity.class, opened).setup().get();
        assertEquals("赞列表", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }
}
