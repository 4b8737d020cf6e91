/*
 * Shows a face-to-face group invite screen: it requests an invite code, looks up the chat group
 * that the code points to, shows the code text and code image, and keeps a grid of the group's
 * members up to date. Member ids live in memberIds, which starts with the owner and then changes
 * when groupChangeListener reports joins and exits. Every change reruns loadMembers. That method
 * resolves ids to contacts on a background executor, shows placeholders for unknown ids, then
 * fetches the missing contacts and reloads. The join button opens the group chat and finishes with
 * RESULT_OK, and the title's right button forwards a group card. The listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.bean.ChatGroupInfo2;
import com.elnoren.mobile.chat.manager.AtMeStore;
import com.elnoren.mobile.chat.manager.ChatConversationManager;
import com.elnoren.mobile.chat.manager.InviteCodeTask;
import com.elnoren.mobile.chat.util.ChatMessageUtils;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.manager.ContactManager;
import com.elnoren.study.contacts.loader.ContactLoader;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * 面对面建群新版界面
 */
public class FaceToFaceCreateGroupNewActivity extends BaseActivity {

    /**
     * Local contact lookup, used from the background thread in loadMembers.
     */
    private ContactManager contactManager;

    private TitleBarView titleBar;
    private SwipeRecyclerView memberList;
    private FaceToFaceMemberAdapter memberAdapter;
    private TextView joinGroupButton;
    private View loadingView;
    private TextView invitationCodeText;
    private ImageView invitationCodeImage;

    /**
     * Both this field and group stay null until showInviteCode succeeds; the listener callbacks
     * check group for null before using it.
     */
    private ImInviteCodeInfo inviteCodeInfo;
    private ChatGroupInfo2 group;

    /**
     * Backing list shared with memberAdapter; it is only replaced on the main thread in
     * updateMembers.
     */
    private List<ContactPersonInfo> members = new ArrayList<>();
    /**
     * Written by the group listener callbacks and iterated in doInBackground on another thread;
     * copy-on-write iteration works on a snapshot, so a concurrent add or remove cannot throw
     * ConcurrentModificationException.
     */
    private List<String> memberIds = new CopyOnWriteArrayList<>();

    /**
     * Static, so every instance of this screen queues its member loads on the same executor.
     */
    private static Executor sExecutor = ExecutorProvider.getExecutor();

    /**
     * Opens the screen for a result; RESULT_OK is only set in openChat, so finishing on a failed
     * code or group lookup returns without a result.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, FaceToFaceCreateGroupNewActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_create_group_new);
        initViews();
        contactManager = ContactManager.getInstance(this);
        // The share button stays hidden until showInviteCode makes it visible, so shareGroupCard
        // only runs once group and inviteCodeInfo are set.
        titleBar.btnRight.setVisibility(View.GONE);
        titleBar.tvTitle.setText(getString(R.string.face_to_face_create_group));
        titleBar.btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        fetchInviteCode();

        // Member avatars are laid out five per row.
        GridLayoutManager layout = new GridLayoutManager(this, 5);
        memberList.setLayoutManager(layout);

        memberAdapter = new FaceToFaceMemberAdapter(this, members);
        memberList.setAdapter(memberAdapter);

        joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group id is what openChat receives as its groupName argument.
                openChat(group.getGroupId());
            }
        });
        titleBar.btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGroupCard();
            }
        });
        // Callbacks fire for any group, so each handler first filters on this screen's group id.
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
    }

    private void initViews() {
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        memberList = (SwipeRecyclerView) findViewById(R.id.rv_main);
        joinGroupButton = (TextView) findViewById(R.id.tvJoinGroup);
        loadingView = findViewById(R.id.vLoadding);
        invitationCodeText = (TextView) findViewById(R.id.tvInvitationCode);
        invitationCodeImage = (ImageView) findViewById(R.id.ivInvitationCode);
    }

    private void fetchInviteCode() {
        // Marks this activity's own intent with face-to-face mode before the task is built around
        // this activity.
        getIntent().putExtra(ChatModes.KEY_MODE, ChatModes.MODE_FACE_TO_FACE);
        InviteCodeTask task = new InviteCodeTask(this, new SelPersonInfo(), new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                // A null result or the Integer 0 value counts as failure, and the screen closes.
                if (obj != null && obj != Integer.valueOf(0)) {
                    ImInviteCodeInfo inviteCodeInfo = (ImInviteCodeInfo) obj;
                    showInviteCode(inviteCodeInfo);
                } else {
                    finish();
                }
            }
        });
        task.request(null, true, 0);
    }

    private void showInviteCode(ImInviteCodeInfo codeInfo) {
        this.inviteCodeInfo = codeInfo;
        // Looks up the group from the SDK's local copy, using the chat group id carried by the
        // code; if there is none, the screen shows a failure toast and closes.
        EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(codeInfo.getChatgroupId());
        if (emGroup == null) {
            ToastUtil.showToast(this, "创建群聊失败");
            finish();
            return;
        }
        group = new ChatGroupInfo2(emGroup);
        String imgUrl = codeInfo.getCode2Url();
        // Requests a sized image: the URL's "origin" segment is replaced with the pixel size, e.g.
        // a 120dp size of 360 px on a 3x screen turns "…/origin/…" into "…/360_360/…"; an empty
        // URL is left as is.
        int dp120 = DisplayUtils.dp2px(this, 120f);
        if (!TextUtils.isEmpty(imgUrl)) {
            imgUrl = imgUrl.replace("origin", dp120 + "_" + dp120);
        }
        invitationCodeText.setText(codeInfo.getInviteCode());
        ActivityUtils.loadImage(this, imgUrl, invitationCodeImage);
        // The loading view is hidden and sharing is enabled only after group and inviteCodeInfo
        // are both set.
        loadingView.setVisibility(View.GONE);
        titleBar.btnRight.setVisibility(View.VISIBLE);
        // The owner is added as the first member id, so the grid shows at least the owner before
        // anyone joins.
        memberIds.add(group.getOwnerId());
        loadMembers();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadMembers() {
        // Filled on the background thread and read only in onPostExecute, after doInBackground has
        // returned.
        final List<String> missingIds = new ArrayList<>();
        new AsyncTask<Void, Void, ArrayList<ContactPersonInfo>>() {
            @Override
            protected ArrayList<ContactPersonInfo> doInBackground(Void... params) {
                ArrayList<ContactPersonInfo> contacts = new ArrayList<>();
                // Only the first 10 ids are resolved. With 12 member ids, for example, the grid
                // shows 10 entries. Unknown ids become uid-only placeholders and are recorded as
                // missing.
                int count = 0;
                for (String id : memberIds) {
                    ContactPersonInfo person = contactManager.getContactByUid(id);
                    if (person != null) {
                        contacts.add(person);
                    } else {
                        contacts.add(createPersonInfo(id));
                        missingIds.add(id);
                    }
                    count++;
                    if (count == 10) {
                        break;
                    }
                }
                return contacts;
            }

            @Override
            protected void onPostExecute(ArrayList<ContactPersonInfo> infos) {
                updateMembers(infos, missingIds);
            }
        }.executeOnExecutor(sExecutor);
    }

    /**
     * Does nothing if the activity is finishing; otherwise it replaces the displayed members and
     * starts a fetch for any missing ids, while the adapter shows the placeholders in the
     * meantime.
     */
    protected void updateMembers(ArrayList<ContactPersonInfo> infos, List<String> missingIds) {
        if (ActivityUtils.isFinishing(this)) {
            return;
        }
        members.clear();
        if (infos != null) {
            members.addAll(infos);
        }
        if (!missingIds.isEmpty()) {
            loadMissingContacts(missingIds);
        }
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the missing contacts; a non-null result reruns loadMembers so the local lookup is
     * repeated, while a null result or a finishing activity leaves the placeholders as they are.
     */
    private void loadMissingContacts(List<String> missingIds) {
        ContactLoader.from(this).load(missingIds, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(FaceToFaceCreateGroupNewActivity.this) || result == null) {
                    return;
                }
                loadMembers();
            }
        });
    }

    /**
     * Returns null for an empty id; otherwise returns a contact carrying only the uid.
     */
    private ContactPersonInfo createPersonInfo(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        ContactPersonInfo info = new ContactPersonInfo();
        info.setUid(id);
        return info;
    }

    /**
     * The argument is the group id. When it is empty, nothing happens. Otherwise a message from
     * the current account to the group is created and saved through AtMeStore before the chat
     * screen is opened.
     */
    private void openChat(String groupName) {
        if (StringUtils3.isEmpty(groupName)) {
            return;
        }
        EMMessage introMessage = ChatMessageUtils.createMessage();
        introMessage.setFrom(AccountManager.getInstance().getAccount().getUid());
        introMessage.setTo(groupName);
        AtMeStore.saveMessage(introMessage);

        Intent intent = new Intent(this, ChattingActivity.class);
        intent.putExtra("imGroupName", groupName);
        startActivity(intent);
        // Reports success to the caller that used start, then closes this screen so back
        // navigation skips it.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the SDK no longer calls back into the destroyed activity.
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
    }

    /**
     * Only member joins and exits act; every other group event is ignored.
     */
    EMGroupChangeListener groupChangeListener = new EMGroupChangeListener() {
        @Override
        public void onMemberJoined(String groupId, String member) {
            if (group == null || !StringUtils3.isEqual(groupId, group.getGroupId())) {
                return;
            }
            // The joined id is appended, and the member grid is rebuilt from the full id list.
            memberIds.add(member);
            loadMembers();
        }

        @Override
        public void onMemberExited(String groupId, String member) {
            if (group == null || !StringUtils3.isEqual(groupId, group.getGroupId())) {
                return;
            }
            // Removes the first matching id; an id that is not present leaves the list unchanged,
            // but the grid is still reloaded.
            memberIds.remove(member);
            loadMembers();
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {

        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {

        }

        @Override
        public void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason) {

        }

        @Override
        public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {

        }

        @Override
        public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {

        }

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {

        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {

        }

        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {

        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {

        }

        @Override
        public void onAdminAdded(String groupId, String administrator) {

        }

        @Override
        public void onAdminRemoved(String groupId, String administrator) {

        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {

        }

        @Override
        public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {

        }

        @Override
        public void onMuteListRemoved(String groupId, List<String> mutes) {

        }

        @Override
        public void onWhiteListAdded(String groupId, List<String> whitelist) {

        }

        @Override
        public void onWhiteListRemoved(String groupId, List<String> whitelist) {

        }

        @Override
        public void onAllMemberMuteStateChanged(String groupId, boolean isMuted) {

        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {

        }
    };

    /**
     * Builds a group card from the group id, its display name, the invite code and the avatar
     * list, and passes it to ForwardHelper as source type 23.
     */
    private void shareGroupCard() {
        ChatConversationManager manager = ChatConversationManager.getInstance(this);
        AttChatGroup card = new AttChatGroup();
        card.setGroupId(group.getGroupId());
        card.setGroupName(manager.getGroupName(group));
        card.setInviteCode(inviteCodeInfo.getInviteCode());
        card.setListPic((ArrayList<String>) manager.getGroupAvatars(group, new ArrayList<String>()));
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(23);
        sourceData.setAttChatGroup(card);
        ForwardHelper.forward(this, sourceData);
    }
}
