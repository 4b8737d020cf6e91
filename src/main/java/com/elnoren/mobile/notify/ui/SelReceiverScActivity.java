/*
 * Lets the user pick receivers for a notice. A header menu of titles opens one of several picker
 * activities, and a swipeable list below a search bar shows saved receiver history. Every picker
 * result and every tapped history row is written into the shared static selection
 * CreateNoticeActivity2.copyRecipientSelection, which this screen also reads to preselect items in
 * the pickers. onCreate must choose the menu titles and create the history DAO before setupViews,
 * which builds the header and loads the history. A result that stores at least one receiver
 * finishes the screen; one that stores none resets the header instead.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.ActivityLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.common.ChatModes;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.NotifyHistoryAdapter;
import com.elnoren.mobile.notify.db.NotifyHistoryDao;
import com.elnoren.mobile.notify.widget.SelReceiverHeader;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.selection.ContactsSelectionHolder;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AddPersonGroupActivity;

import com.elnoren.study.contacts.ui.DeptListActivity;
import com.elnoren.study.contacts.ui.FollowerSelectActivity;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the search bar and as the adapter's HistoryActionListener, so
 * NotifyHistoryAdapter row actions call back into toggleUseType and removeHistory.
 */
public class SelReceiverScActivity extends BaseActivity implements View.OnClickListener, NotifyHistoryAdapter.HistoryActionListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. REQUEST_DEPT
     * is shared by openDeptContacts and openMyContacts, and REQUEST_CLAZZ by openMyCourseists and
     * openClazzReceivers, so each pair must return the same extras.
     */
    public static final int REQUEST_GROUP_RECEIVERS = 1;  //学习群组
    public static final int REQUEST_ADD_MEMBER_ORG = 2;
    public static final int REQUEST_CLAZZ = 3;
    public static final int REQUEST_DEPT = 4;
    public static final int REQUEST_PERSONS = 5;
    public static final int REQUEST_SEARCH = 6;
    public static final int REQUEST_CHAT_GROUPS = 7;//聊天群组
    public static final int REQUEST_ADD_MEMBER_GROUP = 8; // 个人群组
    public static final int REQUEST_FOLLOWERS = 9;      //我的粉丝
    public static final int REQUEST_ATTENTION_MEMBERS = 10; // 我的关注

    /**
     * Read from the "mFrom" extra, 0 when absent; only the value 1 selects the first menu branch
     * in onCreate.
     */
    private int from;
    /**
     * Header titles. setupViews hands them to SelReceiverHeader, and the click handler maps each
     * one back to a picker by exact string comparison, so every title must equal one of the
     * resource strings tested there.
     */
    private String[] menuTitles;

    private SwipeListView listView;
    /**
     * Raw list that mixes String section labels and NotifyHistory rows in display order; the click
     * listener relies on instanceof to skip the labels.
     */
    private ArrayList historyItems;
    private NotifyHistoryAdapter historyAdapter;
    private NotifyHistoryDao historyManager;
    private SelReceiverHeader header;
    private SearchBar searchBar;
    private String copyRight;
    /**
     * Preference flag: "100" makes history use notify type 0 and any other value type 1, both when
     * loading in loadHistory and when saving in toggleUseType.
     */
    private String sendCandidateFlag;
    /**
     * True only when from is not 1 and the account fid is not "1385"; forwarded to the search
     * page.
     */
    private boolean isManagerGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sel_receiver);
        // Inflated without a parent because setupViews adds it to the list as a header view.
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);
        //get data from intent
        from = getIntent().getIntExtra("mFrom", 0);
        copyRight = PreferenceUtil.getString(getBaseContext(), "rights", "500");
        sendCandidateFlag = PreferenceUtil.getString(getBaseContext(), "sendCandidate_xr", "0");
        //set List Adapter Arrays
        if (from == 1) {
            if ("100".equals(sendCandidateFlag)) {
                menuTitles = new String[]{
                        getString(R.string.pcenter_message_root_contacts),
                        getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                        getString(R.string.pcenter_notes_group_addmember_MyGrouChat),
                };
            } else {
                menuTitles = new String[]{
                        getString(R.string.pcenter_message_root_contacts),
                        getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                        getString(R.string.pcenter_notes_group_addmember_MyGrouChat),
                };
            }
        } else {
            //判断用户是否属于指定单位
            if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
                if ("100".equals(sendCandidateFlag)) {
                    menuTitles = new String[]{
                            getString(R.string.pcenter_message_root_contacts),
                            getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                            getString(R.string.pcenter_notes_group_addmember_MyGrouChat),
                    };
                } else {
                    menuTitles = new String[]{
                            getString(R.string.pcenter_message_root_contacts),
                            getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                            getString(R.string.pcenter_notes_group_addmember_MyGrouChat),
                    };
                }
            } else {
                // Integer.parseInt throws NumberFormatException if the stored rights preference is
                // not numeric.
                if (AccountManager.getInstance().getAccount().getCopyRight() >= Integer.parseInt(copyRight)) {
                    menuTitles = new String[]{
                            getString(R.string.pcenter_message_root_contacts),
                            getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                            getString(R.string.pcenter_message_SendWeChat_myclass_gl)
                    };
                } else {
                    menuTitles = new String[]{
                            getString(R.string.pcenter_message_root_contacts),
                            getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                            getString(R.string.pcenter_message_SendWeChat_myclass_gl)
                    };
                }
                // Set only in this branch, so only accounts that reach the _gl menu are passed to
                // the search page as manager groups.
                isManagerGroup = true;
            }
        }
        // Must exist before setupViews, since setupViews ends with loadHistory, which queries it.
        historyManager = new NotifyHistoryDao(this);
        setupViews();
    }

    private void setupViews() {
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        // The title-bar back button behaves like the system back key.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvTitle.setText(getString(R.string.pcenter_contents_selectReceiver));

        listView = (SwipeListView) findViewById(R.id.lvHistory);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        // The header reports the tapped title string, not an index, to the listener below.
        header = new SelReceiverHeader(this);
        header.setData(menuTitles);
        header.setOnHeaderClickListener(new SelReceiverHeader.HeaderClickListener() {
            @Override
            public void onHeaderClick(String title) {
                // Titles are tested in this order and the first equal resource string wins; a
                // title that matches no branch does nothing.
                if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), title)) {
                    openGroupReceiverList();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), title)) {
                    openOrganizationContacts();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
                    openMyContacts();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
                    openClazzReceivers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_notes_group_addmember_MyGrouChat), title)) {
                    openChatGroups();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) {
                    openPersonGroupMembers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), title)) {
                    openFollowers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), title)) {
                    openAttentionMembers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {
                    openGroupReceiverPicker();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl), title)) {
                    openMyCourseists();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), title)) {
                    openDeptContacts();
                }
            }
        });

        // The activity itself handles the search bar click in onClick.
        searchBar.setOnClickListener(this);
        // Both headers are added before setAdapter, which Android before 4.4 required. They take
        // list positions 0 and 1, and because getItemAtPosition does not yield a NotifyHistory for
        // them, the click listener ignores taps on them.
        listView.addHeaderView(searchBar);
        listView.addHeaderView(header);
        // historyItems starts empty here; loadHistory only appends to it.
        historyItems = new ArrayList();
        historyAdapter = new NotifyHistoryAdapter(this, historyItems, this);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new HistoryItemClickListener());
        loadHistory();
    }

    /**
     * Opens the department list picker. The current persons travel through
     * ContactsSelectionHolder, while the bundle carries an empty selectedItems list and the
     * department selection taken with flag false, which the REQUEST_DEPT result writes back with
     * the same flag.
     */
    private void openDeptContacts() {
        Bundle data = new Bundle();
        data.putBoolean("showDeptList", true);
        data.putBoolean("showSearchHeader", true);
        data.remove("dept");
        data.putInt(ChatModes.EXTRA_CONTACTS_MODE, ChatModes.CONTACTS_MODE_DEPT);
        data.putInt("newTeamDept", 2);
        data.putString("from", "addGroupMember");
        ArrayList<ContactPersonInfo> lisPerson = new ArrayList<>();
        data.putParcelableArrayList("selectedItems", lisPerson);
        // Persons are handed over by the static holder. onActivityResult falls back to that holder
        // when the result has no selectedItems.
        ContactsSelectionHolder.setSelectedPersons(CreateNoticeActivity2.copyRecipientSelection.getPersonList(0));
        data.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.copyRecipientSelection.getDepartmentList(false));
        data.putBoolean("onlyChoicePerson", false);
        data.putInt("fromNotice", 1);
        if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
            data.putInt("fromType", 0);
        } else {
            data.putInt("fromType", 0);
        }
        ActivityLauncher.startForResult(this, DeptListActivity.class, data, REQUEST_DEPT);

    }


    //添加课程成员
    private void openMyCourseists() {
        Intent intent = new Intent(this, SelMyCourseistActivity.class);
        intent.putExtra("selectedClazzItems", CreateNoticeActivity2.copyRecipientSelection.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.copyRecipientSelection.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    //我的群组  选择群发群组消息的群
    private void openGroupReceiverPicker() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", CreateNoticeActivity2.copyRecipientSelection.list_group);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.copyRecipientSelection.getPersonList(0));
        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_SELECT_RECEIVER);
        startActivityForResult(intent, REQUEST_GROUP_RECEIVERS);
    }

    //我的粉丝选择
    private void openFollowers() {
        Bundle data = new Bundle();
        data.putInt(ChatModes.EXTRA_MODE, ChatModes.MODE_SELECT_RECEIVER);
        data.putBoolean("choiceModel", true);
        data.putInt("isfollower", 1);
        data.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> list = CreateNoticeActivity2.copyRecipientSelection.getPersonList(0);
        for (ContactPersonInfo info : list) {
            info.setType(0);
        }
        data.putParcelableArrayList("selectedItems", list);
        ActivityLauncher.startForResult(this, FollowerSelectActivity.class, data, REQUEST_FOLLOWERS);
    }

    //我的关注
    private void openAttentionMembers() {
        Intent intent = new Intent(this, FollowerSelectActivity.class);
        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_SELECT_RECEIVER);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> list = CreateNoticeActivity2.copyRecipientSelection.getPersonList(0);
        for (ContactPersonInfo info : list) {
            info.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", list);
        startActivityForResult(intent, REQUEST_ATTENTION_MEMBERS);
    }

    //我的群组
    private void openPersonGroupMembers() {
        Bundle data = new Bundle();
        data.putInt(ChatModes.EXTRA_MODE, ChatModes.MODE_SELECT_RECEIVER);
        data.putBoolean("isAddMember", true);
        data.putBoolean("showSearchHeader", true);
        ArrayList<ContactPersonInfo> list = CreateNoticeActivity2.copyRecipientSelection.getPersonList(0);
        for (ContactPersonInfo info : list) {
            info.setType(0);
        }
        data.putParcelableArrayList("selectedItems", list);
        ActivityLauncher.startForResult(this, AddPersonGroupActivity.class, data, REQUEST_ADD_MEMBER_GROUP);
    }

    //加载历史记录
    private void loadHistory() {
        // Type is 0 when the candidate flag is "100", else 1. toggleUseType applies the same rule,
        // so saved rows reappear in this query.
        int type = 0;
        if ("100".equals(sendCandidateFlag)) {
            type = 0;
        } else {
            type = 1;
        }
        String userId = AccountManager.getInstance().getAccount().getUid();
        List<NotifyHistory> list = historyManager.queryByUserAndType(userId, type);
        List<NotifyHistory> commonList = new ArrayList<>();
        List<NotifyHistory> recentList = new ArrayList<>();
        // Bubble sort by updateTime, newest first; equal times are never swapped. For example,
        // times 5, 9, 7 become 9, 5, 7 and then 9, 7, 5 in the first pass, and the second pass
        // changes nothing. With zero or one record the outer loop does not run.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 0; j < list.size() - 1 - i; j++) {
                NotifyHistory a = list.get(j);
                NotifyHistory b = list.get(j + 1);
                System.out.println(a.getUpdateTime() + " : " + b.getUpdateTime());
                if (a.getUpdateTime() < b.getUpdateTime()) {
                    list.set(j, b);
                    list.set(j + 1, a);
                }
            }
        }
        // Rows with useType 1 form the common section and all others the recent section, each
        // keeping the newest-first order.
        for (int i = 0; i < list.size(); i++) {
            NotifyHistory history = list.get(i);
            if (history.getUseType() == 1) {
                commonList.add(history);
            } else {
                recentList.add(history);
            }
        }
        if (commonList.size() > 0) {
            // Section labels are plain Strings in the same list; the adapter and the click
            // listener tell them apart from NotifyHistory rows by type.
            historyItems.add("常用");
            historyItems.addAll(commonList);
        }

        //最近只保留30个
        if (recentList.size() > 30) {
            recentList = recentList.subList(0, 30);
        }
        if (recentList.size() > 0) {
            historyItems.add(getString(R.string.mine_recentread));
            historyItems.addAll(recentList);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Turns a tapped history row into selection entries and then closes the screen.
     */
    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // Section labels and header views fail this check and are ignored.
            if (item instanceof NotifyHistory) {
                NotifyHistory history = (NotifyHistory) item;
                if (history != null) {
                    handleHistoryItem(history);
                    // Finishes even when the row's receiver was already selected and nothing was
                    // added.
                    finish();
                }
            }
        }

        /**
         * Deserializes the row's JSON into the receiver type named by targetType (1 group, 2
         * department, 3 person, 4 class, 5 chat group, 6 several rows) and adds it unless the
         * selection already holds it. Empty JSON or any other targetType adds nothing.
         */
        private void handleHistoryItem(NotifyHistory history) {

            if (history == null) {
                return;
            }
            int targetType = history.getTargetType();
            if (targetType == 1) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Group group = JsonHelper.getInstance().fromJson(json, Group.class);
                    for (int i = 0; i < CreateNoticeActivity2.copyRecipientSelection.list_group.size(); i++) {
                        Group tempgroup = CreateNoticeActivity2.copyRecipientSelection.list_group.get(i);
                        // Groups are compared by id, and a match returns without adding.
                        if (tempgroup.getId().equals(group.getId())) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.copyRecipientSelection.addItem(group);
                }
            } else if (targetType == 3) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactPersonInfo person = JsonHelper.getInstance().fromJson(json, ContactPersonInfo.class);
                    for (int i = 0; i < CreateNoticeActivity2.copyRecipientSelection.list_person.size(); i++) {
                        ContactPersonInfo tempperson = CreateNoticeActivity2.copyRecipientSelection.list_person.get(i);
                        // Persons are compared with ContactPersonInfo.equals rather than by an id
                        // field.
                        if (person.equals(tempperson)) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.copyRecipientSelection.addItem(person);
                }
            } else if (targetType == 2) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactsDepartmentInfo department = JsonHelper.getInstance().fromJson(json, ContactsDepartmentInfo.class);
                    for (int i = 0; i < CreateNoticeActivity2.copyRecipientSelection.list_dept.size(); i++) {
                        ContactsDepartmentInfo tempdepartment = CreateNoticeActivity2.copyRecipientSelection.list_dept.get(i);
                        // Departments are compared by id.
                        if (tempdepartment.getId().equals(department.getId())) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.copyRecipientSelection.addItem(department);
                }
            } else if (targetType == 5) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    AttChatGroup chatGroup = JsonHelper.getInstance().fromJson(json, AttChatGroup.class);
                    for (AttChatGroup tempchatgroup : CreateNoticeActivity2.copyRecipientSelection.list_chat_group) {
                        // Chat groups are compared by groupId.
                        if (tempchatgroup.getGroupId().equals(chatGroup.getGroupId())) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.copyRecipientSelection.addItem(chatGroup);
                }
            } else if (targetType == 4) {
                String json = history.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Clazz clazz = JsonHelper.getInstance().fromJson(json, Clazz.class);
                    for (Clazz item : CreateNoticeActivity2.copyRecipientSelection.list_clazz) {
                        // Classes match on courseid, and only this duplicate case shows a toast.
                        if (item.courseid.equals(clazz.courseid)) {
                            ToastUtil.showToast(SelReceiverScActivity.this, "已添加过");
                            return;
                        }
                    }
                    CreateNoticeActivity2.copyRecipientSelection.addItem(clazz);
                }
            } else if (targetType == 6) {
                // 多个接收者组成的记录，逐个处理
                String json = history.getJson();
                // The JSON only has to be non-empty here. The receivers come from
                // getListReceverGroup and are each handled recursively, so a duplicate child
                // returns from its own call and the remaining children are still added.
                if (!StringUtils3.isEmpty(json)) {
                    List<NotifyHistory> mores = history.getListReceverGroup();
                    for (NotifyHistory item : mores) {
                        handleHistoryItem(item);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search bar is registered with this listener.
        if (v == searchBar) {
            Intent intent = new Intent(this, SearchReceiverActivity.class);
            //传Bundle参数给搜索页面

            Bundle mbBundle = getIntent().getExtras();
            if (mbBundle == null) {
                mbBundle = new Bundle();
            }
            // Persons are sent both as a count and through ContactsSelectionHolder, while groups
            // and departments go on the intent directly.
            ArrayList<ContactPersonInfo> persons = CreateNoticeActivity2.copyRecipientSelection.getPersonList(0);
            mbBundle.putInt("selCount", persons.size());
            ContactsSelectionHolder.setSelectedPersons(persons);
            mbBundle.putInt(ChatModes.EXTRA_MODE, ChatModes.MODE_SEARCH_RECEIVER);
            mbBundle.putBoolean("showContacts", true);
            mbBundle.putBoolean("choiceModel", true);
            mbBundle.putInt("fromNotice", 1);
            mbBundle.putBoolean("isManagerGroup", isManagerGroup);
            //传给搜索已经添加的参数
            intent.putExtras(mbBundle);
            intent.putParcelableArrayListExtra("selectedGroupItems", CreateNoticeActivity2.copyRecipientSelection.list_group);
            intent.putParcelableArrayListExtra("selectedDeptItems", CreateNoticeActivity2.copyRecipientSelection.list_dept);
            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }

    //常用:最近
    @Override
    public void toggleUseType(NotifyHistory history) {
        // Called back by the adapter's row action. It closes swiped rows, then flips useType
        // between 1 and 0 with a fresh updateTime so the row sorts first in its new section, saves
        // it, and clears and reloads the whole list.
        listView.closeOpenedItems();
        if (history.getUseType() == 1) {
            history.setUpdateTime(System.currentTimeMillis());
            history.setUseType(0);
        } else {
            history.setUseType(1);
            history.setUpdateTime(System.currentTimeMillis());
        }
        // notifyType follows the same flag rule as loadHistory, so the next query finds the saved
        // row.
        int type = -1;
        if ("100".equals(sendCandidateFlag)) {
            type = 0;
        } else {
            type = 1;
        }
        history.setNotifyType(type);
        historyManager.save(history);

        // Cleared before loadHistory because loadHistory only appends.
        historyItems.clear();
        loadHistory();
    }

    //删除
    @Override
    public void removeHistory(NotifyHistory history) {
        // Removes only this row, from memory and from the database, without reloading; a section
        // label stays shown until the next reload even if its section becomes empty.
        listView.closeOpenedItems();
        historyItems.remove(history);
        // The row is identified by user, id, target type and notify type together.
        historyManager.deleteOne(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Chat group picker limited to persons through onlyChoicePerson. Current persons go under
     * selectedPersonItems, the same key the result is read back from.
     */
    private void openChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("onlyChoicePerson", true);
        ArrayList<ContactPersonInfo> lisPerson = CreateNoticeActivity2.copyRecipientSelection.getPersonList(0);
        intent.putParcelableArrayListExtra("selectedPersonItems", lisPerson);
        //要传参数
        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_SELECT_RECEIVER);
        startActivityForResult(intent, REQUEST_CHAT_GROUPS);
    }

    /**
     * Same class picker and request code as openMyCourseists.
     */
    private void openClazzReceivers() {
        Intent intent = new Intent(this, SelMyCourseistActivity.class);
        intent.putExtra("selectedClazzItems", CreateNoticeActivity2.copyRecipientSelection.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.copyRecipientSelection.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    /**
     * Organization contacts take the department list with flag true, matching the
     * REQUEST_ADD_MEMBER_ORG result, which writes departments back with true.
     */
    private void openOrganizationContacts() {
        Intent addMember = new Intent(this, AddGroupMemberActivity.class);
        Bundle data = new Bundle();
        data.putString("from", "addGroupMember");
        ArrayList<ContactPersonInfo> list = CreateNoticeActivity2.copyRecipientSelection.getPersonList(0);
        data.putParcelableArrayList("selectedItems", list);
        data.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.copyRecipientSelection.getDepartmentList(true));
        data.putBoolean("onlyChoicePerson", false);
        addMember.putExtras(data);
        startActivityForResult(addMember, REQUEST_ADD_MEMBER_ORG);
    }

    /**
     * Same picker as openOrganizationContacts, but in department contacts mode with flag false and
     * answered under REQUEST_DEPT.
     */
    private void openMyContacts() {
        Intent addMember = new Intent(this, AddGroupMemberActivity.class);
        Bundle data = new Bundle();
        data.putString("from", "addGroupMember");
        ArrayList<ContactPersonInfo> list = CreateNoticeActivity2.copyRecipientSelection.getPersonList(0);
        data.putParcelableArrayList("selectedItems", list);
        data.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.copyRecipientSelection.getDepartmentList(false));
        data.putBoolean("onlyChoicePerson", false);
        data.putInt(ChatModes.EXTRA_CONTACTS_MODE, ChatModes.CONTACTS_MODE_DEPT);
        addMember.putExtras(data);
        startActivityForResult(addMember, REQUEST_DEPT);
    }

    /**
     * Study group picker; the REQUEST_GROUP_RECEIVERS branch shows how its result replaces
     * list_group.
     */
    private void openGroupReceiverList() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", CreateNoticeActivity2.copyRecipientSelection.list_group);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.copyRecipientSelection.getPersonList(0));
        //要传参数
        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_SELECT_RECEIVER);
        startActivityForResult(intent, REQUEST_GROUP_RECEIVERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch sums the receivers it stored: a nonzero sum closes this screen and zero
        // resets the header for another choice. A request code with no matching branch, or a null
        // data intent, changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        int count = 0;
        ArrayList<ContactPersonInfo> lisPerson;
        ArrayList<ContactsDepartmentInfo> deptList;
        // Needs RESULT_OK. Persons fall back to ContactsSelectionHolder when the intent lacks
        // them, and the method returns early, without resetting the header, only when both lists
        // are absent. For example, 2 persons and 1 department give a count of 3 and finish, while
        // two empty lists give 0 and reset the header.
        if (requestCode == REQUEST_ADD_MEMBER_ORG && data != null && resultCode == RESULT_OK) {   //组织通讯录
            // 获取通讯录添加的组织和人员
            lisPerson = data.getParcelableArrayListExtra("selectedItems");
            if (lisPerson == null) {
                lisPerson = ContactsSelectionHolder.getSelectedPersons(true);
            }
            deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            if (lisPerson == null && deptList == null) return;
            if (lisPerson != null) {//添加到成员
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(lisPerson, 0);
                count += lisPerson.size();
            }
            if (deptList != null) {//添加组织
                // Flag true pairs with getDepartmentList(true) in openOrganizationContacts.
                CreateNoticeActivity2.copyRecipientSelection.setDepartmentInfoList(deptList, true);
                count += deptList.size();
            }
            if (count != 0)
                SelReceiverScActivity.this.finish();
            else
                header.reset();

        } else if (requestCode == REQUEST_DEPT && data != null && resultCode == RESULT_OK) {//我的通讯录
            // Serves both openDeptContacts and openMyContacts and stores departments with flag
            // false, the flag both of them read with.
            lisPerson = data.getParcelableArrayListExtra("selectedItems");
            if (lisPerson == null) {
                lisPerson = ContactsSelectionHolder.getSelectedPersons(true);
            }
            deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            if (lisPerson == null && deptList == null) return;
            if (lisPerson != null) {
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(lisPerson, 0);
                count += lisPerson.size();
            }
            if (deptList != null) {
                CreateNoticeActivity2.copyRecipientSelection.setDepartmentInfoList(deptList, false);
                count += deptList.size();
            }
            if (count != 0)
                SelReceiverScActivity.this.finish();
            else
                header.reset();

        } else if (requestCode == REQUEST_GROUP_RECEIVERS && data != null) {//学习群组
            // Runs without checking resultCode. The returned groups replace list_group entirely,
            // so unselecting a group in the picker removes it.
            lisPerson = data.getParcelableArrayListExtra("selectedItems");
            if (lisPerson == null) {
                lisPerson = ContactsSelectionHolder.getSelectedPersons(true);
            }
            ArrayList<Group> groupList = data.getParcelableArrayListExtra("selectedGroupItems");
            int leng = 0;
            if (groupList != null) {
                CreateNoticeActivity2.copyRecipientSelection.list_group.clear();
                CreateNoticeActivity2.copyRecipientSelection.list_group.addAll(groupList);
                leng += groupList.size();
            }
            if (lisPerson != null) {
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(lisPerson, 0);
                leng += lisPerson.size();
            }
            if (leng != 0)
                SelReceiverScActivity.this.finish();
            else
                header.reset();
        } else if (requestCode == REQUEST_CLAZZ && data != null) {
            // No ContactsSelectionHolder fallback here; the returned classes replace list_clazz
            // entirely.
            lisPerson = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> clazzList = data.getParcelableArrayListExtra("selectedClazzItems");
            int leng = 0;
            if (clazzList != null) {
                CreateNoticeActivity2.copyRecipientSelection.list_clazz.clear();
                CreateNoticeActivity2.copyRecipientSelection.list_clazz.addAll(clazzList);
                leng += clazzList.size();
            }
            if (lisPerson != null) {
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(lisPerson, 0);
                leng += lisPerson.size();
            }
            if (leng != 0)
                SelReceiverScActivity.this.finish();
            else
                header.reset();


        } else if (requestCode == REQUEST_PERSONS && data != null) {
            lisPerson = data.getParcelableArrayListExtra("selectedItems");
            if (lisPerson != null) {
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(lisPerson, 0);
                count += lisPerson.size();
            }
            if (count != 0)
                SelReceiverScActivity.this.finish();
            else
                header.reset();
        } else if (requestCode == REQUEST_SEARCH && data != null && resultCode == RESULT_OK) {
            // 从SearchReceiverActivity返回
            lisPerson = data.getParcelableArrayListExtra("selectedItems");
            // The early return below looks only at persons and groups; departments are stored with
            // flag false when present.
            deptList = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> groupList = data.getParcelableArrayListExtra("selectedGroupItems");

            if (lisPerson == null && groupList == null) return;
            if (lisPerson != null) {
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(lisPerson, 0);
                count += lisPerson.size();
            }
            if (deptList != null) {
                CreateNoticeActivity2.copyRecipientSelection.setDepartmentInfoList(deptList, false);
                count += deptList.size();
            }
            if (groupList != null) {
                CreateNoticeActivity2.copyRecipientSelection.list_group.clear();
                CreateNoticeActivity2.copyRecipientSelection.list_group.addAll(groupList);
                count += groupList.size();
            }
            if (count != 0) {
                SelReceiverScActivity.this.finish();
            } else
                header.reset();


        } else if (requestCode == REQUEST_CHAT_GROUPS && resultCode == RESULT_OK && data != null) {
            // The picker returns chat groups as ConversationInfo under selectedItems and persons
            // under selectedPersonItems.
            ArrayList<ConversationInfo> chatGroupList = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedPersonItems");

            // An empty person list is skipped here, which leaves the stored persons as they were.
            if (persons != null && persons.size() > 0) {
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(persons, 0);
                count += persons.size();
            }

            if (chatGroupList != null && chatGroupList.size() > 0) {
                // Counts every returned chat group, including ones skipped below as duplicates, so
                // a result made only of duplicates still finishes.
                count += chatGroupList.size();
                // Chat groups are appended with addItem rather than replacing the list. A chat
                // group already present, matched by groupId, is not added again.
                for (ConversationInfo info : chatGroupList) {
                    AttChatGroup chatGroup = new AttChatGroup();
                    // Only a non-empty id, title and picture list are copied. A group without an
                    // id never matches an existing one and is always added.
                    if ((info.getId() != null) && (info.getId().length() != 0)) {
                        chatGroup.setGroupId(info.getId());
                    }
                    if ((info.getTitle() != null) && (info.getTitle().length() != 0)) {
                        chatGroup.setGroupName(info.getTitle());
                    }
                    if (info.getListPic() != null && !info.getListPic().isEmpty()) {
                        chatGroup.setListPic(new ArrayList<>(info.getListPic()));
                    }
                    boolean alreadyAdded = false;
                    for (AttChatGroup tempchatgroup : CreateNoticeActivity2.copyRecipientSelection.list_chat_group) {
                        if (chatGroup.getGroupId() != null && chatGroup.getGroupId().equals(tempchatgroup.getGroupId())) {
                            alreadyAdded = true;
                        }
                    }
                    if (!alreadyAdded) {
                        CreateNoticeActivity2.copyRecipientSelection.addItem(chatGroup);
                    }
                }
            }
            if (count != 0) {
                SelReceiverScActivity.this.finish();
            } else
                header.reset();

        } else if (requestCode == REQUEST_ADD_MEMBER_GROUP && data != null) {
            // Reads the person group picker's choice from ContactsSelectionHolder; the intent only
            // has to be non-null.
            ArrayList<ContactPersonInfo> persons = ContactsSelectionHolder.getSelectedPersons(true);
            if (persons != null) {
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(persons, 0);
                count += persons.size();
            }
            if (count != 0)
                SelReceiverScActivity.this.finish();
            else
                header.reset();

        } else if (requestCode == REQUEST_FOLLOWERS && data != null) {
            // Followers also come back through ContactsSelectionHolder rather than the intent.
            ArrayList<ContactPersonInfo> persons = ContactsSelectionHolder.getSelectedPersons(true);
            if (persons != null) {
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(persons, 0);
                count += persons.size();
            }
            if (count != 0)
                SelReceiverScActivity.this.finish();
            else
                header.reset();

        } else if (requestCode == REQUEST_ATTENTION_MEMBERS && data != null) {
            // Attention members come back in the intent's selectedItems.
            ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
            if (persons != null) {
                CreateNoticeActivity2.copyRecipientSelection.setPersonList(persons, 0);
                count += persons.size();
            }
            if (count != 0)
                SelReceiverScActivity.this.finish();
            else
                header.reset();
        }
    }
}
