/*
 * Builds a screen for collecting people, departments and groups into one SelPersonInfo, then
 * either hands that selection back to the caller or submits it as group members. A bit mask from
 * the "showItem" extra decides which source rows initViews puts in the list header; the
 * create-chat and add-member actions replace it with the full mask. Tapping a row opens a
 * sub-picker with the current selection, and onActivityResult merges what comes back into
 * selectedInfo according to the request code. refreshList then redraws both adapters and the right
 * button, which is shared state every change must pass through. A phone number or email typed into
 * the header is checked on each edit and turned into a person by submitInput.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.ActivityLauncher;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.service.AttachmentManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.manager.ContactManager;
import com.elnoren.study.contacts.selection.ContactsSelectionHolder;
import com.elnoren.study.contacts.widget.ItemPersonMember;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.android.common.utils.CommonUtils;
import com.fanzhou.task.TaskListener;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 选择成员界面
 *
 */
public class SelPersonActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as the "from" extra by openDeptList; it holds the same text as FROM_ADD_GROUP_MEMBER.
     */
    public static final String FROM_GROUP_MEMBER = "addGroupMember";
    //选群组
    public static final int CODE_GROUP = 1;
    //调组织结构
    public static final int CODE_ORGANIZATION = 2;
    //调组织结构 ,选群结构
    public static final int CODE_ROOT_AND_GROUP = 3;
    //调手机通讯录
    public static final int CODE_PHONE = 4;
    /**
     * Each SHOW_ flag is one bit, so flags combine with bitwise OR into showFlags and are tested
     * with hasFlag; for example SHOW_PHONE_CONTACTS is 1 << 2 = 4.
     */
    public static final int SHOW_GROUP_SELECT = 1; //选群
    public static final int SHOW_ORGANIZATION = 1 << 1; // 组织结构
    public static final int SHOW_PHONE_CONTACTS = 1 << 2; // 手机通信录
    public static final int SHOW_PHONE_INPUT = 1 << 3; // 手机号输入
    public static final int SHOW_EMAIL_INPUT = 1 << 4; // email输入
    public static final int SHOW_GROUP_CHAT = 1 << 5; // 群聊
    public static final int SHOW_ROOT_CONTACTS = 1 << 6; // 组织
    /**
     * 8 | 16 = 24. hasFlag(SHOW_PHONE_OR_EMAIL) is true only when both bits are set, because
     * hasFlag requires every bit of the mask.
     */
    public static final int SHOW_PHONE_OR_EMAIL = SHOW_PHONE_INPUT | SHOW_EMAIL_INPUT; // 电话号与email输入显示
    /**
     * 1 + 2 + 4 + 8 + 16 + 32 + 64 = 127, which covers bits 0 to 6.
     */
    public static final int SHOW_ALL_BASIC = SHOW_GROUP_SELECT | SHOW_ORGANIZATION | SHOW_PHONE_CONTACTS | SHOW_PHONE_INPUT | SHOW_EMAIL_INPUT | SHOW_GROUP_CHAT | SHOW_ROOT_CONTACTS; // 添加成员基本样式
    /**
     * Bits 7 to 9 lie outside SHOW_ALL_BASIC, and getAllFlags adds them back in.
     */
    public static final int SHOW_PERSON_GROUP = 1 << 7; // 好友分组
    //我的关注
    public static final int SHOW_ATTENTION = 1 << 8;
    //关注我的
    public static final int SHOW_ATTENTION_MY = 1 << 9;
    // 用于添加成员的显示
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    /**
     * 1 | 2 | 4 = 7.
     */
    public static final int SHOW_MEMBER_BASIC = SHOW_GROUP_SELECT | SHOW_ORGANIZATION | SHOW_PHONE_CONTACTS; // 添加成员基本样式

    /**
     * Tapping this text, or addImageView, calls submitInput.
     */
    private TextView inviteView;

    /**
     * Each row is created only when its flag is set and stays null otherwise, so onClick
     * null-checks a row before comparing the clicked view with it.
     */
    private ItemPersonMember memberItem, organizationItem;
    private ItemPersonMember groupItem, phoneContactsItem, rootContactsItem, groupChatItem;
    private ItemPersonMember personGroupItem, attentionItem, attentionMyItem;
    private SwipeListView listView;
    private LinearLayout hasMemberLayout;
    private LinearLayout memberContainer;
    private SelSearchPersonView searchView; // 本地搜索view
    private PersonSelectAdapter selectedAdapter;// 已选择的adapter
    private PersonListAdapter searchAdapter; //本地搜索adapter
    private View addPhoneEmailView;
    private EditText phoneOrEmailInput, addNameInput;
    private ImageView addImageView;
    /**
     * Starts at 0, which means no source rows and no phone/email row unless the intent supplies
     * "showItem".
     */
    private int showFlags = 0;
    private SearchBar searchBar;
    private View waitView;
    private TextView loadingView;
    /**
     * Assigned in onCreate before initViews runs, because initViews and updateOkButton read
     * strings through it.
     */
    private Context contextRef;
    private TextView titleView;
    private Button rightButton, leftButton;

    /**
     * The one selection object shared by both adapters and sent to every sub-picker; after any
     * change to it, refreshList must run so the lists and button match.
     */
    private SelPersonInfo selectedInfo = new SelPersonInfo();
    /**
     * Written by SearchInputWatcher on every edit of phoneOrEmailInput; submitInput reads it and
     * resets it after adding a person.
     */
    private boolean validInput = false;
    /**
     * Read from the ChatModes.KEY_ACTION_TYPE extra and defaults to 0; it decides the flags, the
     * header rows, the right button and what submitting does.
     */
    private int actionType = 0;

    /**
     * Reads the launch extras, builds the views, binds the selection to the adapters and sets the
     * first button state. The order matters: showFlags and actionType must be final before
     * initViews, and selectedInfo must be replaced before the adapters capture it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_person);

        // Inflated without a parent; initViews adds it as the first list header only for the
        // create-chat and add-member actions.
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);
        searchBar.setSearchText(R.string.elnoren_finding_hint);
        searchView = new SelSearchPersonView(this);
        contextRef = this;

        Intent intent = getIntent();
        showFlags = intent.getIntExtra("showItem", 0);
        getIntent().getExtras().getString("imGroupId");
        actionType = intent.getIntExtra(ChatModes.KEY_ACTION_TYPE, 0);

        // Both actions ignore "showItem" and show every row: getAllFlags gives 127 | 128 | 256 |
        // 512 = 1023.
        if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
            showFlags = getAllFlags();
        }

        initViews();
        if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
            // This overrides the text initViews set; the refreshList call below can replace it
            // again with the counted label from updateOkButton.
            rightButton.setText(contextRef.getString(R.string.comment_ok));
        }

        String title = intent.getStringExtra("title");
        // An incoming selection replaces the empty default before the adapters are built, so both
        // adapters bind to the caller's object.
        SelPersonInfo info = intent.getParcelableExtra("selectedItems");
        if (info != null) {
            selectedInfo = info;
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }


        //初始化已选人员数据
        selectedAdapter = new PersonSelectAdapter(this, selectedInfo);
        // Swipe-to-remove: the item leaves the shared selectedInfo, the lists and button are
        // redrawn, and the swiped row is closed so it is not left open over a shifted position.
        selectedAdapter.setItemRemoveListener(new PersonSelectAdapter.ItemRemoveListener() {

            @Override
            public void onItemRemove(Object user) {
                selectedInfo.removeItem(user);
                refreshList();
                listView.closeOpenedItems();
            }
        });

        // This adapter uses the same selectedInfo as selectedAdapter, so one refreshList updates
        // both.
        searchAdapter = new PersonListAdapter(this, selectedInfo);
        searchView.personListView.setAdapter(searchAdapter);
        listView.setAdapter(selectedAdapter);
        // The first refresh sets header visibility and the button state for the initial selection.
        refreshList();

        // For add-member the button starts gray and unclickable. Any later refreshList enables it
        // again, because updateOkButton always takes its enabled branch in this mode.
        if (actionType == ChatModes.ACTION_ADD_MEMBER) {
            rightButton.setTextColor(getResources().getColor(R.color.account_gray));
            rightButton.setClickable(false);
        }

    }

    /**
     * Builds the title bar and the swipe list, then the list headers in display order, then one
     * ItemPersonMember row per set flag inside memberContainer.
     */
    private void initViews() {
        titleView = ((TextView) findViewById(R.id.tvTitle));
        waitView = findViewById(R.id.pbWait);
        loadingView = (TextView) findViewById(R.id.tvLoading);

        // Stays hidden until createGroup's task starts.
        waitView.setVisibility(View.GONE);

        titleView.setText(getString(R.string.pcenter_notes_group_new_member));//添加成员

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        listView = (SwipeListView) findViewById(R.id.lvAddMember);
        // Items open only by swiping left, which reveals the remove action handled by the
        // ItemRemoveListener.
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        listView.setPullRefreshEnabled(false);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.comment_finish));//完成
        rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        // Runs while selectedInfo is still the empty default, so outside add-member the button
        // starts gray.
        updateOkButton();
        // For create-chat the button keeps the visibility given in the layout.
        if (actionType != ChatModes.ACTION_CREATE_CHAT) {
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.setOnClickListener(this);

        // 添加列表头部
        if (actionType == ChatModes.ACTION_ADD_MEMBER || actionType == ChatModes.ACTION_CREATE_CHAT) {
            // ListView shows headers in the order they are added: the search bar when present,
            // then searchView, then the header with the source rows.
            listView.addHeaderView(searchBar);
            searchBar.setOnClickListener(this);
        }

        View headerView = LayoutInflater.from(this).inflate(R.layout.sel_person_header, null);
        memberContainer = (LinearLayout) headerView.findViewById(R.id.vg_add_members);

        addPhoneEmailView = headerView.findViewById(R.id.ll_add_phone_email);
        inviteView = (TextView) headerView.findViewById(R.id.tv_invite);
        hasMemberLayout = (LinearLayout) headerView.findViewById(R.id.hasMember);
        hasMemberLayout.setOnTouchListener(null);

        phoneOrEmailInput = (EditText) headerView.findViewById(R.id.phone_or_email);
        // Every edit re-checks the text and updates validInput.
        phoneOrEmailInput.addTextChangedListener(new SearchInputWatcher());

        addNameInput = (EditText) headerView.findViewById(R.id.add_name);
        addImageView = (ImageView) headerView.findViewById(R.id.img_add);
        addImageView.setOnClickListener(this);
        inviteView.setOnClickListener(this);

        // 搜索结果列表头部
        listView.addHeaderView(searchView);
        listView.addHeaderView(headerView);

        //好友分组
        if ((showFlags & SHOW_PERSON_GROUP) == SHOW_PERSON_GROUP) {
            // Each flag block below creates a row, sends its clicks to onClick and appends it, so
            // the rows appear in this block order, not in bit order.
            personGroupItem = new ItemPersonMember(this);
            personGroupItem.setLabel(contextRef.getString(R.string.pcenter_message_my_Persongroup));
            personGroupItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(personGroupItem);
            if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
                // In the create-chat and add-member modes each row's arrow uses the next-level
                // drawable.
                personGroupItem.arrowView.setImageResource(R.drawable.book_source_next_level);
            }
        }

        // The organization row also needs ContactManager to report a nonzero organization count;
        // with a count of 0 it is left out even when the flag is set.
        if ((showFlags & SHOW_ORGANIZATION) == SHOW_ORGANIZATION
                && ContactManager.getInstance(this).getOrganizationCount(true) != 0) {
            organizationItem = new ItemPersonMember(this);
            organizationItem.setLabel(contextRef.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));//组织通讯录
            organizationItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(organizationItem);
            if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
                organizationItem.arrowView.setImageResource(R.drawable.book_source_next_level);
            }
        }

        //支持选择机构＜root＞
        if ((showFlags & SHOW_ROOT_CONTACTS) == SHOW_ROOT_CONTACTS) {
            rootContactsItem = new ItemPersonMember(this);
            rootContactsItem.setLabel(contextRef.getString(R.string.pcenter_message_root_contacts));//组织
            rootContactsItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(rootContactsItem);

            if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
                rootContactsItem.arrowView.setImageResource(R.drawable.book_source_next_level);
            }
        }

        //支持选择群组
        if ((showFlags & SHOW_GROUP_SELECT) == SHOW_GROUP_SELECT) {
            groupItem = new ItemPersonMember(this);
            groupItem.setLabel(contextRef.getString(R.string.pcenter_message_SendWeChat_SelectGroup));//选择群
            groupItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(groupItem);
            if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
                groupItem.arrowView.setImageResource(R.drawable.book_source_next_level);
            }
        }

        //支持选择群聊
        if ((showFlags & SHOW_GROUP_CHAT) == SHOW_GROUP_CHAT) {
            groupChatItem = new ItemPersonMember(this);
            groupChatItem.setLabel(contextRef.getString(R.string.pcenter_message_SendWeChat_GropChat));//群聊
            groupChatItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(groupChatItem);
            if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
                groupChatItem.arrowView.setImageResource(R.drawable.book_source_next_level);
            }
        }

        //支持本地手机通信录
        if ((showFlags & SHOW_PHONE_CONTACTS) == SHOW_PHONE_CONTACTS) {
            phoneContactsItem = new ItemPersonMember(this);
            phoneContactsItem.setLabel(contextRef.getString(R.string.pcenter_message_SendWeChat_PhoneContacts));//手机通讯录
            phoneContactsItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(phoneContactsItem);
            if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
                phoneContactsItem.arrowView.setImageResource(R.drawable.book_source_next_level);
            }
        }
        //我的关注
        if ((showFlags & SHOW_ATTENTION) == SHOW_ATTENTION) {
            attentionItem = new ItemPersonMember(this);
            attentionItem.setLabel(contextRef.getString(R.string.pcenter_message_my_attention));//我的关注
            attentionItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(attentionItem);
            if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
                attentionItem.arrowView.setImageResource(R.drawable.book_source_next_level);
            }
        }
        //关注我的
        if ((showFlags & SHOW_ATTENTION_MY) == SHOW_ATTENTION_MY) {
            attentionMyItem = new ItemPersonMember(this);
            attentionMyItem.setLabel(contextRef.getString(R.string.pcenter_message_attention_my));//关注我的
            attentionMyItem.itemLayout.setOnClickListener(this);
            memberContainer.addView(attentionMyItem);
            if (actionType == ChatModes.ACTION_CREATE_CHAT || actionType == ChatModes.ACTION_ADD_MEMBER) {
                attentionMyItem.arrowView.setImageResource(R.drawable.book_source_next_level);
            }
        }

        // If either input flag is set, the phone/email row is shown. A hint is
        // chosen only when exactly one of the two flags is set; with both set, the layout hint
        // stays.
        if (hasFlag(SHOW_PHONE_INPUT) || hasFlag(SHOW_EMAIL_INPUT)) {
            // With showFlags = 1023, as in the create-chat and add-member modes, both input bits
            // are set, so the hint from the layout stays.
            addPhoneEmailView.setVisibility(View.VISIBLE);
            if (!hasFlag(SHOW_PHONE_OR_EMAIL)) {

                if (hasFlag(SHOW_PHONE_INPUT)) {
                    phoneOrEmailInput.setHint(contextRef.getString(R.string.pcenter_message_SendWeChat_inputphone));//输入手机号
                } else if (hasFlag(SHOW_EMAIL_INPUT)) {
                    phoneOrEmailInput.setHint(contextRef.getString(R.string.pcenter_message_SendWeChat_email));//输入Email
                }
            }
        } else {
            // Hides the divider under the last row added to memberContainer.
            int childCount = memberContainer.getChildCount();
            if (childCount > 0) {
                // The cast holds because only ItemPersonMember rows are added to memberContainer
                // above.
                ItemPersonMember item = (ItemPersonMember) memberContainer.getChildAt(childCount - 1);
                item.dividerView.setVisibility(View.GONE); //隐藏分隔符
            }
        }

        // Whatever the flags, the add icon and the name field are hidden and the invite text is
        // shown, so submitInput is reached through inviteView.
        addImageView.setVisibility(View.GONE);
        inviteView.setVisibility(View.VISIBLE);
        addNameInput.setVisibility(View.GONE);
    }

    /**
     * True only when every bit of flag is set: with showFlags = 8, hasFlag(24) gives 8 & 24 = 8,
     * which is not 24, so it returns false.
     */
    private boolean hasFlag(int flag) {
        return (showFlags & flag) == flag;
    }

    /**
     * Sends each click to its action. Row checks compare view objects and run before the id checks
     * for the back button, the add and invite views, and the search bar.
     */
    @Override
    public void onClick(View v) {
        // When CommonUtils.isFastClick(500L) reports a rapid repeat, the click is dropped so a
        // sub-picker or submit cannot start twice.
        if (CommonUtils.isFastClick(500L)) {
            return;
        }

        int id = v.getId();

        // In add-member mode the selection is submitted through createGroup; otherwise it goes
        // back to the caller under "selectedItems" with RESULT_OK.
        if (id == R.id.btnRight) {
            if (actionType == ChatModes.ACTION_ADD_MEMBER) {
                createGroup();
            } else {

                Intent intent = new Intent();
                intent.putExtra("selectedItems", selectedInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (memberItem != null && v == memberItem.itemLayout) {
            hideKeyboard();
        } else if (organizationItem != null && v == organizationItem.itemLayout) {
            hideKeyboard();

            // The sub-picker gets the launching extras, plus the current person and department
            // lists and the add-member choose type.
            Bundle bundle = getIntent().getExtras();
            Intent intent = new Intent(this, AddGroupMemberActivity.class);

            bundle.putParcelableArrayList("selectedItems", selectedInfo.list_person);
            bundle.putParcelableArrayList("selectedDeptItems", selectedInfo.list_dept);
            bundle.putInt(ChatModes.KEY_CHOOSE_TYPE, ChatModes.CHOOSE_TYPE_ADD_MEMBER);
            bundle.putBoolean("onlyChoicePerson", true);
            intent.putExtras(bundle);
            // The result comes back through the CODE_ORGANIZATION branch of onActivityResult.
            startActivityForResult(intent, CODE_ORGANIZATION);
            overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
            MobclickAgent.onEvent(this, "getIntoContacts");
        } else if (rootContactsItem != null && v == rootContactsItem.itemLayout) {
            openDeptList();
        } else if (phoneContactsItem != null && v == phoneContactsItem.itemLayout) {
            hideKeyboard();
            Bundle bundle = getIntent().getExtras();
            Intent intent = new Intent(this, SystemContactsActivity.class);
            // Only add-member mode sets "choiceModel"; in other modes the key keeps whatever value
            // the launching extras held.
            if (actionType == ChatModes.ACTION_ADD_MEMBER) {
                bundle.putBoolean("choiceModel", true);
            }
            bundle.putParcelableArrayList("selectedItems", selectedInfo.list_person);
            intent.putExtras(bundle);
            // Phone contacts share the CODE_ORGANIZATION request code, so their result is merged
            // the same way as the organization picker's.
            startActivityForResult(intent, CODE_ORGANIZATION);
            overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
        } else if (groupItem != null && v == groupItem.itemLayout) {
            hideKeyboard();
            openGroupSelect();
        } else if (personGroupItem != null && v == personGroupItem.itemLayout) {
            hideKeyboard();
            openPersonGroup();
        } else if (attentionItem != null && v == attentionItem.itemLayout) {
            hideKeyboard();
            openFollowing();
        } else if (attentionMyItem != null && v == attentionMyItem.itemLayout) {
            hideKeyboard();
            openFollowers();
        } else if (groupChatItem != null && v == groupChatItem.itemLayout) {
            hideKeyboard();
            openGroupChat();
        } else if (id == R.id.btnLeft) {  //返回
            // The back button acts like the system back key and returns no result.
            onBackPressed();
        } else if (id == R.id.img_add || id == R.id.tv_invite) {
            submitInput();
        } else if (v == searchBar) {
            openSearch();
        }
    }

    /**
     * Opens the department list with a new bundle instead of the launching extras, passing the
     * current person and department selections.
     */
    private void openDeptList() {
        hideKeyboard();

        Intent intent = new Intent(this, DeptListActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("showDeptList", true);
        b.putBoolean("showSearchHeader", true);
        b.remove("dept");
        b.putInt(ChatModes.KEY_CHOOSE_TYPE, ChatModes.CHOOSE_TYPE_DEPT);
        b.putInt("newTeamDept", 2);
        b.putString("from", FROM_GROUP_MEMBER);
        b.putParcelableArrayList("selectedItems", selectedInfo.list_person);
        b.putParcelableArrayList("selectedDeptItems", selectedInfo.list_dept);
        // 组织结构只可以选择人
        b.putBoolean("onlyChoicePerson", true);
        b.putInt("chatSign", 2);
        // Clearing the holder first means the holder fallback in the CODE_ORGANIZATION branch only
        // sees what the department list stores.
        ContactsSelectionHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>());
        intent.putExtras(b);
        ActivityLauncher.startForResult(this, intent, CODE_ORGANIZATION);
        overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
    }

    // 关注我的
    private void openFollowers() {
        // Opens FollowerSelectActivity with "isfollower" set to 0 under CODE_ORGANIZATION, so a
        // "selectedItems" list in the result intent is used first.
        Intent intent = new Intent(this, FollowerSelectActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (actionType == ChatModes.ACTION_ADD_MEMBER) {
            bundle.putBoolean("choiceModel", true);
        }
        bundle.putParcelableArrayList("selectedItems", selectedInfo.list_person);
        bundle.putInt("isfollower", 0);
        intent.putExtras(bundle);
        ActivityLauncher.startForResult(this, intent, CODE_ORGANIZATION);
        MobclickAgent.onEvent(this, "getIntoContacts");
    }

    // 群聊
    private void openGroupChat() {
        // Opens the chat picker through the chat API with request code 7, which onActivityResult
        // handles in its own branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The picker always gets the add-member action and choice mode, whatever this screen's own
        // actionType is.
        bundle.putInt(ChatModes.KEY_ACTION_TYPE, ChatModes.ACTION_ADD_MEMBER);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        // The chat picker takes the current persons under "selectedPersonItems", not under
        // "selectedItems".
        bundle.putParcelableArrayList("selectedPersonItems", selectedInfo.list_person);
        AttachmentManager.getChatApi().openChatSelect(this, null, bundle, 7);
    }

    //我的关注
    private void openFollowing() {
        // Same screen as openFollowers but with "isfollower" set to 1 and request code CODE_PHONE,
        // so its result is read only from ContactsSelectionHolder.
        Intent intent = new Intent(this, FollowerSelectActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (actionType == ChatModes.ACTION_ADD_MEMBER) {
            bundle.putBoolean("choiceModel", true);
        }
        bundle.putParcelableArrayList("selectedItems", selectedInfo.list_person);
        bundle.putInt("isfollower", 1);
        intent.putExtras(bundle);
        ActivityLauncher.startForResult(this, intent, CODE_PHONE);
        MobclickAgent.onEvent(this, "getIntoContacts");
    }

    // 好友分组
    private void openPersonGroup() {
        // Opens the friend-group picker under CODE_ORGANIZATION; "isAddMember" is set only in
        // add-member mode.
        Intent intent = new Intent(this, AddPersonGroupActivity.class);
        Bundle bundle = getIntent().getExtras();
        bundle.putParcelableArrayList("selectedItems", selectedInfo.list_person);
        if (actionType == ChatModes.ACTION_ADD_MEMBER) {
            bundle.putBoolean("isAddMember", true);
        }
        // This extra is set on the intent before putExtras, so a "showSearchHeader" value in the
        // launching extras would overwrite it.
        intent.putExtra("showSearchHeader", true);
        intent.putExtras(bundle);
        ActivityLauncher.startForResult(this, intent, CODE_ORGANIZATION);
        MobclickAgent.onEvent(this, "getIntoContacts");
    }

    // 打开联系人搜索界面
    private void openSearch() {
        // Opens the full person search under CODE_ROOT_AND_GROUP, the only request code whose
        // result does not end create-chat mode at once.
        Intent intent = new Intent(this, AllPersonSearchActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Only the persons returned by getPersonList(11) are sent, and "selCount" is their count.
        ArrayList<ContactPersonInfo> persons = selectedInfo.getPersonList(11);
        bundle.putInt("selCount", persons.size());
        bundle.putParcelableArrayList("selectedItems", persons);
        bundle.putBoolean("showContacts", true);
        bundle.putBoolean("choiceModel", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, CODE_ROOT_AND_GROUP);
    }

    // 提交输入
    private void submitInput() {
        String addItem = phoneOrEmailInput.getText().toString().trim();
        String name = addNameInput.getText().toString().trim();

        // validInput reflects the latest edit of phoneOrEmailInput, so it describes the same text
        // read into addItem.
        if (validInput) {

            ContactPersonInfo person = new ContactPersonInfo();
            person.setName(name);
            // A typed entry gets uid "-1" and is told apart by its type, phone or email.
            person.setUid("-1");

            if (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", addItem)) {
                person.setType(2); // 电话
                person.setPhone(addItem); // 电话
            } else {
                person.setType(3); // email
                person.setEmail(addItem); // 邮箱
            }

            // In create-chat mode the typed person replaces the whole selection and is submitted
            // at once.
            if (actionType == ChatModes.ACTION_CREATE_CHAT) {
                selectedInfo.clear();
                selectedInfo.addItem(person);
                createGroup();
            } else {
                selectedInfo.addItem(person);
                refreshList();
                // Clearing the field fires the watcher again, which also sets validInput to false.
                phoneOrEmailInput.setText("");
                addNameInput.setText("");
                addNameInput.requestFocus();
            }
            validInput = false;
        } else {
            // Invalid input gets a message: empty text gives the empty-name toast; all-digit text
            // gives a length tip when phone input is on; otherwise an email or phone error depends
            // on the flags; with neither flag set, no toast is shown.
            if (addItem.length() == 0) {
                ToastUtil.showToast(contextRef, R.string.message_create_group_name_null);
            } else if(Pattern.matches("^[0-9]+$",addItem) && hasFlag(SHOW_PHONE_INPUT)){
                // For "12345" the length 5 is below 11, so the "less" message is formatted with 5;
                // eleven digits that fail the pattern, such as "12345678901", get the fixed text.
                int length = addItem.length();
                String tip = "";
                if (length < 11) {
                    tip = String.format(contextRef.getResources().getString(R.string.message_create_group_phone_less), length);
                } else if (length > 11) {
                    tip = String.format(contextRef.getResources().getString(R.string.message_create_group_phone_more), length);
                } else if (length == 11) {
                    tip = "亲，这个手机号不存在哦╯﹏╰";
                }
                ToastUtil.showToast(contextRef, tip);
            }else if(hasFlag(SHOW_EMAIL_INPUT)){
                ToastUtil.showToast(contextRef, R.string.message_create_group_email_error);
            }else if(hasFlag(SHOW_PHONE_INPUT)){
                ToastUtil.showToast(contextRef, "亲，手机号出错啦╯﹏╰");
            }
        }
    }

    // 打开群聊选择页
    private void openGroupSelect() {
        // Opens the group picker under CODE_GROUP, passing the current persons and the current
        // groups under "selectedGroupItems".
        Bundle bundle = getIntent().getExtras();
        bundle.putParcelableArrayList("selectedItems", selectedInfo.list_person);
        if (actionType == ChatModes.ACTION_ADD_MEMBER) {
            bundle.putBoolean("onlyChoicePerson", true);
        }
        bundle.putParcelableArrayList("selectedGroupItems", selectedInfo.list_group);
        AttachmentManager.getGroupApi().openGroupSelect(this, null, bundle, CODE_GROUP);
        overridePendingTransition(R.anim.hold, R.anim.slide_alpha_in_right);
    }

    /**
     * Merges a sub-picker's result into selectedInfo according to its request code, then redraws
     * once; results other than RESULT_OK, or with null data, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            // In create-chat mode any result except the search result finishes this screen with
            // RESULT_OK, without merging or passing on the returned data.
            if (actionType == ChatModes.ACTION_CREATE_CHAT && requestCode != CODE_ROOT_AND_GROUP) {
                setResult(RESULT_OK);
                getIntent().putExtra("animType", 0);
                finish();
                return;
            }

            if (requestCode == CODE_ORGANIZATION) {
                // The intent's list is preferred; ContactsSelectionHolder.getSelectedPersons(true)
                // is used only when the intent has none.
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
                if (persons == null) {
                    persons = ContactsSelectionHolder.getSelectedPersons(true);
                }

                ArrayList depts = data.getParcelableArrayListExtra("selectedDeptItems");
                if (persons != null) {
                    // The person list is cleared and then set, so the returned list replaces the
                    // old persons. Departments are replaced only when both lists came back.
                    selectedInfo.list_person.clear();
                    selectedInfo.setPersonList(persons, 11);
                    if (depts != null) {
                        selectedInfo.list_dept.clear();
                        selectedInfo.list_dept.addAll(depts);
                    }
                }
            } else if (requestCode == 7) {
                // For the chat picker the holder is also used when the returned list is empty, not
                // only when it is missing.
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
                if (persons == null) {
                    persons = ContactsSelectionHolder.getSelectedPersons(true);
                }
                if (persons.size() == 0) {
                    persons = ContactsSelectionHolder.getSelectedPersons(true);
                }
                if (persons != null) {
                    selectedInfo.list_person.clear();
                    selectedInfo.setPersonList(persons, 11);
                }
            } else if (requestCode == CODE_PHONE) {
                // Here the holder is the only source of persons; they replace list_person directly
                // through addAll instead of setPersonList.
                ArrayList<ContactPersonInfo> persons = ContactsSelectionHolder.getSelectedPersons(true);
                ArrayList depts = data.getParcelableArrayListExtra("selectedDeptItems");
                if (persons != null) {
                    selectedInfo.list_person.clear();
                    selectedInfo.list_person.addAll(persons);
                    if (depts != null) {
                        selectedInfo.list_dept.clear();
                        selectedInfo.list_dept.addAll(depts);
                    }
                }
            } else if (requestCode == CODE_ROOT_AND_GROUP) {
                // The search result goes through setPersonList without clearing list_person first.
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
                ArrayList depts = data.getParcelableArrayListExtra("selectedDeptItems");

                if (persons != null) {
                    selectedInfo.setPersonList(persons, 11);
                    if (depts != null) {
                        selectedInfo.list_dept.clear();
                        selectedInfo.list_dept.addAll(depts);
                    }

                    // Re-enables the right button that onCreate grays out in add-member mode; the
                    // refreshList below sets its state again.
                    if (selectedInfo.list_person.size() > 0) {
                        rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
                        rightButton.setClickable(true);
                    }
                }
            } else if (requestCode == CODE_GROUP) {
                // The returned groups replace list_group; the persons go through setPersonList
                // without clearing list_person first.
                ArrayList groups = data.getParcelableArrayListExtra("selectedGroupItems");
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");

                if (groups != null) {
                    selectedInfo.list_group.clear();
                    selectedInfo.list_group.addAll(groups);
                }
                if (persons != null) {
                    selectedInfo.setPersonList(persons, 11);
                }
            }

            // One refresh covers every branch above.
            refreshList();
        }
    }

    private void refreshList() {
        // The member header shows only when getPersonList(3, 2) returns at least one person.
        if (selectedInfo.getPersonList(3, 2).size() > 0) {
            hasMemberLayout.setVisibility(View.VISIBLE);
        } else {
            hasMemberLayout.setVisibility(View.GONE);
        }

        selectedAdapter.notifyDataSetChanged();

        // The search-view list is hidden when getPersonList(11) is empty, so it takes no space
        // with nothing to show.
        if (selectedInfo.getPersonList(11).isEmpty()) {
            searchView.personListView.setVisibility(View.GONE);
        } else {
            searchView.personListView.setVisibility(View.VISIBLE);
        }
        searchAdapter.notifyDataSetChanged();

        // Runs last, so the button count matches the selection that was just drawn.
        updateOkButton();

    }

    /**
     * Submits the whole selection as members of the group named by the "imGroupId" extra; the id
     * is null when the intent has no extras.
     */
    private void createGroup() {


        Bundle b = getIntent().getExtras();
        String imGroupId = null;
        if (b != null) {
            imGroupId = b.getString("imGroupId");
        }

        // The listener shows the wait view while the task runs and hides it when the task ends.
        AttachmentManager.getChatApi().addGroupMembers(this, selectedInfo, imGroupId, new TaskListener() {

            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
                loadingView.setText(R.string.common_please_wait);
            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                // The screen finishes with RESULT_OK only when the task returns 1; any other
                // integer leaves it open with the spinner hidden, so the user can try again.
                if ((Integer) result == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void hideKeyboard() {
        // Hides the soft keyboard through the decor view's window token, whichever field has
        // focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


    private void updateOkButton() {
        // Outside add-member mode an empty or null selection grays the button and makes it
        // unclickable; in add-member mode it is always enabled, even with 0 selected.
        if ((selectedInfo == null || selectedInfo.getSize() == 0) && actionType != ChatModes.ACTION_ADD_MEMBER) {

            rightButton.setTextColor(getResources().getColor(R.color.gray_999999));
            rightButton.setClickable(false);
        } else {
            // The label shows the count, so three selected items give the OK text followed by
            // "(3)".
            rightButton.setText(contextRef.getString(R.string.comment_ok) + "(" + selectedInfo.getSize() + ")");
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
            rightButton.setClickable(true);
        }
    }

    // 显示全部选项
    private int getAllFlags() {
        // 127 | 128 | 256 | 512 = 1023, which is every SHOW_ flag defined here.
        return SHOW_ALL_BASIC | SHOW_PERSON_GROUP | SHOW_ATTENTION | SHOW_ATTENTION_MY;
    }

    // 校验输入的手机号或邮箱
    private class SearchInputWatcher implements TextWatcher {

        /**
         * Only afterTextChanged does any work; the other two TextWatcher callbacks are empty.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String item = s.toString().trim();

            validInput = false;
            if (hasFlag(SHOW_PHONE_INPUT) || hasFlag(SHOW_EMAIL_INPUT)) {
                // The phone check needs exactly eleven characters: a 1, one character from the
                // bracket class, then nine digits.
                if (hasFlag(SHOW_PHONE_INPUT) && Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", item)) {
                    validInput = true;
                }
                if (hasFlag(SHOW_EMAIL_INPUT) && Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", item)) {
                    validInput = true;
                }
            }
        }
    }
}
