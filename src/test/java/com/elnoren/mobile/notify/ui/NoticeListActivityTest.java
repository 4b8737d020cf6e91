/*
 * Checks that received and sent notice lists page their server results and that notice search
 * filters the loaded notices by title. Stubbed replies are keyed by the full query, so sendSign=0
 * (received) and sendSign=1 (sent) return different lists for puid 2001. The notices helper builds
 * those JSON bodies, and the counts asserted include a trailing "more" row after the notices.
 */
package com.elnoren.mobile.notify.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
    }

    /**
     * Returns a success body listing ids from through to, inclusive, each titled with the prefix
     * followed by its id; for example notices(1, 25, "收到") lists 25 notices titled 收到1 to 收到25.
     */
    private static String notices(int from, int to, String title) {
        StringBuilder sb = new StringBuilder("{\"result\":1,\"data\":[");
        for (int i = from; i <= to; i++) {
            // A comma is written only before the second and later items, so the JSON array stays
            // valid for any range.
            sb.append(i > from ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"").append(title).append(i).append("\"}");
        }
        return sb.append("]}").toString();
    }

    @Test
    public void receivedNoticesComeTwentyAPageAndSearchFindsByTitleOnly() {
        Backend.reply("notice.edu-platform.example/apis/notice/getNoticeList?sendSign=0&puid=2001", notices(1, 25, "收到"));
        Backend.reply("notice.edu-platform.example/apis/notice/getNoticeList?sendSign=1&puid=2001", notices(100, 101, "发出"));
        NoticeListActivity received = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        ListView list = received.findViewById(R.id.listView);
        // Twenty-one rows are the first page of 20 notices plus the "more" row, with the highest
        // id on top, as the next assertion shows.
        Wait.until(() -> list.getAdapter().getCount() == 21);
        assertEquals("收到25", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        View more = list.getAdapter().getView(20, null, list);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Tapping "more" adds the remaining 5 notices: 25 notices plus the "more" row give 26, and
        // position 24 holds id 1 because the descending order is kept.
        Wait.tap(more);
        assertEquals(26, list.getAdapter().getCount());
        assertEquals("收到1", ((TextView) list.getAdapter().getView(24, null, list)).getText().toString());

        NoticeEmitListActivity sent = Robolectric.buildActivity(NoticeEmitListActivity.class).setup().get();
        ListView sentList = sent.findViewById(R.id.listView);
        // The sent list shows its 2 notices plus the "more" row.
        Wait.until(() -> sentList.getAdapter().getCount() == 3);

        NoticeSearchActivity search = Robolectric.buildActivity(NoticeSearchActivity.class).setup().get();
        ListView found = search.findViewById(R.id.listView);
        EditText keyword = search.findViewById(R.id.et_search);
        keyword.setText("收到2");
        // Typing alone starts no search; the list still holds a single row until the search button
        // is tapped.
        assertEquals(1, found.getAdapter().getCount());
        Wait.tap(search.findViewById(R.id.tvSearch));
        assertEquals(8, found.getAdapter().getCount()); // 2, 20..25 and the "more" row
        keyword.setText("发出");
        Wait.tap(search.findViewById(R.id.tvSearch));
        // Titles from the sent list are not found by this search, so only one row remains.
        assertEquals(1, found.getAdapter().getCount());
        // The only list requests are the two made by the received and sent screens, so searching
        // sends no request of its own.
        assertTrue(Backend.requests("/apis/notice/getNoticeList").size() == 2);
    }
}
