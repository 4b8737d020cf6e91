/*
 * Tests the group detail screen against canned replies for the group record, the contacts lookup
 * and the group-info call. setUp signs in as uid 1001 through the stored account JSON and
 * AccountManager.init, and names u1 as 李四 through the contacts reply. open() starts the screen for
 * one group id. The tests cover the collapsed and expanded member grid, removal of a member by the
 * owner, leaving with a failure first and then success, and closing on a group with no registered
 * reply.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationGroupDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("im.example", "learn.example", "home.example", "service.example");
        Backend.reset();
        // The account is written before AccountManager.init reads it, which makes 1001 the current
        // user and so the owner of group d1.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        Backend.reply("learn.example/apis/contacts/getUsers", "{\"list\":[{\"uid\":\"u1\",\"name\":\"李四\"}]}");
    }

    private ConversationGroupDetailActivity open(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class).putExtra("imGroupName", groupId);
        return Robolectric.buildActivity(ConversationGroupDetailActivity.class, intent).setup().get();
    }

    @Test
    public void membersOwnerFirstThenMoreAndTheOwnerRemovesOne() {
        // The group has eight members with the owner fourth. The collapsed grid shows five rows
        // with the owner moved to row 0, while the header still counts all eight.
        Backend.reply("im.example/groups/d1", "{\"groupName\":\"班级群\",\"owner\":\"1001\",\"members\":[\"u1\",\"u2\",\"u3\",\"1001\",\"u4\",\"u5\",\"u6\",\"u7\"]}");
        ConversationGroupDetailActivity activity = open("d1");
        Wait.until(() -> activity.adapter.getCount() == 5 && "李四".equals(activity.adapter.getItem(1).getName()));
        assertEquals("成员(8人)", activity.groupHeader.memberCountView.getText().toString());
        assertEquals("1001", activity.adapter.getItem(0).getUid());

        // Tapping more expands to all eight rows. Removing row 2 and confirming then leaves seven,
        // drops that uid from the group and sets result code 1.
        Wait.tap(activity.groupFooter.moreView);
        assertEquals(8, activity.adapter.getCount());

        ContactPersonInfo removed = activity.adapter.getItem(2);
        activity.adapter.getView(2, null, activity.listView).findViewById(R.id.tvDelete).performClick();
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        Wait.until(() -> activity.adapter.getCount() == 7);
        assertTrue(activity.group.getMembers().indexOf(removed.getUid()) < 0);
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void deletingTheConversationShowsTheErrorElseClosesAsLeft() {
        Backend.reply("im.example/groups/d2", "{\"groupName\":\"讨论组\",\"owner\":\"u9\",\"members\":[\"u9\",\"1001\"]}");
        // The first group-info reply fails, so its errorMsg is shown as a toast and the screen
        // stays open.
        Backend.reply("service.example/apis/chat/groupInfo", "{\"result\":0,\"errorMsg\":\"群聊不存在\"}");
        ConversationGroupDetailActivity activity = open("d2");
        Wait.tap(activity.groupFooter.findViewById(R.id.tvDeleteConversation));
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        Wait.until(() -> "群聊不存在".equals(ShadowToast.getTextOfLatestToast()));

        // With a success reply the second attempt finishes the screen with RESULT_LEFT_GROUP. Its
        // request is the second one recorded, index 1, after the failed try.
        Backend.reply("service.example/apis/chat/groupInfo", "{\"result\":1}");
        Wait.tap(activity.groupFooter.findViewById(R.id.tvDeleteConversation));
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        Wait.until(activity::isFinishing);
        assertEquals(ConversationGroupDetailActivity.RESULT_LEFT_GROUP, shadowOf(activity).getResultCode());
        assertEquals("groupId=d2", Backend.requests("/apis/chat/groupInfo").get(1).query);
    }

    @Test
    public void anUnknownGroupCloses() {
        // No reply is registered for this group, so loading fails during setup and the screen is
        // already finishing.
        ConversationGroupDetailActivity activity = open("nothing");
        assertTrue(activity.isFinishing());
        assertEquals("获取群聊详情失败!", ShadowToast.getTextOfLatestToast());
    }
}
