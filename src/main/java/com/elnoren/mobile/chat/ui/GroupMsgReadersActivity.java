/*
 * Shows who has and has not read a group message, using the groupId and msgId intent extras
 * together with read stats from MsgReadUsersHelper and the group from AtMeStore. A ViewPager holds
 * two pages, read readers then unread readers, and each fragment receives the intent extras plus a
 * "read" flag. The tab buttons and the pager are kept in sync in both directions. The fragments
 * can update the tab counts later through setReadCount and setUnreadCount.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatGroupInfo2;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.manager.AtMeStore;
import com.elnoren.mobile.chat.util.MsgReadUsersHelper;
import com.fanzhou.util.ToastUtil;

/**
 * 群消息已读未读Activity
 */
public class GroupMsgReadersActivity extends BaseActivity {
    private RadioGroup tabGroup;
    private RadioButton readTab;
    private RadioButton unreadTab;
    private ViewPager viewPager;

    private ChatGroupInfo2 group;
    private String msgId;


    /**
     * Kept so setUnreadCount can toggle the fragment's remind view; it stays null until the pager
     * creates page 1.
     */
    private UnreadUsersFragment unreadFragment;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_msg_readers);
        initViews();
        String groupId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra("msgId");
        MsgReadUsers msgReadUsers = MsgReadUsersHelper.getInstance().getReadUsers(msgId);
        group = AtMeStore.getGroup(groupId);

        // The screen closes when the group is missing, or when the group reports more than one
        // member but has an empty member list. For example, a count of 5 with no members closes
        // it, while a count of 1 with no members continues.
        if (group == null || group.getMemberCount() > 1 && group.getMembers().isEmpty()) { // 群信息或群成员缺失
            ToastUtil.showToast(this, "获取群聊信息失败！");
            finish();
            return;
        }
        int readCount = msgReadUsers.getReadUserCount();
        // Unread is the total minus read; for 8 tracked users with 3 read, the tabs show 未读(5) and
        // 已读(3).
        int unreadCount = msgReadUsers.size() - readCount;
        unreadTab.setText("未读" + "(" + unreadCount + ")");
        readTab.setText("已读" + "(" + readCount + ")");
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_head);
        readTab = (RadioButton) findViewById(R.id.rb_tab_left);
        unreadTab = (RadioButton) findViewById(R.id.rb_tab_right);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.setAdapter(new GroupMsgReadersPagerAdapter(getSupportFragmentManager()));
        readTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Jumps straight to the page with no scroll animation; the read tab is page 0.
                viewPager.setCurrentItem(0, false);
            }
        });
        unreadTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the checked tab in step when the user swipes instead of tapping a tab.
                if (position == 0) {
                    tabGroup.check(readTab.getId());
                } else {
                    tabGroup.check(unreadTab.getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates fragments on demand; page 0 lists readers and page 1 lists non-readers, and each
     * gets the intent extras with "read" set to match.
     */
    private class GroupMsgReadersPagerAdapter extends FragmentStatePagerAdapter {

        public GroupMsgReadersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new ReadUsersFragment();
                Bundle bundle = getIntent().getExtras();
                bundle.putBoolean("read", true);
                fragment.setArguments(bundle);
            } else {
                unreadFragment = new UnreadUsersFragment();
                Bundle bundle = getIntent().getExtras();
                bundle.putBoolean("read", false);
                unreadFragment.setArguments(bundle);
                fragment = unreadFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public void setReadCount(int count){
        readTab.setText("已读" + "(" + count + ")");
    }

    /**
     * The fragment's remind view is shown only when at least one member has not read the message.
     */
    public void setUnreadCount(int count) {
        unreadTab.setText("未读" + "(" + count + ")");
        if (unreadFragment != null) {
            unreadFragment.setRemindVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
