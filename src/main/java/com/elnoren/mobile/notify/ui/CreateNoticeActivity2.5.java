package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.android.common.utils.StringUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.event.RecordStateEvent;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.manager.AtMeStore;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.notify.db.NotifyHistoryDao;
import com.elnoren.mobile.util.FileHelper;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.util.VideoLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.record.ui.RecordHost;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ActivityUtils;
import com.hyphenate.chat.EMGroup;
import com.umeng.analytics.MobclickAgent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, InputBarListener, RecordHost.RecordListener {

    public static final int REQ_CODE_NOTICE = 65348;

    /**
     * These are static, so both selections are shared by every instance and outlive a single
     * activity. The remove buttons clear them.
     */
    public static SelPersonInfo selectedPersons = new SelPersonInfo();// 全局变量（发送对象）
    public static SelPersonInfo copyRecipientSelection = new SelPersonInfo(); // 全局变量（抄送人）

    private static String voiceFragmentTag = "voice";
    private static String operationFragmentTag = "operation";
    protected NoticeInfo notice; // 审批通知的通知内容
    protected int sourceType;
    private NoticeRemindInfo remindInfo;

    private TextView backButton;
    private TextView sendButton;
    private ImageView addPicIcon;

    private NoteAttachmentManager attachmentManager;
    private String courseId;
    private String clazzId;
    private NotifyHistoryDao dataHelper;
    private NoticeInfo noticeInfo;
    private int sendMode;
    private int noticeType;
    private String presetTag;
    private List<NoticeInfo> noticeList;
    private OperationPanelFragment operationFragment;
    private boolean fromDraft;
    private FileHelper fileHelper;

    private String letterMode = "0";
    private UUID uploadId;

    private TextView hintView;
    private List<ImageItem> selectedImages;
    private int entryMode;
    private View contentView2;

    protected TextView tvTitle;
    protected EditText contentEdit;
    protected EditText titleEdit;
    protected TextView tvTip;
    private boolean hasContent = false;
    private boolean contentDirty = false;
    private int maxImageCount = 9;
    private boolean isFirstLoad = true;
    private ArrayList<Attachment> attachmentList = new ArrayList<>();
    protected int mode = 0;
    private int maxReceiverCount = 100;
    private boolean isRecording = false;
    private boolean isLocked = false;
    private int courseType = 0;

    protected NoticeUploadParam buildUploadParam() {
        String moocUrl="";
        String groupid = "";// 小组id，用逗号分隔
        String puids = "";
        String uids = "";
        String clazzIds = "";
        String bbsids = "";
        JSONArray dept_jsonArray = new JSONArray();
        JSONArray person_jsonArray = new JSONArray();

        // Both selections are refreshed before any of their lists are read below.
        selectedPersons.updateData(true);
        copyRecipientSelection.updateData(true);
        for (Group group : selectedPersons.list_group) {
            if (sendMode == 1) {//班级通知
                bbsids += group.getBbsid() + ",";
            } else {
                groupid += group.getId() + ",";
            }
        }
        try {
            for (ContactsDepartmentInfo dept : selectedPersons.list_dept) {
                JSONObject dept_json = new JSONObject();
                dept_json.put("deptId", dept.getId());
                dept_json.put("deptName", dept.getName());
                dept_jsonArray.put(dept_json);
            }

            for (ContactPersonInfo personInfo : selectedPersons.getPersonList(10)) {
                JSONObject person_json = new JSONObject();
                person_json.put("id", personInfo.getUid());
                person_json.put("name", personInfo.getName());
                person_jsonArray.put(person_json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Set<String> uidSet = collectMemberUids();
        Set<String> puidSet = collectPuidSet();

        // Joined in set iteration order, with the trailing comma removed further down.
        for (String personItem : uidSet){
            uids += personItem + ",";
        }


        for (String personItem : puidSet) {
            puids += personItem + ",";
        }

        for (Clazz clazz : selectedPersons.list_clazz) {
            clazzIds += clazz.id + ",";
        }

        // Drop the trailing comma from each joined list: "12,34," becomes "12,34", and an empty
        // list stays "".
        if (groupid.length() > 0) {
            groupid = groupid.substring(0, groupid.length() - 1);
        }
        if (bbsids.length() > 0) {
            bbsids = bbsids.substring(0, bbsids.length() - 1);
        }
        if (uids.length() > 0) {
            uids = uids.substring(0, uids.length() - 1);
        }
        if (clazzIds.length() > 0) {
            clazzIds = clazzIds.substring(0, clazzIds.length() - 1);
        }

        // Nothing is built while logged out. The method returns null after opening login, so
        // callers must check for null.
        if (AccountManager.getInstance().isLoggedOut()){
            AccountManager.getInstance().showLogin();
            return null;
        }else {
            String title = titleEdit.getText().toString().trim();

            // The UUID is created once and reused for every later build in this activity, so a
            // repeated send carries the same uuid.
            if (uploadId == null){
                uploadId = UUID.randomUUID();
            }
            String content = contentEdit.getText().toString();


            // 创建一个NoticeUploadParam对象，用于封装提交通知信息的所有字段
            NoticeUploadParam uploadParam = new NoticeUploadParam();
            uploadParam.setUid(AccountManager.getInstance().getAccount().getUid());
            uploadParam.setTouids(uids);
            uploadParam.setPuid(AccountManager.getInstance().getAccount().getPuid());
            uploadParam.setTopuids(puids);
            uploadParam.setUuid(uploadId.toString());
            uploadParam.setTocircles(groupid);
            uploadParam.setTobbsids(bbsids);
            uploadParam.setToclazzids(clazzIds);// 班级id列表（逗号分隔）
            uploadParam.setTozhuantiids(person_jsonArray);
            uploadParam.setTitle(title);
            uploadParam.setContent(content);
            uploadParam.setTodeptids(dept_jsonArray);//组织机构
            uploadParam.setPcode(clazzId);
            uploadParam.setCircleId(groupid);

            // Only source types 4001 and 4002 carry the approve notice id, and for these
            // getApproveNotice() must be non-null.
            if (notice != null && (notice.getSourceType() == 4001 || notice.getSourceType() == 4002)) {
                uploadParam.setApproveNoticeId(notice.getApproveNotice().getId());
            }

            uploadParam.setTransfer("1");

            // Ids are sent newest first and the trailing comma is kept. Notices with ids 1, 2, 3
            // give "3,2,1,"; an empty noticeList gives "".
            StringBuilder replyFloor = new StringBuilder();// 回复楼层，倒序拼接
            List<String> floorList = new ArrayList<>();
            for (NoticeInfo nInfo : noticeList) {
                floorList.add(nInfo.getId() + "");
            }
            Collections.reverse(floorList);
            for (String str : floorList) {
                replyFloor.append(str).append(",");
            }
            uploadParam.setReplyFloor(replyFloor.toString());

            //设置未读提醒方式：短信、邮件、语音和APP
            if (remindInfo != null) {
                uploadParam.setSend_msg_sms(remindInfo.getSend_msg_sms());
                uploadParam.setSend_msg_email(remindInfo.getSend_msg_email());
                uploadParam.setSend_msg_time(remindInfo.getSend_msg_time());
                uploadParam.setSend_email_time(remindInfo.getSend_email_time());
                uploadParam.setSend_msg_voice(remindInfo.getSend_msg_voice());
                uploadParam.setSend_voice_time(remindInfo.getSend_voice_time());
                uploadParam.setSend_msg_app(remindInfo.getSend_msg_app());
                uploadParam.setSend_app_time(remindInfo.getSend_app_time());
            }


            List<Map<String, String>> list = new ArrayList<Map<String, String>>();

            for (int i = 0; i < puidSet.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                if ((selectedPersons.list_person.get(i).getEmail() == null)
                        || (selectedPersons.list_person.get(i).getEmail().length() == 0)) {
                    map.put("email", "");
                } else {
                    map.put("email", selectedPersons.list_person.get(i).getEmail());
                }
                if (selectedPersons.list_person.get(i).getPhone() == null
                        || selectedPersons.list_person.get(i).getPhone().length() == 0) {
                    map.put("phone", "");
                } else {
                    map.put("phone", selectedPersons.list_person.get(i).getPhone());
                }
                if ((selectedPersons.list_person.get(i).getFid() == null)
                        || (selectedPersons.list_person.get(i).getFid().length() == 0)) {
                    map.put("fid", "");
                } else {
                    map.put("fid", selectedPersons.list_person.get(i).getFid());
                }
                map.put("name", selectedPersons.list_person.get(i).getName());
                map.put("puid", selectedPersons.list_person.get(i).getPuid());
                list.add(map);
            }

            uploadParam.setMapList(list);
            uploadParam.setToccList(buildSelDataMaps(copyRecipientSelection.getSelDataInfo()));

            // Class mode sends one target per selected class with no student ids. It then sends
            // one target per distinct classId among the selected persons, listing their puids.
            // Persons in class 5 with puids 11 and 12 give {classId: 5, studentIds: ["11", "12"]}.
            if (sendMode == 1) {
                uploadParam.setFlag("course_activity");
                List<Map<String, Object>> noticeTarget = new ArrayList<Map<String, Object>>();
                if (selectedPersons.list_clazz != null)
                    for (int i = 0; i < selectedPersons.list_clazz.size(); i++) {
                        Map<String, Object> noticeTargetMap = new HashMap<String, Object>();
                        // Integer.parseInt throws NumberFormatException when a class id is not a
                        // decimal integer. This is outside the try block, so it escapes the
                        // method.
                        noticeTargetMap.put("classId", Integer.parseInt(selectedPersons.list_clazz.get(i).id));
                        noticeTargetMap.put("studentIds", new ArrayList<>());
                        noticeTarget.add(noticeTargetMap);
                    }
                List<String> classIdList = new ArrayList<>();
                if (selectedPersons.list_person != null) {
                    for (int i = 0; i < selectedPersons.list_person.size(); i++) {
                        String classId = selectedPersons.list_person.get(i).getClassId();
                        // Keeps class ids in first-seen order while dropping duplicates.
                        if (!classIdList.contains(classId)) {
                            classIdList.add(classId);
                        }
                    }
                    for (String classId : classIdList) {
                        Map<String, Object> noticeTargetMap = new HashMap<String, Object>();
                        noticeTargetMap.put("classId", Integer.parseInt(classId));
                        StringBuffer puidTemp = new StringBuffer();
                        for (int i = 0; i < selectedPersons.list_person.size(); i++) {
                            if (TextUtils.equals(selectedPersons.list_person.get(i).getClassId(), classId)) {
                                puidTemp.append(selectedPersons.list_person.get(i).getPuid()).append(",");

                            }
                        }
                        String puidStr = puidTemp.toString();
                        if (puidStr.length() >= 1) {
                            puidStr = puidStr.substring(0, puidStr.length() - 1);
                        }
                        noticeTargetMap.put("studentIds", puidStr.split(","));
                        noticeTarget.add(noticeTargetMap);
                    }
                }
                uploadParam.setNoticeTarget(noticeTarget);
            }

            // Source type is set in layers and later steps win: this default, then the edited
            // notice's own type, or "1000" for a fresh notice that is not from a draft and has
            // entryMode other than 1, then "14" whenever courseId is set. Keep this order when
            // adding cases.
            uploadParam.setSource_type(sourceType + "");

            if (noticeInfo != null) {
                uploadParam.setSource_type(noticeInfo.getSourceType() + "");

                if (!TextUtils.isEmpty(noticeInfo.getTag())) {
                    uploadParam.setTag(noticeInfo.getTag());
                }
            } else {
                if (!fromDraft && entryMode != 1) {
                    uploadParam.setSource_type("1000");
                }
            }

            // A course id overrides any tag and source type chosen above. courseType 1 selects the
            // "fyjxcourseId" prefix, so course 88 gives tag "fyjxcourseId88"; any other type gives
            // "courseId88".
            if (!TextUtils.isEmpty(courseId)) {
                uploadParam.setSource_type("14");
                if (courseType == 1) {
                    uploadParam.setTag("fyjxcourseId" + courseId);
                } else {
                    uploadParam.setTag("courseId" + courseId);
                }
            } else {
                if (!TextUtils.isEmpty(presetTag)) {
                    uploadParam.setTag(presetTag);
                    // A preset tag naming a circle restores the activity's sourceType, undoing the
                    // "1000" set above for fresh notices.
                    if (presetTag.indexOf("circleId") != -1)
                        uploadParam.setSource_type(sourceType + "");
                }
            }
            Mirror mirror = AccountManager.getInstance().getAccount().getUnitConfigInfo().getMirror();
            if (mirror != null) {
                moocUrl = mirror.getMoocDomain();
            }
            // The mirror domain is sent only for courseType 1.
            if (courseType==1){
                uploadParam.setMoocUrl(moocUrl);
            }

            // 设置附件数据
            ArrayList<Attachment> actual = attachmentManager.getAttachments();
            // Attachments are sent as JSON only when the manager returns a list; null leaves the
            // field unset.
            if (actual != null) {
                String string = JsonHelper.getInstance().toJson(actual);
                uploadParam.setAttachments(string);
            }
            uploadParam.setImageItems(selectedImages);
            uploadParam.setLetter_mode(letterMode);
            // Orderly receive lists at most the first 20 selected entries; see buildPersonnelJson.
            uploadParam.setOrderly_receive(buildPersonnelJson(selectedPersons.getSelDataInfo()));
            return uploadParam;

        }
    }

    /**
     * Builds one map per selected entry, in selection order. type is "1" for a person, "2" for a
     * group, "3" for a department and "4" for a class. An entry of any other kind still adds an
     * empty map.
     */
    private List<Map<String, String>> buildSelDataMaps(SelDataInfo selDataInfo) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < selDataInfo.size(); i++) {
            Parcelable obInfo = selDataInfo.get(i).getObj();
            Map<String, String> map = new HashMap<>();

            if (obInfo instanceof ContactPersonInfo) {
                ContactPersonInfo personInfo = (ContactPersonInfo) obInfo;
                map.put("name", personInfo.getName());
                map.put("puid", personInfo.getPuid());
                map.put("type", "1");
            } else if (obInfo instanceof Group) {
                Group group = (Group) obInfo;
                map.put("name", group.getName());
                map.put("circleId", group.getId());
                map.put("type", "2");
            } else if (obInfo instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo info=(ContactsDepartmentInfo) obInfo;
                map.put("name", info.getName());
                map.put("deptId", info.getId());
                map.put("type", "3");
            } else if (obInfo instanceof Clazz) {
                Clazz clazz=(Clazz) obInfo;
                map.put("name", clazz.name);
                map.put("clazzId", clazz.id);
                map.put("type", "4");
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Serializes at most the first 20 selected entries, using the same type codes 1 to 4 as
     * buildSelDataMaps. 25 entries yield 20 items.
     */
    private String buildPersonnelJson(SelDataInfo selDataInfo) {
        List<NoticePersonnelInfo> list=new ArrayList<>();
        int maxSize = 20;//只取前20个
        int size = selDataInfo.size() < maxSize ? selDataInfo.size() : maxSize;
        for (int i = 0; i < size; i++) {
            Parcelable obInfo = selDataInfo.get(i).getObj();
            NoticePersonnelInfo personnelInfo = new NoticePersonnelInfo();
            if (obInfo instanceof ContactPersonInfo) {
                ContactPersonInfo personInfo = (ContactPersonInfo) obInfo;
                personnelInfo.setType(1);
                personnelInfo.setName(personInfo.getName());
                personnelInfo.setPuid(personInfo.getPuid());
            } else if (obInfo instanceof Group) {
                Group group = (Group) obInfo;
                personnelInfo.setType(2);
                personnelInfo.setName(group.getName());
                personnelInfo.setCircleId(group.getId());
            } else if (obInfo instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo info=(ContactsDepartmentInfo) obInfo;
                personnelInfo.setType(3);
                personnelInfo.setName(info.getName());
                personnelInfo.setDeptId(info.getId());
            } else if (obInfo instanceof Clazz) {
                Clazz clazz=(Clazz) obInfo;
                personnelInfo.setType(4);
                personnelInfo.setName(clazz.name);
                personnelInfo.setClazzId(clazz.id);
            }
            list.add(personnelInfo);
        }
        String result= JsonHelper.getInstance().toJson(list);
        return result;
    }

    /**
     * Joins display names with "、" and drops the final separator. Names A and B give "A、B"; no
     * entries give "".
     */
    private String joinSelNames(SelDataInfo selDataInfo){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selDataInfo.size(); i++) {
            Parcelable obInfo = selDataInfo.get(i).getObj();
            if (obInfo instanceof ContactPersonInfo) {
                ContactPersonInfo info=(ContactPersonInfo) obInfo;
                sb.append(info.getName()).append("、");
            } else if (obInfo instanceof Group) {
                Group group = (Group) obInfo;
                sb.append(group.getName()).append("、");
            } else if (obInfo instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo orgInfo=(ContactsDepartmentInfo) obInfo;
                sb.append(orgInfo.getName()).append("、");
            } else if (obInfo instanceof Clazz) {
              Clazz clazz=(Clazz) obInfo;
                sb.append(clazz.name).append("、");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * A uid is collected only for contacts that have a uid but no puid, because contacts with a
     * puid go through collectPuidSet. Chat groups expand to their members plus their owner, and
     * the set removes duplicates.
     */
    private Set<String> collectMemberUids() {
        Set<String> currentUids = new HashSet<>();
        List<ContactPersonInfo> persons = selectedPersons.getList_person_all();
        for (ContactPersonInfo contact : persons) {
            // 只收集有uid但没有puid的联系人
            if (!StringUtils.isEmpty(contact.getUid()) && StringUtils.isEmpty(contact.getPuid())) {
                currentUids.add(contact.getUid());
            }
        }

        for (AttChatGroup group : selectedPersons.list_chat_group) {
            EMGroup emGroup = AtMeStore.getGroup(group.getGroupId());
            // A group missing from AtMeStore, or one with no member list, is skipped rather than
            // failing.
            if (emGroup == null) {
                continue;
            }
            List<String> allMembers = emGroup.getMembers();
            if (allMembers == null) {
                continue;
            }
            // The owner is appended to the list returned by getMembers() itself before its entries
            // are copied.
            allMembers.add(emGroup.getOwner());
            for (String uid : allMembers) {
                currentUids.add(uid);
            }
        }
        return currentUids;
    }

    /**
     * Collects every contact with a non-empty puid, without duplicates. HashSet order is not
     * fixed, so the order in the joined string may vary.
     */
    private Set<String> collectPuidSet() {
        Set<String> puids = new HashSet<>();
        List<ContactPersonInfo> persons = selectedPersons.getList_person_all();
        for (ContactPersonInfo contact : persons) {
            if (!StringUtils.isEmpty(contact.getPuid())) {
                puids.add(contact.getPuid());
            }
        }

        return puids;
    }



    /**
     * fileHelper exists only between onResume and onPause, which detaches it and sets it to null.
     * Use it only while the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fileHelper = new FileHelper();
        fileHelper.attach(this);
        // Recording state events come in pairs: true when paused mid-recording and false on
        // resume. Neither is sent while the recording is locked.
        if (isRecording && !isLocked) {
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
        unregisterSecondReceiver();
        unregisterFirstReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fileHelper.detach();
        fileHelper = null;
        if (isRecording && !isLocked) {
            EventBus.getDefault().post(new RecordStateEvent(true));
        }
        ActivityUtils.hideSoftInput(this, getCurrentFocus());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Taps within 500 ms of the previous one are ignored, which keeps a double tap from
        // sending twice.
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        if (view == backButton) {
            ActivityUtils.hideSoftInput(this, backButton);
            onBackPressed();
        } else if (view == sendButton) {
            MobclickAgent.onEvent(this, "sendMail");
            // Sending is blocked while the "UPLOADTASKSTATE" preference reports a video upload in
            // progress.
            boolean uploadVideo = (Boolean) PreferenceUtil.get(this, "UPLOADTASKSTATE", Boolean.valueOf(false));
            if (uploadVideo) {
                VideoLauncher.showUploadingTip(this, sendButton);
                return;
            }
            ActivityUtils.hideSoftInput(this, sendButton);
            // Empty title and content on an existing notice are set to "" before the checks that
            // follow.
            if (noticeInfo != null) {
                if (TextUtils.isEmpty(noticeInfo.getTitle())) {
                    noticeInfo.setTitle("");
                }

                if (TextUtils.isEmpty(noticeInfo.getContent())) {
                    noticeInfo.setContent("");
                }

                // contentDirty stops the send here, as hasContent does for a new notice below.
                if (contentDirty) {
                    return;
                }
                // For approve notices, type_notice "1" takes the refresh path. All other notices
                // refresh unless they came from a draft.
                if (noticeType == ChatModes.MODE_APPROVE_NOTICE) {
                    if ("1".equals(noticeInfo.getType_notice())) {
                        refreshNoticeData();
                    } else {
                        submitNotice();
                    }
                } else {
                    if (fromDraft) {
                        submitNotice();
                    } else {
                        refreshNoticeData();
                    }
                }
            } else {
                if (mode == ChatModes.MODE_PICTURE) {
                    uploadImagesAndReturn(this.selectedImages);

                } else {
                    if (hasContent) {
                        return;
                    }
                    submitNotice();
                }
            }

        } else if (view.getId() == R.id.choose_camera) {
            openCameraForPictures();
            hideNotePanel();
        } else if (view.getId() == R.id.choose_pick) {
            Intent intent = new Intent();
            intent.setClass(this, AlbumActivity.class);
            intent.putExtra("selectedBmp", (Serializable) selectedImages);
            intent.putExtra("imgMaxSize", maxImageCount);
            intent.putExtra("canChooseOriginalImg", 1);
            // 65314 is the request code for the album result, which is limited to maxImageCount
            // images.
            startActivityForResult(intent, 65314);
            hideNotePanel();
        } else if (view.getId() == R.id.choose_canncel || view.getId() == R.id.rlMain) {

        } else if (view.getId() == R.id.iv_operation) {
            showRecentPicturePopup();
            if (isRecording) {
                // maxReceiverCount works here as a panel switch. 100 opens the operation panel,
                // and 101 asks about the running recording. Any other value does nothing.
                int noticeId = CreateNoticeActivity2.this.maxReceiverCount;
                if (noticeId == 100) {
                    showNotePanel();
                } else if (noticeId == 101) {
                    confirmDiscardRecording();
                }
            } else {
                int noticeId = CreateNoticeActivity2.this.maxReceiverCount;
                if (noticeId == 100) {
                    // commitAllowingStateLoss lets the swap run even after state is saved, at the
                    // cost of the change being lost on restore.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, operationFragment).commitAllowingStateLoss();
                    showNotePanel();
                } else if (noticeId == 101) {
                    hideNotePanel();
                    showSoftKeyboard();
                }
            }
        } else if (view.getId() == R.id.ivDis) {
            ActivityUtils.hideSoftInput(this, findViewById(R.id.ivDis));
        } else if (view.getId() == R.id.ll_UnreadNoticeRemind) {
            Intent remindIntent = new Intent(this, NoticeUnreadRemindActivity.class);
            remindIntent.putExtra("noticeRemindInfo", remindInfo);
            startActivityForResult(remindIntent, 1);
        } else if (view.getId() == R.id.iv_remind) {
            if (mode == ChatModes.MODE_PICTURE) {
                openCameraForPictures();
                hideNotePanel();
            } else {
                Intent remindIntent = new Intent(this, NoticeUnreadRemindActivity.class);
                remindIntent.putExtra("noticeRemindInfo", remindInfo);
                startActivityForResult(remindIntent, 1);
            }
        } else if (view.getId() == R.id.iv_reply_mode) {
            Intent replyIntent = new Intent(this, NoticeReplyModeActivity.class);
            replyIntent.putExtra("replyMode", letterMode);
            startActivityForResult(replyIntent, 65381);
        } else if (view.getId() == R.id.btn_remove) {
            selectedPersons.clear();
        } else if (view.getId() == R.id.btn_remove_cs) {
            copyRecipientSelection.clear();
        }
    }

    private void showFooterPanel() {
        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(operationFragmentTag);
        // The operation fragment is added only once, by tag. Later calls reuse it and only toggle
        // its visibility.
        if (oldFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, operationFragment, operationFragmentTag).commitAllowingStateLoss();
        }
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(voiceFragmentTag);
        if (voiceFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
        }
        hintView.setVisibility(View.GONE);
        int noticeId = CreateNoticeActivity2.this.maxReceiverCount;
        if (noticeId == 100) {
            getSupportFragmentManager().beginTransaction().show(operationFragment).commitAllowingStateLoss();
            showNotePanel();
        } else if (noticeId == 101) {
            hideNotePanel();
            // The hint shows only in the keyboard state, and only while recording or locked.
            if (isRecording || isLocked) {
                hintView.setVisibility(View.VISIBLE);
            }
            showSoftKeyboard();
        }

        if (isRecording && !isLocked) {
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
    }


    /**
     * 新发起通告发送检查
     */
    private class CharCountWatcher implements TextWatcher {
        /**
         * lastCount holds the trimmed length before the edit and is compared in afterTextChanged.
         */
        int lastCount = 0;
        private int length;

        public CharCountWatcher(int length2) {
            this.length = length2;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastCount = s.toString().trim().length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            int lastRemoved = s.toString().trim().length();
            // This holds whenever the old or the new trimmed length is nonzero. Only edits that
            // leave the field blank or whitespace only skip the update.
            if ((lastCount == 0 && lastRemoved > 0) ||
                    (lastCount > 0 && lastRemoved == 0) ||
                    (lastCount > 0 && lastRemoved > 0)) {
                updateSendButtonState();

            }
        }

        /**
         * Counts characters with codes 1 to 126 as half a unit and all others as one, then rounds
         * half up. "ab中" gives 2, and "abc" gives 1.5, which rounds to 2.
         */
        private int getLength(CharSequence c) {
            double len = 0;
            for (int i = 0; i < c.length(); i++) {
                int tmp = c.charAt(i);
                if (tmp > 0 && tmp < 127) {
                    len += 0.5;
                } else {
                    len++;
                }
            }
            return (int) Math.round(len);
        }
    }



}
