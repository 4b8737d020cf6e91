/*
 * Lets the user edit a forwarded item and post it as a new topic to one or more groups. onCreate
 * reads the forward parameters, target groups, a bbs id, an optional single group and a topic
 * folder from the intent, and may start a loader that fetches group details and merges them into
 * selectedGroups before editing is enabled. On submit, if both forwardGroup and topicFolder are
 * present, the text, images and attachments go through a TopicUploadTask. Otherwise a
 * FormParams4Group with one UUID per group goes to ForwardToGroupPresenter, whose Callback methods
 * drive the loading state, group refresh, chat sharing and the activity result.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.util.TopicChatShareUtil;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.TopicUploadTask;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupUpdateHelper;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardToGroupEditorActivity extends BaseForwardEditorActivity
        implements BaseForwardEditorActivity.OnSubmitListener, ForwardToGroupPresenter.Callback {

    /**
     * 加载小组详情
     */
    private static final int LOADER_GET_GROUP_DETAIL = 0x6801;
    /**
     * Row around sendMessageCheckBox; a tap toggles the checkbox, and updatePushRemindVisibility
     * decides whether the row is shown.
     */
    protected LinearLayout pushRemindLayout;
    private ForwardParams forwardParams;

    private ForwardToGroupPresenter forwardPresenter;

    /**
     * 目标小组列表
     */
    private ArrayList<Group> selectedGroups = new ArrayList<>();
    /**
     * Filled once, lazily, by getAttachMenuItems; LinkedHashMap keeps insertion order, so the put
     * order is the menu order.
     */
    private LinkedHashMap<String, Integer> attachMenuItems = new LinkedHashMap<>();
    /**
     * bbsId comes from the intent, while loadBbsId is the id read by the next loadGroupInfo call
     * and is set just before each call.
     */
    private String bbsId;
    private String loadBbsId;
    protected CheckBox sendMessageCheckBox;
    /**
     * forwardGroup and topicFolder together pick the TopicUploadTask path in onSubmit; if either
     * is null the presenter path is used.
     */
    private Group forwardGroup;
    private TopicFolder topicFolder;
    // 新建话题的不同item UUID保持一致
    private Map<String, String> circleUuids = new HashMap<>();

    /**
     * 话题上传任务
     */
    private TopicUploadTask topicUploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras; with a null bundle the first getParcelable call
        // throws.
        Bundle bundle = getIntent().getExtras();
        forwardParams = bundle.getParcelable("forwardParams");
        // This replaces the initial empty list with the intent's list, which may be null;
        // onGroupDataLoaded recreates it in that case.
        selectedGroups = bundle.getParcelableArrayList("selectedGroups");
        bbsId = bundle.getString("bbsid");
        forwardGroup = bundle.getParcelable("fowrd_group");
        topicFolder = bundle.getParcelable("topicFolder");

        super.onCreate(savedInstanceState);
        // The presenter reports back through the Callback methods below, and this activity also
        // handles the base editor's submit action.
        forwardPresenter = new ForwardToGroupPresenter(this);
        forwardPresenter.setCallback(this);
        setOnSubmitListener(this);

        pushRemindLayout = (LinearLayout) findViewById(R.id.llShowPushRemind);
        sendMessageCheckBox = (CheckBox) findViewById(R.id.cbsendMessageToMember);

        pushRemindLayout.setVisibility(View.GONE);

        pushRemindLayout.setOnClickListener(this);
        // This listener replaces the one set on the previous line, so a tap on the row runs
        // toggleSendMessage.
        pushRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSendMessage();
            }
        });
        // This load can be superseded, because loadGroupInfo destroys any earlier loader with the
        // same id; if bbsId is also set below, only that later request delivers a result.
        if (forwardGroup != null) {
            updatePushRemindVisibility(forwardGroup);
            if (!StringUtils3.isEmpty(forwardGroup.getBbsid())) {
                loadBbsId = forwardGroup.getBbsid();
                loadGroupInfo();
            }
        }

        // An explicit bbs id from the intent wins; otherwise a single preselected group is used,
        // and with two or more groups nothing is fetched.
        if (!StringUtils3.isEmpty(bbsId)) {
            // 需要加载小组信息
            loadBbsId = bbsId;
            loadGroupInfo();
        } else {
            if (this.selectedGroups != null && selectedGroups.size() == 1) {
                Group group = selectedGroups.get(0);
                if (group != null) {
                    updatePushRemindVisibility(group);
                    if (!StringUtils3.isEmpty(group.getBbsid())) {
                        loadBbsId = group.getBbsid();
                        loadGroupInfo();
                    }
                }
            }
        }
    }

    /**
     * The reminder dialog appears only when the box is being turned on and the stored counter is
     * still 0, and the box flips either way; the counter becomes 1 only when the dialog button is
     * pressed.
     */
    private void toggleSendMessage() {
        if (!sendMessageCheckBox.isChecked()) {
            int times = PreferenceUtil.get(ForwardToGroupEditorActivity.this, "createTopicRemind", 0);
            if (times == 0) {
                showPushRemindDialog();
            }
        }
        sendMessageCheckBox.setChecked(!sendMessageCheckBox.isChecked());
    }

    /**
     * 显示群发信息弹出窗
     */
    public void showPushRemindDialog() {
        // Pressing the positive button stores 1 under createTopicRemind, so later toggles skip the
        // dialog; if the dialog is closed another way the counter stays 0 and it shows again next
        // time.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("成员将收到红点提醒，且此话题默认置顶");
        dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceUtil.put(ForwardToGroupEditorActivity.this, "createTopicRemind", 1);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * A null group is ignored; for any other group, every branch, whatever the add-member flag,
     * sets the row to GONE.
     */
    private void updatePushRemindVisibility(Group group) {
        if (group == null) {
            return;
        }

        GroupAuth auth = group.getGroupAuth();
        if (auth != null) {
            if (auth.getAddMem() == 1) {
                pushRemindLayout.setVisibility(View.GONE);
            } else {
                pushRemindLayout.setVisibility(View.GONE);
            }
        } else {
            pushRemindLayout.setVisibility(View.GONE);

        }

    }

    /**
     * 加载小组详情
     */
    private void loadGroupInfo() {
        Bundle args = new Bundle();
        // loadBbsId must already be set; the current account's puid is passed, and 256 is passed
        // through unchanged.
        String apiUrl = ApiUrls.getGroupInfoUrl(null, loadBbsId, AccountManager.getInstance().getAccount().getPuid(), 256);
        args.putString("apiUrl", apiUrl);

        // 销毁上次的loader
        getSupportLoaderManager().destroyLoader(LOADER_GET_GROUP_DETAIL);
        removeAllphotoPickerFragment();
        //启动loader拉取小组详情
        getSupportLoaderManager().initLoader(LOADER_GET_GROUP_DETAIL, args, new GroupLoaderCallbacks());
    }

    @Override
    public void onSubmit() {
        // Editing is locked and loading shown before anything else, so every early-exit path below
        // has to undo both.
        setEditEnabled(false);
        showLoading();
        if (forwardGroup != null && topicFolder != null) {
            // 调用上传话题接口
            submitTopicUpload();
        } else {

            FormParams4Group fp = new FormParams4Group();
            fp.setTitle(getTitleText());
            fp.setContent(getContentText());
            // 设置图片
            fp.setImages(getImages());
            // A null source info aborts the submit with a failure toast and restores editing, and
            // nothing is sent.
            SourceInfo sourceInfo = buildSourceInfo(forwardParams, 1);
            if (sourceInfo == null) {
                ToastUtil.showToast(this, "发表失败");
                setEditEnabled(true);
                AccountManager.getInstance().getAccount();
                hideLoading();
                return;
            }
            fp.setSourceInfo(sourceInfo);

            DestinationInfo4Group di4g = new DestinationInfo4Group();
            // The source type is copied from the forward params, while the destination type is
            // fixed at 1.
            int sourceType = forwardParams.getSourceType();
            di4g.setSource_type(sourceType);
            di4g.setType(1);

            List<SourceCircle> sourceCircles = new ArrayList<>();
            // Null groups are skipped. Each group id keeps one UUID in circleUuids: if groups g1
            // and g2 are selected, each gets a random UUID stored by id, and a second submit made
            // before onForwardFinish clears the map reuses the same two values.
            for (Group group : selectedGroups) {
                if (group == null) {
                    continue;
                }
                SourceCircle sc = new SourceCircle();
                sc.setCircleId(group.getId());

                String uuid = circleUuids.get(group.getId());
                if (StringUtils3.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    circleUuids.put(group.getId(), uuid);
                }
                sc.setUuid(uuid);
                sourceCircles.add(sc);
            }
            di4g.setSource_circles(sourceCircles);

            fp.setDestinationInfo(di4g);

            // The checkbox maps to remind 1 when checked and 0 otherwise.
            if (sendMessageCheckBox.isChecked()) {
                fp.setRemind(1);
            } else {
                fp.setRemind(0);
            }
            // The presenter sends the request; progress and outcome arrive through onForwardStart,
            // onForwardFinish, onForwardSuccess and onForwardFailed.
            forwardPresenter.forward(fp);
        }
    }

    /**
     * Topic上传
     */
    private void submitTopicUpload() {
        // With no network the loading state set in onSubmit is undone and editing re-enabled
        // before returning.
        if (!Http.isNetworkAvailable(this)) {
            ToastUtil.showNoNetworkToast(this);
            hideLoading();
            setEditEnabled(true);
            return;
        }
        topicUploadTask = new TopicUploadTask(this);
        // The task reports back through this callback, and only onPostExecute does any work.
        topicUploadTask.setCallback(new AsyncTaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                // The result is cast to TData; result 1 shows a success toast, posts
                // TopicChangedEvent and finishes without setting an activity result, and any other
                // value re-enables editing.
                hideLoading();
                TData tData = (TData) result;
                if (tData.getResult() == 1) {
                    ToastUtil.showToast(ForwardToGroupEditorActivity.this, "转发成功");
                    EventBus.getDefault().post(new com.elnoren.mobile.group.event.TopicChangedEvent());
                    finish();
                } else {
                    ToastUtil.showToast(ForwardToGroupEditorActivity.this, "转发失败");
                    setEditEnabled(true);
                }
            }

            @Override
            public void onUpdateProgress(Object obj) {
            }
        });

        // The null check guards the call to executeTask.
        TopicUploadParam topicUploadParam = buildTopicUploadParam();
        if (topicUploadParam == null) {
            return;
        }
        topicUploadTask.executeTask(topicUploadParam);
    }

    /**
     * 创建上传话题的数据实体
     */
    private TopicUploadParam buildTopicUploadParam() {
        // Needs non-null topicFolder and forwardGroup, which onSubmit ensures before this path.
        // Blank title or content is left unset, and each call creates a fresh topic UUID, unlike
        // the per-group UUIDs reused on the presenter path.
        TopicUploadParam params = new TopicUploadParam();
        // 标题
        if (!StringUtils3.isBlank(getTitleText())) {
            params.setTitle(getTitleText());
        }

        // 内容
        if (!StringUtils3.isBlank(getContentText())) {
            params.setContent(getContentText());
        }

        // 话题文件夹id
        if (topicFolder.getId() != 0) {
            // A folder id of 0 is not sent; any other id is sent as a decimal string, for example
            // 42 becomes "42".
            params.setFolderId(topicFolder.getId() + "");
        }
        // 话题uuid
        params.setUuid(UUID.randomUUID() + "");
        // 用户uid
        params.setUid(AccountManager.getInstance().getAccount().getUid());
        // 小组id
        if (!StringUtils3.isEmpty(forwardGroup.getId())) {
            // The circle id and the GroupBBSId below are set only when non-empty.
            params.setCircleId(forwardGroup.getId());
        }
        // The current editor images go in as files, and the attachments go in as a single JSON
        // string.
        params.setFiles(getImages());

        // GroupBBSId
        if (!StringUtils3.isEmpty(forwardGroup.getBbsid())) {
            params.setGroupBBSId(forwardGroup.getBbsid());
        }

        String attachmentStr = JsonHelper.getInstance().toJson(getAttachments());
        params.setAttachment(attachmentStr);

        return params;
    }

    @Override
    public void onForwardStart() {
        // Mirrors the state that onSubmit sets, so it is correct whichever side starts the
        // forward.
        setEditEnabled(false);
        showLoading();
    }

    @Override
    public void onForwardFinish() {
        // Clearing the map means the next submit after a finished request generates new UUIDs for
        // every group.
        circleUuids.clear();
        setEditEnabled(true);
        hideLoading();
    }

    @Override
    public void onForwardSuccess(Result result) {
        // The first selected group alone decides between the dept-group update and the regular
        // update, and all selected groups are passed either way.
        GroupManager groupManager = GroupManager.getInstance(ForwardToGroupEditorActivity.this);
        groupManager.requestRefresh();

        Group group = null;
        if (!selectedGroups.isEmpty()) {
            group = selectedGroups.get(0);
        }
        if (group != null && isSchoolDeptGroup(group)) {
            new GroupUpdateHelper().updateDeptGroups(ForwardToGroupEditorActivity.this, selectedGroups);
        } else {
            new GroupUpdateHelper().updateGroups(ForwardToGroupEditorActivity.this, selectedGroups);
        }

        // A raw response such as {"data":{"id":123}} yields topicId 123, which triggers chat
        // sharing and the red-paper attachment. Any parse failure is only printed, and the
        // activity still finishes with a success result.
        try {
            JSONObject jo = new JSONObject(result.getRawData());
            JSONObject data = jo.optJSONObject("data");
            long topicId = 0L;
            if (data != null) {
                topicId = data.optLong("id");
            }
            if (topicId != 0) {
                TopicEditResult topicEditResult = JsonHelper.getInstance().fromJson(jo.optString("data"),
                        TopicEditResult.class);
                topicEditResult.setTopicId(topicId);
                shareTopicToChat(topicEditResult);
                Topic topic = new Topic();
                topic.setId(topicId);
                topic.setTitle(getTitleText());
                topic.setContent(getContentText());
                com.elnoren.mobile.redpaper.RedPaperHelper.attachToTopic(selectedGroups, topic, getImages(), getAttachments());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server message is used if present, otherwise a default success text; it goes back to
        // the caller under the "success" extra with RESULT_OK.
        String message = result.getMessage();
        if (StringUtils3.isEmpty(message)) {
            message = "转发成功";
        }

        Intent intent = new Intent();
        intent.putExtra("success", message);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * 发送话题到聊天
     */
    public void shareTopicToChat(TopicEditResult topicEditResult) {
        // Sharing happens only if at least one group is selected and the send-message box is
        // checked, and only the first group's chat gets the topic.
        if (!selectedGroups.isEmpty() && sendMessageCheckBox.isChecked()) {
            if (topicEditResult != null) {
                Group group = selectedGroups.get(0);
                Topic topic = buildTopic(topicEditResult, group);

                // Dept groups share to the dept chat by bbs id; other groups share only when they
                // have a non-blank group chat id.
                if (isSchoolDeptGroup(group)) {
                    TopicChatShareUtil.shareToDeptChat(this, topic, group.getBbsid());
                } else {
                    // 发送话题到小组的群聊中
                    if (!StringUtils3.isBlank(group.getGroupChatId())) {
                        TopicChatShareUtil.shareToGroupChat(this, group, topic);
                    }
                }
            }
        }
    }

    /**
     * Server fields come from topicEditResult, while title and content are read from the editor at
     * this moment.
     */
    public Topic buildTopic(TopicEditResult topicEditResult, Group group) {
        Topic topic = new Topic();
        topic.setId(topicEditResult.getTopicId());
        topic.setShareUrl(topicEditResult.getShareUrl());
        topic.setContent_imgs(topicEditResult.getImg_data());
        topic.setCreate_time(topicEditResult.getCreate_time());
        topic.setCreaterFacility(topicEditResult.getCreaterFacility());
        topic.setPhoto(topicEditResult.getPhoto());
        topic.setTitle(getTitleText());
        topic.setContent(getContentText());
        try {
            // The creator id is parsed from the account uid as an int; a non-numeric uid throws
            // here, so neither the creator id nor the creator name is set.
            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            topic.setCreaterName(AccountManager.getInstance().getAccount().getName());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        topic.setGroup(group);
        return topic;
    }

    public boolean isSchoolDeptGroup(Group group) {
        // True only for a non-null group whose dept id equals 10000; this picks the dept branches
        // in onForwardSuccess and shareTopicToChat.
        return group != null && group.getDeptId() == 10000;
    }

    @Override
    public void onForwardFailed(Result result) {
        // Only shows a toast, with a default text when the server sends none; re-enabling the
        // editor is left to onForwardFinish.
        String message = result.getMessage();
        if (StringUtils3.isEmpty(message)) {
            message = "发表失败";
        }
        ToastUtil.showToast(this, message);
    }

    @Override
    protected List<Attachment> getInitAttachments() {
        // Returns the forward params' attachment list itself, so a null list is returned as null.
        List<Attachment> attachmentList = forwardParams.getAttachmentList();
        List<Attachment> imgs = new ArrayList<>();
        if (attachmentList != null) {
            imgs.addAll(attachmentList);
        }
        return attachmentList;
    }

    private void restoreCircleUuids(Map<String, String> map) {
    }

    @Override
    protected void initTitleEdit(EditText title) {

    }

    @Override
    protected void initContentEdit(EditText content) {

    }

    @Override
    protected void initTitleView(TextView title) {
        // The header text is fixed and set here rather than taken from the forward params.
        title.setText("新话题");
    }

    @Override
    protected void initRightButton(Button btnRight) {
        // The confirm button uses a string resource and a fixed color, and is made visible.
        btnRight.setText(getResources().getString(R.string.topiclist_code_Sure));
        btnRight.setTextColor(Color.parseColor("#0099FF"));
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected LinkedHashMap<String, Integer> getAttachMenuItems() {
        // The menu is built only while the map is empty, so its entries reflect selectedGroups at
        // first use and are not rebuilt after a later group load.
        if (attachMenuItems.isEmpty()) {
            attachMenuItems.put(getString(R.string.attach_picture), R.drawable.image_icon);
            attachMenuItems.put(getString(R.string.attach_take_pic), R.drawable.photograph_icon);
            attachMenuItems.put(getString(R.string.attach_voice), R.drawable.item_voice);
            attachMenuItems.put(getString(R.string.attach_video), R.drawable.item_chat_video);

            attachMenuItems.put(getString(R.string.attach_yun_pan), R.drawable.item_att_cloud_file);
            attachMenuItems.put(getString(R.string.attach_local_file), R.drawable.item_att_file);
            attachMenuItems.put(getString(R.string.attach_qa), R.drawable.item_chat_qa);
            attachMenuItems.put(getString(R.string.attach_my), R.drawable.item_chat_my);
            attachMenuItems.put(getString(R.string.attach_red_packet), R.drawable.item_chat_red_packet);

            // Examination and sign-in entries are added only when exactly one group is selected
            // and the current uid equals that group's creator id.
            if (selectedGroups.size() == 1) {
                Group group = selectedGroups.get(0);
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), group.getCreaterId())) {
                    attachMenuItems.put(getString(R.string.attach_examination), R.drawable.item_chat_test_mission);
                    attachMenuItems.put(getString(R.string.attach_sign_in), R.drawable.item_chat_sign_in);

                }
            }
            attachMenuItems.put(getString(R.string.attach_chat_group), R.drawable.item_chat_chat_group);
            attachMenuItems.put(getString(R.string.attach_grouplist), R.drawable.item_chat_group);
            attachMenuItems.put(getString(R.string.attach_live), R.drawable.item_chat_live);
            attachMenuItems.put(getString(R.string.attach_note), R.drawable.item_chat_note);
            attachMenuItems.put(getString(R.string.attach_location), R.drawable.item_chat_location);
            attachMenuItems.put(getString(R.string.attach_linker), R.drawable.item_chat_linkers);
        }
        return attachMenuItems;
    }

    // ======================= 签到 =======================
    @Override
    protected void onAttachSignIn() {
        // Reads index 0, which is safe only if a group is selected; the sign-in menu entry is
        // added only when exactly one group was selected at build time.
        Group group = selectedGroups.get(0);
        String url = ApiUrls.getSignInUrl(this, 6, group.getBbsid(), group.getId());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        // The post data comes from the base editor and is sent with the sign-in page request.
        params.setPostData(getPostData());

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 61476);
    }

    // ======================= 创建考试 =======================
    @Override
    protected void onAttachExamination() {
        Group group = selectedGroups.get(0);
        // Without a bbs id nothing opens and no feedback is given.
        if (StringUtils3.isEmpty(group.getBbsid())) {
            return;
        }
        String url = com.elnoren.fanya.common.FanyaUrls.BASE_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s";
        // The two placeholders are filled in order, first with the account puid and then with the
        // group id.
        url = String.format(url, AccountManager.getInstance().getAccount().getPuid(), group.getId());
        try {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(1);
            JSONObject jo = new JSONObject();
            jo.put("general", 0);
            // The body is sent as data={"general":0}.
            params.setPostData("data" + "=" + jo.toString());

            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, 61490);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ======================= 红包 =======================
    @Override
    protected void onAttachRedPacket() {
        Intent intent = new Intent(this, com.elnoren.mobile.chat.ui.LiveCallback.class);
        RedPaperParam redPaperParam = new RedPaperParam();
        // The red-packet param carries stype "3" and is passed through to the started screen.
        redPaperParam.setStype("3");
        intent.putExtra("attachs", redPaperParam);

        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_GROUP);
        // Member counts are summed over all selected groups; for example, groups of 10 and 25
        // members give 35.
        int sumCount = 0;
        for (Group group : selectedGroups) {
            sumCount += group.getMem_count();
        }
        intent.putExtra("memberCount", sumCount);
        startAttachActivity(intent, 61477);
    }

    /**
     * 处理加载到的小组详情，替换或加入目标小组列表
     *
     * @param result
     */
    private void onGroupDataLoaded(Result result) {
        // Status 1 merges the loaded group into selectedGroups; any other status locks editing and
        // shows the server message.
        if (result.getStatus() == 1) {
            Group data = (Group) result.getData();
            boolean isExisted = false;
            if (selectedGroups == null) {
                selectedGroups = new ArrayList<>();
            }

            // A match by id is replaced at the same index and keeps the old entry's creator flag:
            // [A, B] with loaded B' becomes [A, B']. With no match the loaded group is appended.
            for (int i = 0; i < selectedGroups.size(); i++) {
                Group group = selectedGroups.get(i);
                // The loaded group's id must be non-null, because equals is called on it.
                if (data.getId().equals(group.getId())) {
                    selectedGroups.remove(group);
                    data.setIsCreater(group.getIsCreater());
                    selectedGroups.add(i, data);
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                selectedGroups.add(data);
            }

            // Push-remind visibility follows the loaded group only when it is the single target.
            if (selectedGroups != null && selectedGroups.size() == 1) {
                updatePushRemindVisibility(data);
            }

            // 从服务器上请求回来的数据，允许编辑
            setEditEnabled(true);
            // 加入转发来源中的图片
            attachPicturesFromForward();
        } else if (result.getStatus() == 0) {
            setEditEnabled(false);
            String message = result.getMessage();
            ToastUtil.showToast(ForwardToGroupEditorActivity.this, message);
        } else {
            setEditEnabled(false);
            String message = result.getMessage();
            ToastUtil.showToast(ForwardToGroupEditorActivity.this, message);
        }
    }

    /**
     * 把转发来源中的图片加入编辑器
     */
    private void attachPicturesFromForward() {
        // Only forward mode 2 adds pictures, and a missing source data or picture list leaves the
        // editor unchanged.
        if (forwardParams == null || forwardParams.getForwardMode() != 2) {
            return;
        }
        SourceData sourceData = forwardParams.getSourceData();
        if (sourceData == null) {
            return;
        }
        List<ForwardPictureInfo> picList = sourceData.getPictureInfoList();
        if (picList == null) {
            return;
        }

        List<ImageItem> items = new ArrayList<>();
        // Each picture becomes one ImageItem with both its local path and its remote URL, and they
        // are added in list order.
        for (ForwardPictureInfo pic : picList) {
            ImageItem item = new ImageItem();
            item.setImagePath(pic.getLocalPath());
            item.setImgUrl(pic.getImgUrl());
            items.add(item);
        }
        addImages(items);
    }

    /**
     * 数据加载执行
     */
    private class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onLoadResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The loader's args carry the apiUrl from loadGroupInfo; background parsing is
            // delegated to mOnCompleteListener.
            DataLoader loader = new DataLoader(ForwardToGroupEditorActivity.this, args);
            loader.setOnCompleteListener(mOnCompleteListener);
            return loader;
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // The loader is destroyed after delivery, so the next loadGroupInfo always starts a
            // fresh request instead of getting a cached result.
            onLoadComplete();
            getSupportLoaderManager().destroyLoader(loaderId);
            // Only the group-detail loader id is routed on; results for any other id are dropped
            // after cleanup.
            if (loaderId == LOADER_GET_GROUP_DETAIL) {
                onGroupDataLoaded(result);
            }
        }
    }

    /**
     * 根据id来，进行数据解析
     */
    private DataLoader.OnCompleteListener mOnCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // This parse runs in the background for the group-detail id only, and
            // onGroupDataLoaded's cast of getData to Group depends on it.
            if (id == LOADER_GET_GROUP_DETAIL) {
                DataParser.parseObject(context, result, Group.class);
            }
        }
    };
}
