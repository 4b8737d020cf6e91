/*
 * Shows a chat group's details: a header with the member count, a pageable member list, and a
 * footer with load-more and leave actions. onCreate looks up the group named by the "imGroupName"
 * extra and finishes if it is missing. refreshGroupInfo then attaches the header and footer and
 * starts member and flower loading. Member uids are resolved to contacts on a single-thread
 * executor into allMembers, and updateVisibleMembers copies the first displayLimit of them into
 * the adapter's list. Kick, quit and dismiss run as AsyncTasks against the Hyphenate group
 * manager, then reload members or finish with RESULT_LEFT_GROUP.
 */
package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.util.PopupTracker;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.R;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.chat.api.ChatApi;
import com.elnoren.mobile.chat.bean.ChatGroupInfo;
import com.elnoren.mobile.chat.bean.ConversationEvent;
import com.elnoren.mobile.chat.manager.AtMeStore;
import com.elnoren.mobile.chat.manager.ChatSyncManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.util.ChatInfoHelper;
import com.elnoren.mobile.chat.widget.ConversationGroupHeader;
import com.elnoren.mobile.chat.widget.ConversationInfoFooter;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.manager.ContactManager;
import com.elnoren.study.contacts.manager.ContactFlowerManager;
import com.elnoren.study.contacts.loader.ContactLoader;
import com.elnoren.study.contacts.selection.ContactsSelectionHolder;
import com.elnoren.study.contacts.ui.SelPersonActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 群聊详情界面
 */
public class ConversationGroupDetailActivity extends BaseActivity implements
        View.OnClickListener, GroupActions.Listener,
        ConversationGroupHeader.GroupHeaderListener,
        ConversationInfoFooter.GroupFooterListener {
    /**
     * Number of extra members each tap on the footer's more view reveals; with the initial
     * displayLimit of 5, successive taps give limits of 25, 45, 65 and so on.
     */
    private static final int pageStep = 20;
    /**
     * Result code set when the group was quit, dismissed or its conversation deleted, so the
     * caller knows this group is gone; other changes report result code 1 instead.
     */
    public static final int RESULT_LEFT_GROUP = 2;
    protected static final int REQUEST_EDIT_NAME = 21;
    protected static final int REQUEST_ADD_MEMBER = 22;
    public static final int REQUEST_GROUP_SETTINGS = 26;
    public static final int REQUEST_VALIDATE_FRIEND = 3;
    private static final int REQUEST_USER_INFO = 23;
    private static final int REQUEST_EXTRA = 24;
    /**
     * Request code for the validate screen opened from the adapter's row actions; a RESULT_OK from
     * it only redraws the rows.
     */
    private static final int REQUEST_VALIDATE_CONTACT = 0xff07;
    protected String groupName;
    protected EMGroup group;
    protected SwipeListView listView;
    protected TextView titleView;
    protected Button backButton;
    protected Button addButton;
    protected View loadingView;
    protected View titleBar;
    protected ConversationGroupHeader groupHeader;
    protected ConversationInfoFooter groupFooter;
    protected GroupMemberAdapter adapter;
    /**
     * Slice of allMembers currently shown; handed to the adapter at construction and refilled in
     * place by updateVisibleMembers, which then notifies the adapter.
     */
    private ArrayList<ContactPersonInfo> visibleMembers;
    /**
     * Every resolved member in display order, owner first, as built by the latest reloadMembers
     * task; also handed to the add-member picker as the preselected persons.
     */
    private ArrayList<ContactPersonInfo> allMembers;
    private ContactManager contactManager;
    private ContactFlowerManager contactLoader;
    /**
     * Flower records for the members, shared with the adapter; this class only appends to it, so
     * each refreshGroupInfo call adds a further batch from loadFlowerData.
     */
    public List<UserFlower> flowerData = null;

    /**
     * True when the signed-in account's uid equals the group owner; gates name editing and edit
     * mode, and is recomputed in refreshGroupInfo and after group settings return.
     */
    protected boolean isOwner = false;
    /**
     * Flipped by the owner through onToggleEditMode; cleared by the back button and by
     * reloadMembers when the group has at most one member.
     */
    private boolean editMode = false;
    /**
     * How many members updateVisibleMembers shows before the more view appears; grows by pageStep
     * in loadMore and is not reset by any code in this class.
     */
    private int displayLimit = 5;
    /**
     * Runs the sync task and the member-reload tasks one at a time, so a reload queued after the
     * sync waits for it; shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler used for the delayed footer check in updateVisibleMembers.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_detail);
        contactManager = ContactManager.getInstance(this);
        initViews();
        // Created before the early return below because onDestroy always calls
        // contactLoader.destroy(), even when the screen finishes at once for lack of a group.
        contactLoader = new ContactFlowerManager(this);
        flowerData = new ArrayList<>();
        titleView.setText(getString(R.string.pcenter_wechat_GroupChatInfo));

        visibleMembers = new ArrayList<>();
        allMembers = new ArrayList<>();
        groupName = getIntent().getStringExtra("imGroupName");
        if (!TextUtils.isEmpty(groupName)) {
            // An empty extra leaves group null, as does a failed lookup; both fall through to the
            // failure toast below.
            group = AtMeStore.fetchGroup(groupName);
        }
        if (group == null) {
            ToastUtil.showToast(this, "获取群聊详情失败!");
            finish();
            return;
        }

        // Delete-member permission and row swiping are granted only to the owner of a group that
        // is not muted; every other user gets a default GroupAuth.
        GroupAuth auth = new GroupAuth();
        if (group.getOwner().equals(AccountManager.getInstance().getAccount().getUid())
                && !isGroupMuted()) {
            auth.setDelMem(1);
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        }
        adapter = new GroupMemberAdapter(this, visibleMembers, auth, flowerData);
        adapter.setFlowerManager(contactLoader);
        adapter.setOnMemberActionListener(new GroupMemberAdapter.Listener() {
            @Override
            public void onMemberClick(ContactPersonInfo personInfo) {
                // Closes any swiped-open row first; a null person is ignored, otherwise removal
                // waits for the confirm dialog.
                listView.closeOpenedItems();
                if (personInfo == null) {
                    return;
                }
                showDeleteMemberDialog(personInfo);
            }

            @Override
            public void onValidate(ContactPersonInfo personInfo) {
                // Both validate callbacks open the same screen with the flag inverted: a validated
                // member passes false and an unvalidated one passes true.
                openValidateFriend(personInfo.getUid(), true);
            }

            @Override
            public void onUnvalidate(ContactPersonInfo personInfo) {
                openValidateFriend(personInfo.getUid(), false);
            }

        });
        // Must run before markConversationRead and any reload, because it creates groupHeader and
        // groupFooter, which reloadMembers and updateVisibleMembers dereference.
        refreshGroupInfo();
        // Syncs the group on the executor and then reloads, so the member list is built twice at
        // startup: once right away and once after the sync finishes.
        markConversationRead();

        listView.setAdapter(adapter);
        listView.setPullRefreshEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the header and footer views, and those positions yield
                // null, which is skipped here.
                ContactPersonInfo personInfo = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (personInfo == null) {
                    return;
                }
                // Only members whose memberType is 0 open the profile screen; a tap on any other
                // type does nothing.
                if (personInfo.getMemberType() != 0) {
                    return;
                }
                openMemberInfo(personInfo.getUid());
            }
        });
        loadingView.setBackgroundColor(Color.TRANSPARENT);

        //点击标题栏滚动到顶部
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Binds the title-bar views; the right add button gets its icon but stays hidden, though
     * refreshGroupInfo still registers this activity as its click listener.
     */
    private void initViews() {
        listView = (SwipeListView) findViewById(R.id.lvGroupUser);
        titleView = (TextView) findViewById(R.id.tvTitle);
        addButton = (Button) findViewById(R.id.btnRight);
        loadingView = findViewById(R.id.viewLoading);
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.icon_group_add), null, null, null);
        addButton.setVisibility(View.GONE);
        titleBar = findViewById(R.id.viewTitleBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is null when onCreate finished early for lack of a group, hence the check before
        // redrawing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Calls AtMeStore.syncGroup for this group on the single-thread executor; a HyphenateException
     * is only printed, and members are reloaded either way once the task ends.
     */
    protected void markConversationRead() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    AtMeStore.syncGroup(groupName, true);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onSyncFinished(aVoid);
            }

            protected void onSyncFinished(Void aVoid) {
                super.onPostExecute(aVoid);
                reloadMembers(false);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Header and footer are created and added to the list only on the first call, while their
     * listeners and group data are reset on every call, such as after members are added. Each call
     * also restarts member and flower loading.
     */
    protected void refreshGroupInfo() {
        if (group == null) {
            return;
        }
        isOwner = group.getOwner().equals(
                AccountManager.getInstance().getAccount().getUid());
        if (groupHeader == null) {
            groupHeader = new ConversationGroupHeader(this);
            listView.addHeaderView(groupHeader);
        }
        if (groupFooter == null) {
            groupFooter = new ConversationInfoFooter(this);
            listView.addFooterView(groupFooter);
            groupFooter.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
        }
        groupHeader.setGroupInfoHeaderListener(this);
        groupHeader.setGroupData(group);
        groupFooter.setGroupInfoFooterListener(this);
        groupFooter.setGroupData(group);

        reloadMembers(false);
        loadFlowerData();
        addButton.setOnClickListener(this);
    }


    //显示更多成员
    protected void loadMore() {
        // For a group whose getMembers() has 30 uids the bound is 31: one tap raises the limit
        // from 5 to 25, so the more view stays; a second tap gives 45 and shows everyone.
        displayLimit += pageStep;
        updateVisibleMembers();
    }

    /**
     * 删除群组成员
     */
    private void showDeleteMemberDialog(final ContactPersonInfo personInfo) {
        // Only the positive button starts kickMember; the negative one just closes the dialog.
        final ConfirmDialog confirm = new ConfirmDialog(this);
        confirm.setMessage(R.string.something_delete_resource);
        confirm.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirm.dismiss();
                    }
                });
        confirm.setPositiveButton(getString(R.string.comment_delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        kickMember(personInfo);
                    }
                });
        confirm.show();
    }

    private void openValidateFriend(String uid, boolean validated) {
        ValidateFriendActivity.start(this, REQUEST_VALIDATE_CONTACT, uid, !validated);
    }

    /**
     * Rebuilds allMembers from the group's uid list on the executor. With loadDetail true, every
     * member is queued for a contact load; with false, only uids missing from the local contact
     * store are queued. Rows appear in batches of five while the task runs, and the final list
     * replaces allMembers.
     */
    protected void reloadMembers(final boolean loadDetail) {
        if (group == null) {
            return;
        }

        // Works on a copy so the reordering leaves the group's own list untouched; the owner is
        // removed and reinserted at index 0, so the owner heads the list, and is added if
        // getMembers() lacked it.
        final List<String> members = new ArrayList<>(group.getMembers());
        EMGroup imGroup = group;
        if (imGroup != null) {
            String owner = imGroup.getOwner();
            members.remove(owner);
            members.add(0, owner);
        }

        groupHeader.memberTitleView.setVisibility(View.VISIBLE);
        // The count includes the owner, so it equals getMembers().size() when the owner is among
        // them and one more otherwise.
        groupHeader.memberCountView.setText(getString(R.string.pcenter_contents_member)+"(" + members.size()+"人)");

        // Filled on the background thread and read in onPostExecute; a non-empty list starts
        // loadContactNames, whose callback reloads again.
        final List<String> pendingLoad = new ArrayList<>();
        AsyncTask<Void, ArrayList<ContactPersonInfo>, ArrayList<ContactPersonInfo>> updateTask = new AsyncTask<Void, ArrayList<ContactPersonInfo>, ArrayList<ContactPersonInfo>>() {
            @Override
            protected ArrayList<ContactPersonInfo> doInBackground(Void... params) {
                ArrayList<ContactPersonInfo> result = new ArrayList<>();
                if (group == null || members == null) {
                    return null;
                }

                //群组成员小于等于1人时无编辑模式
                if (members.size() <= 1) {
                    // With at most one member, the owner alone, edit mode is dropped.
                    editMode = false;
                }

                String owner = group.getOwner();
                int counter = 0;
                for (String member : members) {
                    ContactPersonInfo personInfo = contactManager.getContactByUid(member);
                    if (personInfo != null) {
                        // The owner gets manager value 5 and everyone else 0, overwriting whatever
                        // value the looked-up contact carried.
                        if (member.equals(owner)) {
                            personInfo.setManager(5);
                        } else {
                            personInfo.setManager(0);
                        }
                        result.add(personInfo);
                        if (loadDetail) {
                            pendingLoad.add(member);
                        }
                    } else {
                        // Members absent from the contact store get a placeholder holding only the
                        // uid and are queued for loading whatever loadDetail says.
                        personInfo = createPersonInfo(member);
                        result.add(personInfo);
                        pendingLoad.add(member);
                    }

                    counter++;
                    // Publishes a copy after every fifth member; for 17 members, batches go out at
                    // 5, 10 and 15, and the last 2 arrive only with the final result. The copy
                    // keeps later additions out of a list the UI thread reads.
                    if (counter % 5 != 0) continue;
                    //每5条启动一次刷新
                    publishProgress(new ArrayList<>(result));
                }

                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<ContactPersonInfo> contacts) {
                showMembers(contacts);
            }

            @Override
            protected void onProgressUpdate(ArrayList<ContactPersonInfo>... values) {
                updateProgress(values);
            }

            protected void updateProgress(ArrayList<ContactPersonInfo>... values) {
                if (ActivityUtils.isFinishing(ConversationGroupDetailActivity.this))
                    return;
                if (values != null) {
                    ArrayList<ContactPersonInfo> cur = values[0];
                    // Only a longer snapshot replaces allMembers, so during a repeat reload the
                    // old rows stay until onPostExecute. Rows redraw only while the snapshot fits
                    // within displayLimit; with the limit at 5, only the first batch redraws.
                    if (allMembers.size() < cur.size()) {
                        allMembers.clear();
                        allMembers.addAll(cur);
                        // 数量超过了一屏, 不用更新UI了
                        if (allMembers.size() <= displayLimit) {
                            updateVisibleMembers();
                        }
                    }
                }

            }

            // Runs on the UI thread after the task; a null result empties allMembers. Queued uids
            // start a name load before the visible slice is rebuilt.
            protected void showMembers(ArrayList<ContactPersonInfo> members) {
                if (ActivityUtils.isFinishing(ConversationGroupDetailActivity.this))
                    return;

                allMembers.clear();
                if (members != null) {
                    allMembers.addAll(members);
                }
                if (!pendingLoad.isEmpty()) {
                    loadContactNames(pendingLoad);
                }
                updateVisibleMembers();
            }
        };
        // After onDestroy shuts the executor down, late callbacks such as loadContactNames skip
        // the reload, since submitting to a stopped executor would be rejected.
        if (!executor.isShutdown()) {
            updateTask.executeOnExecutor(executor);
        }
    }

    /**
     * Rebuilds visibleMembers from allMembers by displayLimit and switches the footer between its
     * more view and bottom view. The bound getMembers().size() + 1 allows for the owner being
     * prepended in reloadMembers, so once displayLimit reaches it every member fits.
     */
    private void updateVisibleMembers() {
        visibleMembers.clear();
        if (displayLimit >= group.getMembers().size() + 1) {
            visibleMembers.addAll(allMembers);
            groupFooter.moreView.setVisibility(View.GONE);
            groupFooter.bottomView.setVisibility(View.VISIBLE);
        } else {
            groupFooter.moreView.setVisibility(View.VISIBLE);
            groupFooter.bottomView.setVisibility(View.GONE);
            // While batches are still arriving, allMembers can be shorter than displayLimit, so
            // the sublist is taken only when there are more members than the limit.
            if (displayLimit < allMembers.size()) {
                visibleMembers.addAll(allMembers.subList(0, displayLimit));
            } else {
                visibleMembers.addAll(allMembers);
            }
        }
        // 群成员少于5人且列表未填满一屏时，隐藏底部视图
        if (group.getMembers().size() < 5) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView.getFirstVisiblePosition() > 0) return;
                    if (listView.getChildAt(0).getTop() > 0) return;
                    listView.requestLayout();
                    if (listView.getChildCount() >= listView.getCount() ||
                            listView.getChildCount() == 0) {
                        groupFooter.bottomView.setVisibility(View.GONE);
                    }
                }
            }, 50);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Flower data for the newly visible members loads after each rebuild, and the rows redraw
        // when it arrives.
        contactLoader.loadFlowers(visibleMembers, new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests flower data for every member uid plus the owner, who is appended even if already
     * present. Results are appended to flowerData; a finishing activity or a missing level in the
     * response is ignored.
     */
    private void loadFlowerData() {
        if (group == null) {
            return;
        }
        List<String> uids = new ArrayList<>(group.getMembers());
        uids.add(group.getOwner());
        FriendFlowerLoader con = new FriendFlowerLoader(this);
        con.setUids(uids);
        con.execute(new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                if (ActivityUtils.isFinishing(ConversationGroupDetailActivity.this))
                    return;

                if (obj == null)
                    return;
                TDataList result = (TDataList) obj;
                if (result.getData() == null) {
                    return;
                }
                TList tList = result.getData();
                if (tList.getList() == null) {
                    return;
                }
                flowerData.addAll(tList.getList());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Placeholder contact carrying only the uid; an empty uid yields null.
     */
    private ContactPersonInfo createPersonInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo personInfo = new ContactPersonInfo();
        personInfo.setUid(uid);
        return personInfo;
    }

    @Override
    public void onGroupNameClick(EMGroup group) {
        // Only the owner opens the name editor; the new name is read back under REQUEST_EDIT_NAME.
        if (isOwner) {
            Intent intent = new Intent(this, GroupNameEditActivity.class);
            intent.putExtra("imGroupId", group.getGroupId());
            intent.putExtra("imGroupName", group.getGroupName());
            startActivityForResult(intent, REQUEST_EDIT_NAME);
        }
    }

    @Override
    public void onSearchMemberClick() {
        Intent intent = new Intent(this, SearchImGroupMemberActivity.class);
        intent.putExtra("imGroupId", groupName);
        // The search screen returns under REQUEST_ADD_MEMBER, so a RESULT_OK from it refreshes the
        // group as an addition would.
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    @Override
    public void onQuitOrDismissGroup(final EMGroup group, final boolean isDismiss) {
        String exitMessage = getString(R.string.exit_chat_message);
        final ConfirmDialog confirm = new ConfirmDialog(this);
        // isDismiss picks both the message and the positive label; confirming calls
        // dismissOrQuitGroup, and the dialog is registered with PopupTracker.
        confirm.setMessage(isDismiss ? getString(R.string.dismiss_chat_message)
                : exitMessage).setNegativeButton(getString(R.string.comment_cancle),
                null);
        confirm.setPositiveButton(getString(isDismiss ? R.string.grouplist_Dismiss :
                        R.string.grouplist_Quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissOrQuitGroup(group, isDismiss);
                    }
                });
        confirm.show();
        PopupTracker.getInstance().track(confirm);
    }

    @Override
    public void onDismissGroup(final EMGroup group) {
        // Unlike onQuitOrDismissGroup, confirming here goes through the server request in
        // deleteGroupConversation rather than the Hyphenate group manager.
        final ConfirmDialog confirm = new ConfirmDialog(this);
        confirm.setMessage(R.string.dismiss_chat_message).setNegativeButton(getString(R.string.comment_cancle),
                null);
        confirm.setPositiveButton(R.string.grouplist_Dismiss,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroupConversation(group);
                    }
                });
        confirm.show();
    }

    @Override
    public void onToggleEditMode() {
        // Non-owners are ignored; otherwise editMode flips and the list is rebuilt.
        if (!isOwner) return;
        editMode = !editMode;
        reloadMembers(false);
    }

    @Override
    public void onKickMember(String uid, int kickItem, int pos) {
        // Removes the uid through Hyphenate, then refetches and saves the group so the following
        // reload sees the new member list. Runs on AsyncTask's default executor, not this
        // activity's executor.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    EMClient.getInstance().groupManager().removeUserFromGroup(groupName, params[0]);
                    // The group field is replaced on the background thread before onPostExecute
                    // calls reloadMembers, which reads it.
                    group = AtMeStore.fetchGroup(groupName);
                    AtMeStore.saveGroup(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onKickFinished(result);
            }

            protected void onKickFinished(Boolean result) {
                super.onPostExecute(result);
                loadingView.setVisibility(View.GONE);
                if (result) {
                    reloadMembers(false);
                } else {
                    ToastUtil.showToast(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.execute(uid);
    }

    /**
     * 邀请群组成员
     */
    @Override
    public void openAddMemberPicker() {
        if (group == null) {
            return;
        }

        Intent intent = new Intent(this, SelPersonActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("showDeptList", true);
        extras.putBoolean("showSearchHeader", true);
        extras.putInt(ChatModes.KEY_MODE, ChatModes.MODE_GROUP_MEMBER);
        extras.putInt("newTeamDept", 2);
        extras.putString("from", "addGroupMember"); //群组添加选择人
        extras.putBoolean("onlyChoicePerson", true);//只选择人
        extras.putInt("chatSign", 2);
        extras.putString("imGroupId", group.getGroupId());
        // Current members go to ContactsSelectionHolder as the picker's preselected persons; the
        // picker's result returns under REQUEST_ADD_MEMBER.
        ContactsSelectionHolder.setSelectedPersons(allMembers);
        intent.putExtras(extras);

        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    @Override
    public void onRequestFriend(String uid) {
        ValidateFriendActivity.start(ConversationGroupDetailActivity.this, REQUEST_VALIDATE_FRIEND, uid, false);
    }

    private void deleteGroupConversation(final EMGroup group) {
        final String groupId = group.getGroupId();
        // Sends the group id through ChatApi.getGroupInfo and observes the LiveData result with
        // observeForever; an unsuccessful response shows nothing.
        NetworkClient.getInstance().baseUrl("https://service.example/")
                .create(ChatApi.class)
                .getGroupInfo(group.getGroupId()).observeForever(new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleDeleteResult((Resource2<TData<String>>) o);
            }

            public void handleDeleteResult(@Nullable Resource2<TData<String>> data) {
                if (data.isSuccessful()) {
                    String msg = "操作失败";
                    if (data.data != null) {
                        // Result 1 means success: the conversation is removed from its folder,
                        // deleted with its messages, announced by a ConversationEvent, dropped
                        // from ChatSyncManager, and the screen finishes with RESULT_LEFT_GROUP.
                        // Any other result toasts the server's error message, or a default.
                        if (data.data.getResult() == 1) {
                            ConversationFolderManager.getInstance(ConversationGroupDetailActivity.this).removeFromFolder(groupId, null);
                            EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                            EventBus.getDefault().post(new ConversationEvent(1, groupId));
                            setResult(RESULT_LEFT_GROUP);
                            ChatSyncManager.getInstance(ConversationGroupDetailActivity.this).removeConversation(groupId, null);
                            finish();
                            return;
                        } else {
                            if (!TextUtils.isEmpty(data.data.getErrorMsg())) {
                                msg = data.data.getErrorMsg();
                            }
                        }
                    }
                    ToastUtil.showToast(ConversationGroupDetailActivity.this, msg);
                }
            }
        });
    }

    /**
     * 群主踢掉其他成员
     */
    private void kickMember(final ContactPersonInfo personInfo) {
        // Same removal as onKickMember, but on success it also drops the member from allMembers
        // and reports result code 1 to the caller.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    EMClient.getInstance().groupManager().removeUserFromGroup(groupName, params[0]);
                    group = AtMeStore.fetchGroup(groupName);
                    AtMeStore.saveGroup(group);
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setBackgroundColor(Color.TRANSPARENT);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onKickFinished(result);
            }

            protected void onKickFinished(Boolean result) {
                super.onPostExecute(result);
                loadingView.setVisibility(View.GONE);
                if (result) {
                    for (ContactPersonInfo c : allMembers) {
                        if (personInfo.getUid().equals(c.getUid())) {
                            // Breaking right after the remove keeps the for-each loop from hitting
                            // a ConcurrentModificationException.
                            allMembers.remove(c);
                            break;
                        }
                    }
                    reloadMembers(false);
                    setResult(1, null);
                } else {
                    ToastUtil.showToast(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.execute(personInfo.getUid());
    }

    /**
     * 解散或退出群组
     */
    private void dismissOrQuitGroup(final EMGroup group, final boolean dismiss) {
        // dismiss true destroys the group and false leaves it; on success the local cleanup
        // matches deleteGroupConversation and the screen finishes with RESULT_LEFT_GROUP. A
        // HyphenateException only leads to the failure toast.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    if (dismiss) {
                        EMClient.getInstance().groupManager().destroyGroup(group.getGroupId());
                    } else {
                        EMClient.getInstance().groupManager().leaveGroup(group.getGroupId());
                    }
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onDismissFinished(result);
            }

            protected void onDismissFinished(Boolean result) {
                super.onPostExecute(result);
                loadingView.setVisibility(View.GONE);
                if (result) {
                    ConversationFolderManager.getInstance(ConversationGroupDetailActivity.this).removeFromFolder(group.getGroupId(), null);
                    EMClient.getInstance().chatManager().deleteConversation(group.getGroupId(), true);
                    EventBus.getDefault().post(new ConversationEvent(1, group.getGroupId()));
                    setResult(RESULT_LEFT_GROUP);
                    ChatSyncManager.getInstance(ConversationGroupDetailActivity.this).removeConversation(group.getGroupId(), null);
                    finish();
                } else {
                    ToastUtil.showToast(ConversationGroupDetailActivity.this, "操作失败！");
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 tells the caller the group changed. REQUEST_VALIDATE_FRIEND and
        // REQUEST_USER_INFO refresh whatever the result; the others need RESULT_OK or, for the
        // name editor, a returned intent.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NAME) {
            if (data != null && groupHeader != null) {
                group = AtMeStore.fetchGroup(groupName);
                groupHeader.setGroupData(group);
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == RESULT_OK) {
                group = AtMeStore.fetchGroup(groupName);
                refreshGroupInfo();
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_EXTRA) {
            if (resultCode == RESULT_OK) {
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_VALIDATE_CONTACT) {
            if (resultCode == RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_USER_INFO) {
            reloadMembers(false);
        } else if (requestCode == REQUEST_GROUP_SETTINGS && resultCode == RESULT_OK) {
            group = AtMeStore.fetchGroup(groupName);
            // Settings can change the owner, so isOwner is recomputed along with the header,
            // footer and members.
            isOwner = group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
            groupHeader.setGroupData(group);
            groupFooter.setGroupData(group);
            reloadMembers(false);
            setResult(1);
        }
    }

    private void loadContactNames(List<String> pendingLoad) {
        // A non-null result reloads members, which looks up the names again; any uid still missing
        // from the store is queued once more and starts another load.
        ContactLoader.from(this)
                .load(pendingLoad, new TaskCallback() {
                    @Override
                    public void onPostExecute(Object o) {
                        if (ActivityUtils.isFinishing(ConversationGroupDetailActivity.this))
                            return;

                        if (o != null) {
                            reloadMembers(false);
                        }
                    }
                });
    }

    protected void openMemberInfo(final String uid) {
        Intent intent = new Intent(this, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        // The profile screen returns under REQUEST_USER_INFO, which reloads members.
        startActivityForResult(intent, REQUEST_USER_INFO);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and redraws; only a press outside edit mode closes the
        // screen.
        if (editMode) {
            editMode = false;
            reloadMembers(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            openAddMemberPicker();
        }
    }

    @Override
    public void onAddMemberClick() {
        openAddMemberPicker();
    }

    @Override
    public void onGroupSettingsClick() {
        Intent intent = new Intent(this, GroupSettingsActivity.class);
        intent.putExtra("imGroupId", groupName);
        startActivityForResult(intent, REQUEST_GROUP_SETTINGS);
    }

    @Override
    protected void onDestroy() {
        // contactLoader exists even after an early finish, since onCreate creates it before the
        // group check; shutdownNow interrupts any queued member or sync task.
        contactLoader.destroy();
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Muted state comes from ChatInfoHelper's info for the group id; no group or no info counts as
     * not muted. onCreate uses it to withhold delete rights from the owner of a muted group.
     */
    public boolean isGroupMuted() {
        if (group == null) {
            return false;
        }

        ChatGroupInfo info = ChatInfoHelper.getInstance()
                .getGroupInfo(group.getGroupId());
        return info == null ? false : info.isMuted();
    }
}
