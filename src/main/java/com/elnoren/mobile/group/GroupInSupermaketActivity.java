/*
 * Hosts two pages in a pager: a group list fragment at index 0 and a web app fragment at index 1
 * built from the "webViewerParams" extra. Radio tabs switch between them, and the web page is
 * shown first. The top-right menu button is visible only while the list page is selected. It opens
 * a popup whose entries depend on the list fragment's current group, and its choices start folder
 * creation, group creation, joining a group or the group editor. Editor results (request 0) and
 * folder-editor results (request 1) trigger a GroupManager refresh. On the list page, back presses
 * go to the fragment first.
 */
package com.elnoren.mobile.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupBranchIntents;
import com.elnoren.mobile.group.branch.GroupEditorLauncher;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListFragment;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.JoinGroupFragment;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppFragmentFactory;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.AppSettings;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.widget.ListPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupInSupermaketActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;
    private NoScrollViewPager viewPager;
    /**
     * These indices match the order in which setupPager adds the fragments.
     */
    private static final int TAB_GROUP_LIST = 0;
    private static final int TAB_WEB = 1;
    private Button leftButton;
    private Button rightButton;
    private GroupListFragment groupListFragment;
    private WebViewerParams params;
    private WebAppViewerFragment webAppFragment;


    /**
     * Backing list for GroupPagerAdapter; instantiateItem swaps entries for the instances the
     * FragmentManager actually attaches.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Re-read from the list fragment before each menu action, never cached across them.
     */
    private Group currentGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupsupermaket_activity);
        // When the parcel is missing, onCreate stops after setContentView, so no tabs, pager or
        // button listeners are set up.
        params = (WebViewerParams) getIntent().getExtras().getParcelable("webViewerParams");
        if (params == null) return;
        bindViews();
        setupPager();
        setupTabListener();
        // Selects the web page once the pager has its adapter; setupPager assigns the adapter as
        // its last step.
        this.viewPager.setCurrentItem(TAB_WEB, false);

    }


    private void bindViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rgContainer);
        leftTab = (RadioButton) findViewById(R.id.rbtnLeft);
        rightTab = (RadioButton) findViewById(R.id.rbtnRight);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);

        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        // The menu icon is drawn on the left of the right button, which is later hidden while the
        // web page is shown.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
    }

    private void setupPager() {
        Bundle bundleList = new Bundle();
        // The list fragment receives the ordinal of ToolbarStyle.HIDE; this activity provides its
        // own top buttons.
        bundleList.putInt("toolbarStyle", GroupListFragment.ToolbarStyle.HIDE.ordinal());
        groupListFragment = GroupListFragment.newInstance(bundleList);
        // The web fragment is built from the same params object after these two settings are
        // written into it.
        params.setIsOffline(2);
        params.setLoadType(0);
        webAppFragment = WebAppFragmentFactory.newInstance(params);
        fragments.add(groupListFragment);
        fragments.add(webAppFragment);

        this.viewPager.setCurrentItem(TAB_WEB, false);
        rightButton.setVisibility(View.GONE);
        this.viewPager.setNoScroll(true);
        this.viewPager.setAdapter(new GroupPagerAdapter(getSupportFragmentManager()));
    }

    private void setupTabListener() {
        this.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id rather than checkedId. Any checked button other
                // than rbtnLeft selects the web page.
                if (group.getCheckedRadioButtonId() == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(TAB_GROUP_LIST, false);
                    rightButton.setVisibility(View.VISIBLE);
                    // Group data is requested each time the list tab is chosen, not at startup.
                    GroupManager.getInstance(GroupInSupermaketActivity.this).ensureLoaded(GroupInSupermaketActivity.this);
                } else {
                    viewPager.setCurrentItem(TAB_WEB, false);
                    rightButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * getItem hands out the prebuilt fragments. instantiateItem may instead return a fragment the
     * FragmentManager already holds, for example after recreation. Writing that instance back into
     * the list and into groupListFragment keeps showMoreMenu and onBackPressed talking to the
     * attached fragment.
     */
    class GroupPagerAdapter extends FragmentPagerAdapter {

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            if (position == TAB_GROUP_LIST) {
                groupListFragment = (GroupListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnLeft) {
            onBackPressed();
        } else if (i == R.id.btnRight) {
            showMoreMenu(v);
        }
    }


    private void showMoreMenu(View anchor) {
        List<String> menu = new ArrayList<>();
        currentGroup = groupListFragment.getCurrentGroup();
        // No current group, or a nonzero branch id, gives the folder menu; a group with branch id
        // 0 gets the group list menu.
        if (currentGroup == null || GroupBranchIntents.getBranchId(currentGroup) != 0) {
            menu.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_groupfolder_list)));
        } else {
            menu.addAll(Arrays.asList(getResources().getStringArray(R.array.menu_group_list)));
        }
        if (!AppSettings.ENABLE_CREATE_GROUP) {
            // Removes the first entry equal to the new-group string; nothing changes when the
            // chosen array lacks it.
            menu.remove(getString(R.string.menu_group_list_new_group));
        }
        final ListPopupMenu popupMenu = new ListPopupMenu();
        popupMenu.init(this, menu);
        popupMenu.show(anchor, Gravity.TOP | Gravity.RIGHT);
        popupMenu.setOnItemClickListener(new ListPopupMenu.ListPopupMenuItemListener() {
            @Override
            public void onItemClick(String item) {
                // The popup closes first, then the item is matched against the resource strings;
                // an item matching none of them does nothing.
                popupMenu.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_folder))) {
                    Intent intent = GroupFolderEditorActivity.createIntent(GroupInSupermaketActivity.this, null);
                    // Request code 1 selects the folder branch of onActivityResult.
                    startActivityForResult(intent, 1);
                    return;
                }
                if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_group))) {
                    openCreateGroup();
                    return;
                }
                if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_join))) {
                    openJoinGroup();
                    return;
                }
                if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    // Request code 0 routes the editor result to the refresh check in
                    // onActivityResult.
                    openGroupEditor(0);
                    return;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On the list page the fragment gets the back press first, and the activity handles it
        // only when the fragment returns false; the web page goes straight to the default
        // handling.
        if (viewPager != null && viewPager.getCurrentItem() == TAB_GROUP_LIST) {
            if (groupListFragment != null && !groupListFragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns without opening anything when the list has no current group; otherwise the folder id
     * sent is that group's id.
     */
    private void openCreateGroup() {
        Intent intent = new Intent(this, CreateNewGroupActivity.class);
        currentGroup = groupListFragment.getCurrentGroup();
        if (currentGroup == null) {
            return;
        }
        intent.putExtra("folderid", currentGroup == null ? "0" : currentGroup.getId());
        startActivity(intent);
    }

    private void openJoinGroup() {
        // Join is shown by ContainerFragmentActivity, which receives the JoinGroupFragment class
        // name plus a "data" bundle holding this category.
        GroupCate cate = new GroupCate();
        // 小组
        cate.setCateName("小组");
        cate.setIspublic(0);
        Intent intent = new Intent(this, ContainerFragmentActivity.class);
        intent.putExtra("class", JoinGroupFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", cate);
        bundle.putBoolean("isShowTopBar", true);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    /**
     * Copies the current group's id, bbs id, folder flag and folder id into a GroupId; nothing
     * opens when no group is current.
     */
    private void openGroupEditor(int requestCode) {
        currentGroup = groupListFragment.getCurrentGroup();
        if (currentGroup == null)
            return;
        GroupId groupId = new GroupId();
        groupId.setId(currentGroup.getId());
        groupId.setBbsId(currentGroup.getBbsid());
        groupId.setIsFolder(currentGroup.getIsFolder());
        groupId.setFolderId(currentGroup.getFolderId());
        GroupEditorLauncher.launch(this, groupId, requestCode, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the editor, the list refreshes only if the "result" bundle reports "changed";
        // after the folder editor, any RESULT_OK refreshes it.
        if (requestCode == 0) {
            // 编辑小组、目录返回
            if (resultCode == RESULT_OK && data != null) {
	            Bundle resultBundle = data.getBundleExtra("result");
	            if (resultBundle != null && resultBundle.getBoolean("changed")) {
		            GroupManager.getInstance(this).load(this, GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == 1) {
            // 新建目录返回
            if (resultCode == RESULT_OK)
                GroupManager.getInstance(this).load(this, GroupManager.LoadMode.REFRESH);
        }
    }
}
