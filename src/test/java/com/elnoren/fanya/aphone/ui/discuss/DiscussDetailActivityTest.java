/*
 * Runs the discussion detail screen for one topic passed as a Discuss extra, with detail, praise
 * and reply requests going to the stubbed backend. The flow checks the initial load and a praise
 * raising the count. It then checks that back closes the reply panel without leaving the screen,
 * and that a sent reply reloads the detail and hides the panel. A second test shows the screen
 * finishing when no topic is passed.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscussDetailActivityTest {

    @Test
    public void theTopicShowsItsRepliesTakesAPraiseAndAReplyReloadsIt() throws Exception {
        Backend.start("mobilelearn.example");
        Backend.reset();
        // Two replies give the expandable list two groups.
        Backend.reply("mobilelearn.example/phone/discuss/detail", "{\"result\":1,\"data\":{\"replyList\":["
                + "{\"id\":\"r1\",\"creatorname\":\"李四\",\"content\":\"同问\"},{\"id\":\"r2\",\"creatorname\":\"王五\",\"content\":\"见书\"}]}}");
        Backend.reply("mobilelearn.example/phone/discuss/praise", "{\"result\":1}");
        Backend.reply("mobilelearn.example/phone/discuss/reply", "{\"result\":1}");
        // The puid 900 stored here is what the reply form must carry.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"9\",\"puid\":\"900\",\"roleid\":\"3\"}").commit();
        AccountManager.getInstance().init();
        // Both tests set the static course and class to empty objects, so the second test differs
        // only by its missing discuss extra.
        CurrentCourse.clazz = new Clazz();
        CurrentCourse.course = new Course();
        Discuss discuss = new Discuss();
        discuss.id = "t5";
        discuss.title = "第一章疑问";
        discuss.content = "为什么";
        discuss.praisecount = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussDetailActivity.class).putExtra("discuss", discuss);
        DiscussDetailActivity activity = Robolectric.buildActivity(DiscussDetailActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.listView);
        Wait.until(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("第一章疑问", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // After the load, the reply button text reads 2.
        assertEquals("2", ((Button) activity.findViewById(R.id.btn_reply)).getText().toString());

        Wait.tap(activity.findViewById(R.id.btn_support));
        // After the praise request succeeds, the support button is awaited until it reads 3.
        Wait.until(() -> "3".equals(((Button) activity.findViewById(R.id.btn_support)).getText().toString()));

        Wait.tap(activity.findViewById(R.id.btn_reply));
        View replyView = activity.findViewById(R.id.drv_reply);
        assertEquals(View.VISIBLE, replyView.getVisibility());
        // Back while the reply panel is open only hides the panel, and the screen stays open.
        activity.onBackPressed();
        assertEquals(View.GONE, replyView.getVisibility());
        assertFalse(activity.isFinishing());

        Wait.tap(activity.findViewById(R.id.btn_reply));
        ((EditText) activity.findViewById(R.id.et_reply)).setText("谢谢");
        Wait.tap(activity.findViewById(R.id.btn_send));
        // Two detail requests, the initial load and the reload after sending, show that the reply
        // refreshed the topic.
        Wait.until(() -> Backend.requests("/phone/discuss/detail").size() == 2);
        // The reply form carries topicId t5 from the Discuss extra, the typed text and the
        // account's puid.
        assertEquals("t5|谢谢|900", Backend.requests("/phone/discuss/reply").get(0).form.get("topicId") + "|"
                + Backend.requests("/phone/discuss/reply").get(0).form.get("content") + "|"
                + Backend.requests("/phone/discuss/reply").get(0).form.get("puid"));
        assertEquals(View.GONE, replyView.getVisibility());
    }

    @Test
    public void withoutADiscussionItCloses() {
        CurrentCourse.clazz = new Clazz();
        CurrentCourse.course = new Course();
        assertTrue(Robolectric.buildActivity(DiscussDetailActivity.class).setup().get().isFinishing());
    }
}
