/*
 * Opens the notice body screen for a given notice id against the stub notice host. On success it
 * shows the title and the content from the HTML, and the back press returns the id as read. On
 * failure the server's message is shown in the content view. Neither case signs in.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeBodyActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
    }

    @Test
    public void showsTheNoticeOfTheGivenIdAndReportsItRead() {
        Backend.reply("notice.edu-platform.example/apis/notice/getNoticeDetail",
                "{\"result\":1,\"data\":{\"title\":\"期中考试安排\",\"createrName\":\"王老师\",\"content\":\"<p>下周三考试</p>\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class);
        intent.putExtra("noticeId", 7);
        intent.putExtra("s_noticeId", "sc-7");
        NoticeBodyActivity activity = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        // The title is filled in asynchronously, so the test waits for it.
        Wait.until(() -> title.getText().length() > 0);

        assertEquals("期中考试安排", title.getText().toString());
        // The HTML content is shown as plain text, and trim drops the whitespace left around the
        // paragraph.
        assertEquals("下周三考试", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString().trim());
        // The request asks for the notice by its noticeId query parameter.
        assertTrue(Backend.requests("/apis/notice/getNoticeDetail").get(0).query.contains("noticeId=7"));
        activity.onBackPressed();
        // Going back returns RESULT_OK with the notice id, which is how the screen reports that
        // the notice was read.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("noticeId", 0));
    }

    @Test
    public void aFailureShowsItsMessage() {
        // A result of 0 puts its msg text into the content view.
        Backend.reply("notice.edu-platform.example/apis/notice/getNoticeDetail", "{\"result\":0,\"msg\":\"通知已删除\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeBodyActivity.class);
        intent.putExtra("noticeId", 8);
        NoticeBodyActivity activity = Robolectric.buildActivity(NoticeBodyActivity.class, intent).setup().get();
        TextView content = activity.findViewById(R.id.tvContent);
        Wait.until(() -> content.getText().length() > 0);
        assertEquals("通知已删除", content.getText().toString());
    }
}
