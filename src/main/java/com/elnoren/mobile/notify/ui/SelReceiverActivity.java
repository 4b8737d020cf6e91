/*
 * Lets the user pick receivers for a notice, and writes every choice into the static selection
 * held by CreateNoticeActivity2.selectedPersons. The list shows a search bar, a header of tab
 * titles and the saved send history, in that order; the history is loaded from NotifyHistoryDao
 * and split into a frequent section and a recent section. Tapping a header title launches a picker
 * with the current selection. The picker is preloaded through intent extras or through
 * ContactsSelectionHolder. onActivityResult copies what comes back into the shared selection, then
 * finishes if anything was chosen or resets the header if not. Tapping a history row adds its
 * stored target and finishes; swipe actions mark a row as frequent or delete it.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.ActivityLauncher;
import com.elnoren.library.app.BaseActivity;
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
 * 选择接收者
 */
public class SelReceiverActivity extends BaseActivity implements View.OnClickListener,
        NotifyHistoryAdapter.HistoryActionListener {

    /**
     * Request codes passed to the pickers, which onActivityResult dispatches on, so each value
     * must stay distinct. REQUEST_GROUP_SELECT is shared by two launchers, and
     * REQUEST_CLASS_SELECT by two others.
     */
    public static final int REQUEST_GROUP_SELECT = 1;      // 选择分组
    public static final int REQUEST_ORG_CONTACTS = 2;      // 组织通讯录
    public static final int REQUEST_CLASS_SELECT = 3;      // 选择我的课程
    public static final int REQUEST_MY_CONTACTS = 4;       // 我的通讯录
    public static final int REQUEST_PERSON_SELECT = 5;
    public static final int REQUEST_SEARCH = 6;            // 搜索
    public static final int REQUEST_CHAT_GROUP = 7;        // 选择群聊
    public static final int REQUEST_PERSON_GROUP = 8;
    public static final int REQUEST_FOLLOWERS = 9;
    public static final int REQUEST_ATTENTION = 10;

    /**
     * Read from the "mFrom" extra with default 0; only the value 1 changes behaviour, in the
     * tab-title choice in onCreate.
     */
    private int sourceFrom;
    /**
     * Labels shown in the header; the header click listener compares a clicked label against
     * string resources, so a label only opens a picker if one of those comparisons matches it.
     */
    private String[] tabTitles;

    private SwipeListView historyList;
    /**
     * Raw list shared with the adapter that mixes String section labels and NotifyHistory rows;
     * the item click listener uses instanceof to tell them apart.
     */
    private ArrayList historyItems;
    private NotifyHistoryAdapter historyAdapter;

    /**
     * Persists history rows keyed by user, id, target type and notify type; created in onCreate
     * before setupViews, because setupViews ends by calling loadHistory.
     */
    private NotifyHistoryDao historyStore;

    private SelReceiverHeader header;
    private SearchBar searchBar;

    /**
     * Stored as a string under the "rights" preference, default "500", and parsed with
     * Integer.parseInt in onCreate, so a non-numeric stored value throws there.
     */
    private String copyRightLevel;
    /**
     * Value of the "sendCandidate_xr" preference, default "0"; "100" maps to notify type 0 for
     * history queries and saves, and any other value maps to 1.
     */
    private String sendCandidateFlag;
    /**
     * Set to true only on the last branch of the tab-title choice, and forwarded to the search
     * screen as "isManagerGroup".
     */
    private boolean managerGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_sel_receiver);

        // Inflated with no parent so it can be added as a list header in setupViews; onClick
        // recognises it by identity (v == searchBar).
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);

        Intent intent = getIntent();
        sourceFrom = intent.getIntExtra("mFrom", 0);

        String defValue = "500";
        copyRightLevel = PreferenceUtil.getString(getBaseContext(),
                "rights", defValue);

        sendCandidateFlag = PreferenceUtil.getString(getBaseContext(), "sendCandidate_xr", "0");

        // The checks run in order. sourceFrom 1 wins first, then an account fid equal to "1385";
        // both give contacts, group and chat-group titles. Any other case uses the "_gl" group and
        // course titles and sets managerGroup. For example, sourceFrom 0 with any other fid lands
        // on the last branch.
        if (sourceFrom == 1) {
            if ("100".equals(sendCandidateFlag)) {
                tabTitles = new String[]{getString(R.string.pcenter_message_root_contacts)
                        , getString(R.string.pcenter_message_SendWeChat_SelectGroup)
                        , getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
                };
            } else {
                tabTitles = new String[]{
                        getString(R.string.pcenter_message_root_contacts)
                        , getString(R.string.pcenter_message_SendWeChat_SelectGroup)
                        , getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
                };
            }

        } else if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
            if ("100".equals(sendCandidateFlag)) {
                tabTitles = new String[]{
                        getString(R.string.pcenter_message_root_contacts)
                        , getString(R.string.pcenter_message_SendWeChat_SelectGroup)
                        , getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
                };
            } else {
                tabTitles = new String[]{
                        getString(R.string.pcenter_message_root_contacts)
                        , getString(R.string.pcenter_message_SendWeChat_SelectGroup)
                        , getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
                };
            }

        } else {
            if (AccountManager.getInstance().getAccount().getCopyRight() >= Integer.parseInt(copyRightLevel)) {
                tabTitles = new String[]{
                        getString(R.string.pcenter_message_root_contacts),
                        getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                        getString(R.string.pcenter_message_SendWeChat_myclass_gl)
                };
            } else {
                tabTitles = new String[]{
                        getString(R.string.pcenter_message_root_contacts),
                        getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                        getString(R.string.pcenter_message_SendWeChat_myclass_gl)
                };
            }
            managerGroup = true;

        }


        // Must come before setupViews, which reads history through this DAO.
        historyStore = new NotifyHistoryDao(this);
        setupViews();
    }

    private void setupViews() {
        // Wires the left button to onBackPressed, so leaving this way skips onActivityResult-style
        // updates and keeps the shared selection unchanged.
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle.setText(getString(R.string.pcenter_contents_selectReceiver));

        // Swipe is limited to one direction so a row's action buttons open only from that side.
        historyList = (SwipeListView) findViewById(R.id.lvHistory);
        // 只有点击左边可以打开
        historyList.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        // The header renders whatever tabTitles holds, so tabTitles must already be set by
        // onCreate.
        header = new SelReceiverHeader(this);
        header.setData(tabTitles);
        // Dispatch is by string equality against resources rather than by index. The listener also
        // handles titles that onCreate never puts in tabTitles; those branches only fire if the
        // header reports such a label. The "my friends" title deliberately does nothing.
        header.setOnHeaderClickListener(new SelReceiverHeader.HeaderClickListener() {
            @Override
            public void onHeaderClick(String title) {
                if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                        title)) {
                    openGroupSelectorWithDefaults();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts),
                        title)) {
                    openOrganizationContacts();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts),
                        title)) {
                    openMyContacts();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass),
                        title)) {
                    openClazzSelect();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends),
                        title)) {
                    // 我的好友：不做处理
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_notes_group_addmember_MyGrouChat),
                        title)) {
                    openChatGroups();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup),
                        title)) {
                    openPersonGroups();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention),
                        title)) {
                    openFollowers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my),
                        title)) {
                    openAttention();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                        title)) {
                    openGroupSelector();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl),
                        title)) {
                    openMyCourses();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts),
                        title)) {
                    openDepartmentContacts();
                }
            }
        });
        // onClick is shared with this activity and reacts only when the clicked view is searchBar.
        searchBar.setOnClickListener(this);
        // Header views are added before the adapter is set; the search bar comes first and the tab
        // header second, so both sit above the history rows.
        historyList.addHeaderView(searchBar);
        historyList.addHeaderView(header);

        // 最近发送
        historyItems = new ArrayList();
        // Passing this as the action listener routes the adapter's swipe buttons to toggleUseType
        // and removeHistory.
        historyAdapter = new NotifyHistoryAdapter(this, historyItems, this);
        historyList.setAdapter(historyAdapter);
        // The click listener reads rows through parent.getItemAtPosition, which accounts for the
        // two header views above the history rows.
        historyList.setOnItemClickListener(new HistoryItemClickListener());
        // loadHistory appends to historyItems, which is still empty here.
        loadHistory();
    }

    /**
     * 打开组织通讯录
     */
    private void openDepartmentContacts() {
        // Opens the department list in notice contacts mode. Selected departments go in as the
        // "selectedDeptItems" extra, while selected persons go through the static
        // ContactsSelectionHolder. The "selectedItems" extra is an empty list.
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ChatModes.EXTRA_CONTACTS_MODE, ChatModes.CONTACTS_MODE_NOTICE);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
        bundle.putParcelableArrayList("selectedItems", selectedPersons);
        // The picker reads persons from the holder, and the result branch falls back to the holder
        // when no "selectedItems" extra comes back.
        ContactsSelectionHolder.setSelectedPersons(CreateNoticeActivity2.selectedPersons.getPersonList(0));
        ArrayList<ContactsDepartmentInfo> sltd = CreateNoticeActivity2.selectedPersons.getDepartmentList(false);
        bundle.putParcelableArrayList("selectedDeptItems", sltd);
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt("fromNotice", 1);

        if (AccountManager.getInstance().getAccount().getFid().equals("1385")) {
            bundle.putInt("fromType", 0);
        } else {
            bundle.putInt("fromType", 0);
        }
        // Uses REQUEST_MY_CONTACTS, so the result goes through the my-contacts branch, which
        // stores departments with flag false, matching getDepartmentList(false) above.
        ActivityLauncher.startForResult(this, DeptListActivity.class, bundle, REQUEST_MY_CONTACTS);
    }

    /**
     * Preloads the picker with the current classes and persons; the REQUEST_CLASS_SELECT branch
     * then replaces list_clazz and the person list with what is returned.
     */
    private void openMyCourses() {
        Intent intent = new Intent(this, SelMyCourseistActivity.class);
        intent.putExtra("selectedClazzItems", CreateNoticeActivity2.selectedPersons.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.selectedPersons.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLASS_SELECT);
    }

    /**
     * Preloads the group picker with the current groups and persons; the REQUEST_GROUP_SELECT
     * result replaces list_group wholesale rather than merging.
     */
    private void openGroupSelector() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", CreateNoticeActivity2.selectedPersons.list_group);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.selectedPersons.getPersonList(0));
        intent.putExtra(ChatModes.EXTRA_CHAT_MODE, ChatModes.MODE_NOTICE_SELECT);
        startActivityForResult(intent, REQUEST_GROUP_SELECT);
    }

    /**
     * Opens the follower picker in select-all mode ("checkAll" 1) with isfollower 1. Each person
     * in the list from getPersonList(0) gets type 0 before being sent, and the result is read back
     * from ContactsSelectionHolder, not from the returned intent.
     */
    private void openFollowers() {
        Bundle bundle = new Bundle();
        bundle.putInt(ChatModes.EXTRA_CHAT_MODE, ChatModes.MODE_NOTICE_SELECT);
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("isfollower", 1);
        bundle.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> persons = CreateNoticeActivity2.selectedPersons.getPersonList(0);
        for (ContactPersonInfo person : persons) {
            person.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", persons);
        ActivityLauncher.startForResult(this, FollowerSelectActivity.class, bundle, REQUEST_FOLLOWERS);
    }


    /**
     * Same follower screen with isfollower 0 and no checkAll flag; unlike openFollowers, its
     * result branch reads the returned intent's "selectedItems" extra.
     */
    private void openAttention() {
        Intent intent = new Intent(this, FollowerSelectActivity.class);
        intent.putExtra(ChatModes.EXTRA_CHAT_MODE, ChatModes.MODE_NOTICE_SELECT);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> persons = CreateNoticeActivity2.selectedPersons.getPersonList(0);
        for (ContactPersonInfo person : persons) {
            person.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", persons);
        startActivityForResult(intent, REQUEST_ATTENTION);
    }

    /**
     * Opens the person-group picker in add-member mode with the same type-0 reset on persons; its
     * result branch reads ContactsSelectionHolder and ignores the returned extras.
     */
    private void openPersonGroups() {
        Bundle bundle = new Bundle();
        bundle.putInt(ChatModes.EXTRA_CHAT_MODE, ChatModes.MODE_NOTICE_SELECT);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader", true);
        ArrayList<ContactPersonInfo> persons = CreateNoticeActivity2.selectedPersons.getPersonList(0);
        for (ContactPersonInfo person : persons) {
            person.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", persons);
        ActivityLauncher.startForResult(this, AddPersonGroupActivity.class, bundle, REQUEST_PERSON_GROUP);
    }

    /**
     * Rebuilds the visible list by appending to historyItems, so a caller that reloads must clear
     * it first, as toggleUseType does. The notify type follows sendCandidateFlag, so the two modes
     * keep separate histories.
     */
    private void loadHistory() {
        int notifyType = "100".equals(sendCandidateFlag) ? 0 : 1;
        String userId = AccountManager.getInstance().getAccount().getUid();
        List<NotifyHistory> items = historyStore.queryByUserAndType(userId, notifyType);
        List<NotifyHistory> typedItems = new ArrayList<NotifyHistory>();
        List<NotifyHistory> untypedItems = new ArrayList<NotifyHistory>();
        // 按更新时间倒序排列
        for (int j = 0; j < items.size() - 1; j++) {
            for (int i = 0; i < items.size() - 1 - j; i++) {
                NotifyHistory itemA = items.get(i);
                NotifyHistory itemB = items.get(i + 1);
                System.out.println(itemA.getUpdateTime() + " : " + itemB.getUpdateTime());
                if (itemA.getUpdateTime() < itemB.getUpdateTime()) {
                    items.set(i, itemB);
                    items.set(i + 1, itemA);
                }
            }
        }
        // Partitions the sorted rows: useType 1 goes to the frequent section, any other value to
        // the recent one, and each keeps newest-first order.
        for (int i = 0; i < items.size(); i++) {
            NotifyHistory item = items.get(i);
            if (item.getUseType() == 1) {
                typedItems.add(item);
            } else {
                untypedItems.add(item);
            }
        }
        // A section label is added only when its section has rows, so an empty history leaves just
        // the two header views.
        if (typedItems.size() > 0) {
            historyItems.add("常用");
            historyItems.addAll(typedItems);
        }
        // Only the recent section is capped. For example, 45 recent rows keep the 30 newest, while
        // every frequent row is shown.
        if (untypedItems.size() > 30) {
            untypedItems = untypedItems.subList(0, 30);
        }
        if (untypedItems.size() > 0) {
            historyItems.add(getString(R.string.mine_recentread));
            historyItems.addAll(untypedItems);
        }
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Starts from this activity's own extras, so incoming keys such as "mFrom" reach the
        // search screen as well. The current person count is passed as "selCount" and the persons
        // through ContactsSelectionHolder; groups and departments go as extras. Results come back
        // under REQUEST_SEARCH.
        if (v == searchBar) {
            Intent intent = new Intent(this, SearchReceiverActivity.class);
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            ArrayList<ContactPersonInfo> personInfos = CreateNoticeActivity2.selectedPersons.getPersonList(0);
            bundle.putInt("selCount", personInfos.size());
            ContactsSelectionHolder.setSelectedPersons(personInfos);
            bundle.putInt(ChatModes.EXTRA_CHAT_MODE, ChatModes.MODE_NOTICE_SEARCH);
            bundle.putBoolean("showContacts", true);
            bundle.putBoolean("choiceModel", true);
            bundle.putInt("fromNotice", 1);
            bundle.putBoolean("isManagerGroup", managerGroup);
            intent.putExtras(bundle);
            intent.putParcelableArrayListExtra("selectedGroupItems", CreateNoticeActivity2.selectedPersons.list_group);
            intent.putParcelableArrayListExtra("selectedDeptItems", CreateNoticeActivity2.selectedPersons.list_dept);
            startActivityForResult(intent, REQUEST_SEARCH);
        }
    }

    /**
     * Flips useType between 1 and 0 and stamps the current time, so the row moves to the top of
     * its new section. It then re-tags the row with the current notify type, saves it, and
     * rebuilds the whole list so the section labels match the new split.
     */
    @Override
    public void toggleUseType(NotifyHistory history) {
        // Closes any swiped-open row first so no stale action buttons stay visible after the list
        // changes.
        historyList.closeOpenedItems();
        if (history.getUseType() == 1) {
            history.setUpdateTime(System.currentTimeMillis());
            history.setUseType(0);
        } else {
            history.setUseType(1);
            history.setUpdateTime(System.currentTimeMillis());
        }
        history.setNotifyType("100".equals(sendCandidateFlag) ? 0 : 1);
        historyStore.save(history);
        historyItems.clear();
        loadHistory();
    }

    /**
     * Removes the row from memory and the DAO and refreshes the adapter without re-running
     * loadHistory. The delete key is the row's user id, id, target type and notify type.
     */
    @Override
    public void removeHistory(NotifyHistory history) {
        historyList.closeOpenedItems();
        historyItems.remove(history);
        historyStore.deleteOne(history.getUserId(), history.getId()
                , history.getTargetType(), history.getNotifyType());
        historyAdapter.notifyDataSetChanged();
    }

    private class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition covers header positions too; the instanceof check lets only
            // history rows through, so section labels and headers do nothing on tap.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof NotifyHistory) {
                NotifyHistory historyItem = (NotifyHistory) item;
                if (historyItem != null) {
                    // finish runs after addHistoryTarget whether or not the target was already
                    // selected, so tapping a duplicate still closes the screen.
                    addHistoryTarget(historyItem);
                    finish();
                }
            }
        }

        /**
         * Target type codes: 1 is a Group, 2 a department, 3 a person, 4 a Clazz, 5 a chat group
         * and 6 a bundle of nested history rows. Each stored JSON is parsed into its type and
         * added unless an equal entry is already selected; empty JSON and unknown codes add
         * nothing.
         */
        private void addHistoryTarget(NotifyHistory item) {
            if (item == null) {
                return;
            }
            int type = item.getTargetType();
            if (type == 1) {
                String json = item.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Group group = JsonHelper.getInstance().fromJson(json, Group.class);
                    // Duplicate check by group id; a match returns before addItem, so a group
                    // already in list_group is not added twice.
                    for (Group g : CreateNoticeActivity2.selectedPersons.list_group) {
                        if (g.getId().equals(group.getId())) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.selectedPersons.addItem(group);
                }
            } else if (type == 3) {
                String json = item.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactPersonInfo person = JsonHelper.getInstance().fromJson(json, ContactPersonInfo.class);
                    // Persons are compared with ContactPersonInfo.equals, unlike the other types,
                    // which compare ids.
                    for (ContactPersonInfo p : CreateNoticeActivity2.selectedPersons.list_person) {
                        if (person.equals(p)) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.selectedPersons.addItem(person);
                }
            } else if (type == 2) {
                String json = item.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactsDepartmentInfo dept = JsonHelper.getInstance().fromJson(json, ContactsDepartmentInfo.class);
                    for (ContactsDepartmentInfo d : CreateNoticeActivity2.selectedPersons.list_dept) {
                        // Departments are matched by id against list_dept, whatever flag they were
                        // stored with.
                        if (d.getId().equals(dept.getId())) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.selectedPersons.addItem(dept);
                }
            } else if (type == 5) {
                String json = item.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    AttChatGroup chatGroup = JsonHelper.getInstance().fromJson(json, AttChatGroup.class);
                    for (AttChatGroup cg : CreateNoticeActivity2.selectedPersons.list_chat_group) {
                        // Chat groups are matched by groupId.
                        if (cg.getGroupId().equals(chatGroup.getGroupId())) {
                            return;
                        }
                    }
                    CreateNoticeActivity2.selectedPersons.addItem(chatGroup);
                }
            } else if (type == 4) {
                String json = item.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Clazz clazz = JsonHelper.getInstance().fromJson(json, Clazz.class);
                    for (Clazz c : CreateNoticeActivity2.selectedPersons.list_clazz) {
                        // Classes are matched by courseid, and only this branch shows a toast
                        // ("已添加过") on a duplicate.
                        if (c.courseid.equals(clazz.courseid)) {
                            ToastUtil.showToast(SelReceiverActivity.this, "已添加过");
                            return;
                        }
                    }
                    CreateNoticeActivity2.selectedPersons.addItem(clazz);
                }
            } else if (type == 6) {
                // The nested rows come from getListReceverGroup, though this branch still requires
                // the row's own JSON to be non-empty. Each nested row runs through this same
                // method, so a duplicate return skips only that one nested entry.
                String json = item.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    List<NotifyHistory> listHistory = item.getListReceverGroup();
                    for (NotifyHistory history : listHistory) {
                        addHistoryTarget(history);
                    }
                }
            }
        }
    }

    /**
     * Person-only chat-group picker; current persons go in as "selectedPersonItems". The result
     * returns conversations as "selectedItems" and persons as "selectedPersonItems".
     */
    private void openChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("onlyChoicePerson", true);
        intent.putParcelableArrayListExtra("selectedPersonItems", CreateNoticeActivity2.selectedPersons.getPersonList(0));
        intent.putExtra(ChatModes.EXTRA_CHAT_MODE, ChatModes.MODE_NOTICE_SELECT);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    /**
     * Launch identical to openMyCourses, including the shared REQUEST_CLASS_SELECT code, so both
     * use one result branch.
     */
    private void openClazzSelect() {
        Intent intent = new Intent(this, SelMyCourseistActivity.class);
        intent.putExtra("selectedClazzItems", CreateNoticeActivity2.selectedPersons.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.selectedPersons.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLASS_SELECT);
    }

    /**
     * Departments are sent from getDepartmentList(true), and the REQUEST_ORG_CONTACTS branch
     * stores them back with flag true, keeping both sides on the same list.
     */
    private void openOrganizationContacts() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", CreateNoticeActivity2.selectedPersons.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.selectedPersons.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ORG_CONTACTS);
    }

    /**
     * Sends departments from getDepartmentList(false) in notice contacts mode; the
     * REQUEST_MY_CONTACTS branch writes them back with flag false.
     */
    private void openMyContacts() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", CreateNoticeActivity2.selectedPersons.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", CreateNoticeActivity2.selectedPersons.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(ChatModes.EXTRA_CONTACTS_MODE, ChatModes.CONTACTS_MODE_NOTICE);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MY_CONTACTS);
    }

    /**
     * Launch identical to openGroupSelector, sharing REQUEST_GROUP_SELECT.
     */
    private void openGroupSelectorWithDefaults() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", CreateNoticeActivity2.selectedPersons.list_group);
        intent.putParcelableArrayListExtra("selectedItems", CreateNoticeActivity2.selectedPersons.getPersonList(0));
        intent.putExtra(ChatModes.EXTRA_CHAT_MODE, ChatModes.MODE_NOTICE_SELECT);
        startActivityForResult(intent, REQUEST_GROUP_SELECT);
    }

    /**
     * The unchecked cast of returned conversations to ArrayList<ConversationInfo> in the
     * chat-group branch is why warnings are suppressed.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch adds the sizes of the lists it wrote back. A non-zero total finishes this
        // screen with the shared selection updated; zero calls header.reset and stays here.
        int selCount = 0;
        // Only the org-contacts, my-contacts, search and chat-group branches require RESULT_OK;
        // the others act on any result that carries data.
        if (requestCode == REQUEST_ORG_CONTACTS && data != null && resultCode == RESULT_OK) {
            ArrayList selectedPersons = data.getParcelableArrayListExtra("selectedItems");
            // Falls back to ContactsSelectionHolder when the picker returned persons there instead
            // of as an extra.
            if (selectedPersons == null)
                selectedPersons = ContactsSelectionHolder.getSelectedPersons(true);

            ArrayList selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            // When both lists are missing it returns without finishing or resetting the header,
            // unlike an empty-but-present result.
            if (selectedPersons == null && selectedDeptItems == null)
                return;
            if (selectedPersons != null) {
                // setPersonList replaces the selected persons with the returned list instead of
                // merging it.
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedPersons, 0);
                selCount += selectedPersons.size();
            }
            if (selectedDeptItems != null) {
                CreateNoticeActivity2.selectedPersons.setDepartmentInfoList(selectedDeptItems, true);
                selCount += selectedDeptItems.size();
            }
            // For example, 2 persons plus 1 department give 3 and finish; two empty lists give 0
            // and reset the header.
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_MY_CONTACTS && data != null && resultCode == RESULT_OK) {
            ArrayList selectedPersons = data.getParcelableArrayListExtra("selectedItems");
            if (selectedPersons == null)
                selectedPersons = ContactsSelectionHolder.getSelectedPersons(true);
            ArrayList selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            if (selectedPersons == null && selectedDeptItems == null)
                return;
            if (selectedPersons != null) {
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedPersons, 0);
                selCount += selectedPersons.size();
            }
            if (selectedDeptItems != null) {
                CreateNoticeActivity2.selectedPersons.setDepartmentInfoList(selectedDeptItems, false);
                selCount += selectedDeptItems.size();
            }
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_GROUP_SELECT && data != null) {
            ArrayList selectedPersons = data.getParcelableArrayListExtra("selectedItems");
            if (selectedPersons == null)
                selectedPersons = ContactsSelectionHolder.getSelectedPersons(true);
            ArrayList selectedGroups = data.getParcelableArrayListExtra("selectedGroupItems");
            if (selectedGroups != null) {
                CreateNoticeActivity2.selectedPersons.list_group.clear();
                CreateNoticeActivity2.selectedPersons.list_group.addAll(selectedGroups);
                selCount += selectedGroups.size();
            }
            if (selectedPersons != null) {
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedPersons, 0);
                selCount += selectedPersons.size();
            }
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_CLASS_SELECT && data != null) {
            // Class results never fall back to ContactsSelectionHolder, so only persons returned
            // as an extra replace the person list.
            ArrayList selectedPersons = data.getParcelableArrayListExtra("selectedItems");
            ArrayList selectedPlaces = data.getParcelableArrayListExtra("selectedClazzItems");
            if (selectedPlaces != null) {
                CreateNoticeActivity2.selectedPersons.list_clazz.clear();
                CreateNoticeActivity2.selectedPersons.list_clazz.addAll(selectedPlaces);
                selCount += selectedPlaces.size();

            }
            if (selectedPersons != null) {
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedPersons, 0);
                selCount += selectedPersons.size();
            }
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_PERSON_SELECT && data != null) {
            ArrayList selectedPersons = data.getParcelableArrayListExtra("selectedItems");
            if (selectedPersons != null) {
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedPersons, 0);
                selCount += selectedPersons.size();
            }
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_SEARCH && data != null && resultCode == RESULT_OK) {
            ArrayList selectedPersons = data.getParcelableArrayListExtra("selectedItems");
            ArrayList selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList selectedGroups = data.getParcelableArrayListExtra("selectedGroupItems");
            if (selectedPersons == null && selectedGroups == null)
                return;
            if (selectedPersons != null) {
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedPersons, 0);
                selCount += selectedPersons.size();
            }
            if (selectedDeptItems != null) {
                CreateNoticeActivity2.selectedPersons.setDepartmentInfoList(selectedDeptItems, false);
                selCount += selectedDeptItems.size();
            }
            if (selectedGroups != null) {
                CreateNoticeActivity2.selectedPersons.list_group.clear();
                CreateNoticeActivity2.selectedPersons.list_group.addAll(selectedGroups);
                selCount += selectedGroups.size();
            }
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_CHAT_GROUP && resultCode == RESULT_OK && data != null) {
            ArrayList selectedPersons = data.getParcelableArrayListExtra("selectedItems");
            ArrayList selectedChoicePersons = data.getParcelableArrayListExtra("selectedPersonItems");
            if (selectedChoicePersons != null && selectedChoicePersons.size() > 0) {
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedChoicePersons, 0);
                selCount += selectedChoicePersons.size();
            }

            if (selectedPersons != null && selectedPersons.size() > 0) {
                selCount += selectedPersons.size();
                for (ConversationInfo info : (ArrayList<ConversationInfo>) selectedPersons) {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    // Id, title and pictures are copied only when present and non-empty; otherwise
                    // that field stays as the new AttChatGroup left it.
                    if (info.getId() != null && info.getId().length() != 0) {
                        attChatGroup.setGroupId(info.getId());
                    }

                    if (info.getTitle() != null && info.getTitle().length() != 0) {
                        attChatGroup.setGroupName(info.getTitle());
                    }
                    if (info.getListPic() != null && !info.getListPic().isEmpty()) {
                        // Copies the picture list into a new ArrayList so the chat group gets its
                        // own list.
                        attChatGroup.setListPic(new ArrayList<String>(info.getListPic()));
                    }
                    CreateNoticeActivity2.selectedPersons.addItem(attChatGroup);
                }
            }
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_PERSON_GROUP && data != null) {
            ArrayList<ContactPersonInfo> selectedItems = ContactsSelectionHolder.getSelectedPersons(true);
            if (selectedItems != null) {
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedItems, 0);
                selCount += selectedItems.size();
            }
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_FOLLOWERS && data != null) {
            ArrayList<ContactPersonInfo> selectedItems = ContactsSelectionHolder.getSelectedPersons(true);
            if (selectedItems != null) {
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedItems, 0);
                selCount += selectedItems.size();
            }
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        } else if (requestCode == REQUEST_ATTENTION && data != null) {
            ArrayList selectedPersons = data.getParcelableArrayListExtra("selectedItems");
            if (selectedPersons != null) {
                CreateNoticeActivity2.selectedPersons.setPersonList(selectedPersons, 0);
                selCount += selectedPersons.size();
            }
            if (selCount != 0) {
                this.finish();
            } else {
                header.reset();
            }
        }
    }
}
