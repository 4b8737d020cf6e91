/*
 * Runs JoinGroupMiddleActivity against canned group-info and join replies, with an account loaded
 * in setUp. open() wraps a group id in an AttGroupInfo extra. The activity fetches the group,
 * fills its card and labels the join button. Tapping the button sends a join request carrying the
 * account's puid. A success opens TopicListActivity and finishes; a refusal toasts the server
 * message; an already-joined group finishes without a tap.
 */
package com.elnoren.mobile.group.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupMiddleActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Only the group host is needed, because both getGroupInfo and joinGroup live there.
        Backend.start("group.api.example");
        Backend.reset();
        // commit writes the account synchronously, so init reads puid 2001, which the join query
        // is later checked for.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"2001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
    }

    private JoinGroupMiddleActivity open(String groupId) {
        AttGroupInfo info = new AttGroupInfo();
        info.setGroupId(groupId);
        Intent intent = new Intent(app, JoinGroupMiddleActivity.class).putExtra("attGroupInfo", info);
        return Robolectric.buildActivity(JoinGroupMiddleActivity.class, intent).setup().get();
    }

    @Test
    public void aCardOfAnUnjoinedGroupJoinsAndOpensTheGroup() {
        // With status_join 0 and check 1 the button reads "加入"; the second test shows check 0
        // giving "重新申请".
        Backend.reply("group.api.example/apis/group/getGroupInfo",
                "{\"result\":1,\"id\":\"g1\",\"name\":\"物理兴趣组\",\"createRealName\":\"李老师\",\"introduce\":\"一起做实验\",\"status_join\":0,\"check\":1}");
        Backend.reply("group.api.example/apis/group/joinGroup", "{\"result\":1}");
        JoinGroupMiddleActivity activity = open("g1");
        // A non-empty tvName is the sign that the group-info reply has been applied to the card.
        Wait.until(() -> ((TextView) activity.findViewById(R.id.tvName)).getText().length() > 0);
        assertEquals("李老师", ((TextView) activity.findViewById(R.id.tvCreater)).getText().toString());
        Button join = activity.findViewById(R.id.btnAdd);
        assertEquals("加入", join.getText().toString());

        Wait.tap(join);
        Wait.until(activity::isFinishing);
        // Wait.started() is read as the list of started activity class names, in order.
        assertEquals(TopicListActivity.class.getName(), Wait.started().get(0));
        String query = Backend.requests("/apis/group/joinGroup").get(0).query;
        assertTrue(query, query.contains("puid=2001") && query.contains("groupId=g1"));
    }

    @Test
    public void aRefusedJoinShowsTheMessageAndAJoinedGroupOpensAtOnce() {
        // This reply is keyed by the full getGroupInfo query, showing the request sends groupId,
        // an empty bbsId, puid 2001 and flag 256.
        Backend.reply("group.api.example/apis/group/getGroupInfo?groupId=g2&bbsId=&puid=2001&flag=256",
                "{\"result\":1,\"id\":\"g2\",\"name\":\"化学组\",\"status_join\":0,\"check\":0}");
        Backend.reply("group.api.example/apis/group/joinGroup", "{\"result\":0,\"msg\":\"小组已满\"}");
        JoinGroupMiddleActivity activity = open("g2");
        Button join = activity.findViewById(R.id.btnAdd);
        Wait.until(() -> join.getText().length() > 0);
        assertEquals("重新申请", join.getText().toString());
        Wait.tap(join);
        Wait.until(() -> "小组已满".equals(ShadowToast.getTextOfLatestToast()));

        // The getGroupInfo reply is registered again with status_join 1, so the second activity
        // finishes as soon as its info loads.
        Backend.reply("group.api.example/apis/group/getGroupInfo", "{\"result\":1,\"id\":\"g3\",\"status_join\":1}");
        JoinGroupMiddleActivity joined = open("g3");
        Wait.until(joined::isFinishing);
    }
}
