/*
 * Tests who has read one group message, m1. setUp answers the acknowledgement lookup with a map
 * from member to read flag, and intent() builds the groupId and msgId extras shared by the list
 * and search screens. The tests check the tab counts and that the tabs follow the pager, the
 * unread search list, and that an unregistered group closes the screen. The last test checks the
 * red-packet page opened through LiveCallback.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.common.ChatModes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupMsgReadersActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("im.example");
        Backend.reset();
        // li has read and wang and zhao have not, which gives tab counts of 1 and 2.
        Backend.reply("im.example/acks/m1", "{\"li\":true,\"wang\":false,\"zhao\":false}");
    }

    private Intent intent(Class<?> screen, String groupId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("groupId", groupId).putExtra("msgId", "m1");
    }

    @Test
    public void tabsCountReadersAndFollowThePages() {
        Backend.reply("im.example/groups/g1", "{\"groupName\":\"班级群\",\"owner\":\"li\",\"members\":[\"li\",\"wang\",\"zhao\"]}");
        GroupMsgReadersActivity activity = Robolectric.buildActivity(GroupMsgReadersActivity.class, intent(GroupMsgReadersActivity.class, "g1")).setup().get();
        RadioButton read = activity.findViewById(R.id.rb_tab_left);
        RadioButton unread = activity.findViewById(R.id.rb_tab_right);
        assertEquals("已读(1) 未读(2)", read.getText() + " " + unread.getText());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(unread.getId(), ((RadioGroup) activity.findViewById(R.id.rg_head)).getCheckedRadioButtonId());
    }

    @Test
    public void theUnreadSearchListsThoseWhoDidNotRead() {
        // read=false lists those whose flag is false, wang and zhao, with wang first.
        Intent search = intent(GroupMsgReadersSearchActivity.class, "g1").putExtra("read", false);
        GroupMsgReadersSearchActivity activity = Robolectric.buildActivity(GroupMsgReadersSearchActivity.class, search).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("wang", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void anUnknownGroupCloses() {
        ActivityController<GroupMsgReadersActivity> c = Robolectric.buildActivity(GroupMsgReadersActivity.class, intent(GroupMsgReadersActivity.class, "nope")).setup();
        assertTrue(c.get().isFinishing());
        assertEquals("获取群聊信息失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRedPacketPageTakesBackFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCallback.class).putExtra(ChatModes.EXTRA_MODE, 4);
        // The screen is built as LiveCallback but used as an OpenRedPacketActivity, and its text
        // shows the mode 4 passed in EXTRA_MODE.
        OpenRedPacketActivity activity = Robolectric.buildActivity(LiveCallback.class, intent).setup().get();
        assertEquals("红包（来自模式 4）", ((android.widget.TextView) activity.findViewById(R.id.tv_red_packet)).getText().toString());
        // A single back press finishes the page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
