/*
 * Walks an approval notice through a failed load and a successful load, then through the
 * unread-readers list and its name search, all against the stub notice host. Only a successful
 * load makes the back press return RESULT_OK with the notice id. The two reader screens share one
 * canned reply and each make their own readers request, and the search screen's request is the
 * second one recorded.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApprovalBodyActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("notice.edu-platform.example");
        Backend.reset();
        NotifyTests.signIn("1001", "2001");
    }

    @Test
    public void theApprovalReportsReadOnlyOnceShownAndReadersAreFoundByName() {
        // A result of 0 is a failure, and its msg text ends up in the content view.
        Backend.reply("notice.edu-platform.example/apis/notice/getNoticeDetail", "{\"result\":0,\"msg\":\"待审批\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalBodyActivity.class).putExtra("noticeId", 9);
        ApprovalBodyActivity failed = Robolectric.buildActivity(ApprovalBodyActivity.class, intent).setup().get();
        Wait.until(() -> ((TextView) failed.findViewById(R.id.tvContent)).getText().length() > 0);
        failed.onBackPressed();
        // Going back after a failed load sets no result intent, so the caller is not told the
        // notice was seen.
        assertNull(shadowOf(failed).getResultIntent());

        Backend.reply("notice.edu-platform.example/apis/notice/getNoticeDetail", "{\"result\":1,\"data\":{\"title\":\"请假申请\",\"content\":\"两天\"}}");
        // The same intent with noticeId 9 opens a second screen, after the reply has been replaced
        // with a successful one.
        ApprovalBodyActivity shown = Robolectric.buildActivity(ApprovalBodyActivity.class, intent).setup().get();
        Wait.until(() -> ((TextView) shown.findViewById(R.id.tvTitle)).getText().length() > 0);
        shown.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
        assertEquals(9, shadowOf(shown).getResultIntent().getIntExtra("noticeId", 0));

        Backend.reply("notice.edu-platform.example/apis/notice/getReaders",
                "{\"result\":1,\"data\":[{\"name\":\"李雷\"},{\"name\":\"韩梅梅\"},{\"name\":\"李华\"}]}");
        // The unread screen gets the same intent, fetches the readers and lists all three names.
        NoticeUnreadActivity unread = Robolectric.buildActivity(NoticeUnreadActivity.class, intent).setup().get();
        ListView all = unread.findViewById(R.id.listView);
        Wait.until(() -> all.getAdapter().getCount() == 3);
        NoticeUnReadersSearchActivity search = Robolectric.buildActivity(NoticeUnReadersSearchActivity.class, intent).setup().get();
        ListView found = search.findViewById(R.id.listView);
        // The search screen makes the second readers request. Waiting for that request means its
        // data has arrived before any filtering starts.
        Wait.until(() -> Backend.requests("/apis/notice/getReaders").size() == 2);
        ((EditText) search.findViewById(R.id.et_search)).setText("李");
        // "李" matches two of the three names, 李雷 and 李华.
        Wait.until(() -> found.getAdapter().getCount() == 2);
        // The search screen's request carries unread=1 as well as the notice id.
        assertEquals("noticeId=9&unread=1", Backend.requests("/apis/notice/getReaders").get(1).query);
    }
}
