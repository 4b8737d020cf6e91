package com.elnoren.mobile.notify.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.manager.ChatForwarder;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ShareAttachmentHelper;
import com.elnoren.mobile.note.NoteAttachmentManager;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.db.NotifyHistoryDao;
import com.elnoren.mobile.notify.event.NoticeUpdatedEvent;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.record.view.RecordHost;
import com.elnoren.reminder.util.RemindHelper;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.HttpTask;
import com.fanzhou.task.TaskListener;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.Http;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that uploads a notice, attaches red packets and reminders to it, and records who it was
 * sent to as send history.
 */
public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, InputBarListener, RecordHost.RecordListener {
    protected View loadingView;
    private boolean hasContent = false;
    private boolean contentDirty = false;
    protected NoticeInfo notice;
    /**
     * Static, so every instance of this screen shares one selection and it outlives the activity.
     * The chat-forwarding step reads it.
     */
    public static SelPersonInfo selectedPersons = new SelPersonInfo();
    /**
     * Single thread, so red-packet attach requests run one at a time, in the order they are
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    public String defaultType = "通知";
    private String courseId;
    private String clazzId;
    private NoteAttachmentManager attachmentManager;
    private NotifyHistoryDao dataHelper;
    protected TextView headerText;
    private boolean canChangeReceiver = true;

    // 输入内容在空与非空之间变化时刷新发送按钮状态
    private class CharCountWatcher implements TextWatcher {
        private int maxLength;
        int lastLength = 0;

        public CharCountWatcher(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.toString().trim().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int curLength = s.toString().trim().length();
            // Refreshes the send button on every edit, except when the trimmed text was empty
            // before and is still empty after.
            if (lastLength == 0 && curLength > 0 || lastLength > 0 && curLength == 0 || lastLength > 0 && curLength > 0) {
                updateSendButtonState();
            }
        }

        // ASCII 字符按半个字计算
        private int weightedLength(CharSequence text) {
            double length = 0.0;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                length += ch > 0 && ch < 127 ? 0.5 : 1;
            }
            return (int) Math.round(length);
        }
    }

    /**
     * Only type 19 attachments are sent, and every packet gets the same title and sid. If the
     * executor is shut down, the request is dropped without notice. A JSONException abandons the
     * whole batch.
     */
    private void sendRedPacketAttachments(String userInfo, NoticeUploadParam param) {
        ArrayList<Attachment> atts = attachmentManager.getAttachmentsByType(Attachment.class, 19);
        if (atts == null || atts.isEmpty()) {
            return;
        }
        RedPaperParam rpParam = new RedPaperParam();
        rpParam.setSid(userInfo);
        rpParam.setName(buildTitle(param));
        rpParam.setStype("5");
        JSONArray arr = new JSONArray();
        try {
            for (Attachment att : atts) {
                AttRedPacket packet = att.getAtt_red_packet();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id", packet.getId());
                jsonObj.put("attachs", JsonHelper.getInstance().toJson(rpParam));
                arr.put(jsonObj);
            }
            if (arr.length() > 0) {
                String url = ApiUrls.getRedPacketAttachUrl();
                List<NameValuePair> values = new ArrayList();
                values.add(new BasicNameValuePair("redpacketAttach", arr.toString()));
                HttpTask task = new HttpTask<>(getApplicationContext(), url, values,
                        RedpacketAttchResult.class, new TaskListener() {});
                if (!executor.isShutdown()) {
                    task.executeOnExecutor(executor, new String[0]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Title comes from the first of these that applies: explicit title, content, images,
     * attachments, then defaultType.
     */
    private String buildTitle(NoticeUploadParam param) {
        String title = param.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(param.getContent())) {
            // Content longer than 30 characters becomes its first 28 plus "...". For example, 40
            // characters gives 31. Content of exactly 30 is kept whole.
            if (param.getContent().length() > 30) {
                return param.getContent().substring(0, 28) + "...";
            }
            return param.getContent();
        }
        if (param.getImageItems() != null && param.getImageItems().size() > 0) {
            return "[图片]";
        }

        ArrayList<Attachment> atts = attachmentManager.getAttachments();
        if (atts != null && !atts.isEmpty()) {
            // Any attachment that is not a red packet gives "[附件]". "[红包]" only when every
            // attachment is a red packet.
            for (Attachment att : atts) {
                if (att.getAtt_red_packet() == null) {
                    return "[附件]";
                }
            }
            return "[红包]";
        }
        return defaultType;
    }

    /**
     * Builds one history entry per non-null receiver, with target types 1 group, 4 class, 2
     * department, 3 person and 5 chat group. A single receiver is stored as itself. Several are
     * stored only as one combined type 6 entry. notifyType is 1 when the stored preference differs
     * from "100". A missing key reads as "100", which gives 0.
     */
    private void saveSendHistory(
            SelPersonInfo selectedPersons) {
        boolean isAttendenceNotify = !"100".equals(PreferenceUtil.getString(this,
                "sendCandidate_xr", "100"));
        int notifyType = isAttendenceNotify ? 1 : 0;
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        ArrayList<Group> groups = selectedPersons.list_group;
        ArrayList<Clazz> clazzes = selectedPersons.list_clazz;
        ArrayList<ContactsDepartmentInfo> departs = selectedPersons.list_dept;
        ArrayList<ContactPersonInfo> persons = selectedPersons.list_person;
        ArrayList<AttChatGroup> chatGroups = selectedPersons.list_chat_group;

        List<NotifyHistory> histories = new ArrayList<NotifyHistory>();
        if (groups != null) {
            for (Group g : groups) {
                if (g == null) {
                    continue;
                }
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(g.getId());
                history.setTargetType(1);
                history.setJson(JsonHelper.getInstance().toJson(g));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (clazzes != null) {
            for (Clazz c : clazzes) {
                if (c == null) {
                    continue;
                }
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(c.id);
                history.setTargetType(4);
                history.setJson(JsonHelper.getInstance().toJson(c));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (departs != null) {
            for (ContactsDepartmentInfo d : departs) {
                if (d == null) {
                    continue;
                }
                // 记入数据库
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(d.getId());
                history.setTargetType(2);
                history.setJson(JsonHelper.getInstance().toJson(d));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (persons != null) {
            for (ContactPersonInfo p : persons) {
                if (p == null) {
                    continue;
                }
                // 记入数据库
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(p.getPuid());
                history.setTargetType(3);
                // The earlier record is looked up before serialising, so a borrowed picture ends
                // up in the stored JSON. This also changes the picture on the selected person
                // object itself.
                NotifyHistory history1 = dataHelper.findOne(uid, p.getPuid(), 3, notifyType);
                // 头像为空时沿用历史记录中的头像
                if (TextUtils.isEmpty(p.getPic()) && history1 != null) {
                    p.setPic(history1.getContactPersonInfo().getPic());
                }
                history.setJson(JsonHelper.getInstance().toJson(p));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (chatGroups != null) {
            for (AttChatGroup aGroup : chatGroups) {
                if (aGroup == null) {
                    continue;
                }
                NotifyHistory history = new NotifyHistory();
                history.setUserId(uid);
                history.setId(aGroup.getGroupId());
                history.setTargetType(5);
                history.setJson(JsonHelper.getInstance().toJson(aGroup));
                history.setUpdateTime(System.currentTimeMillis());
                history.setNotifyType(notifyType);
                histories.add(history);
            }
        }
        if (histories.isEmpty()) {
            return;
        }
        if (histories.size() == 1) {
            if (shouldSaveHistory(uid, histories.get(0)))
                dataHelper.save(histories.get(0));
        } else {// 接收组要另存一份
            NotifyHistory history = new NotifyHistory();
            history.setUserId(uid);
            history.setTargetType(6);
            history.setListReceverGroup(histories);
            // Called after the member list is set, so the list is in place when the group id is
            // created.
            history.createReceverGroupId();
            history.setJson(JsonHelper.getInstance().toJson(histories));
            history.setUpdateTime(System.currentTimeMillis());
            history.setNotifyType(notifyType);
            if (shouldSaveHistory(uid, history))
                dataHelper.save(history);
        }
        // Runs whenever at least one entry was built, even if shouldSaveHistory skipped the save.
        trimHistory(notifyType);
    }

    /**
     * New entries are always saved. An existing entry is saved again unless its stored useType is
     * 1.
     */
    private boolean shouldSaveHistory(String uid, NotifyHistory history) {
        boolean exists = dataHelper.exists(history);
        if (!exists)
            return true;
        // 已存在时, 使用类型为1的记录不再保存
        NotifyHistory history2 = dataHelper.findOne(uid, history.getId(), history.getTargetType(), history.getNotifyType());
        if (history2.getUseType() != 1)
            return true;
        return false;
    }

    /**
     * Entries with useType 1 are never deleted and do not count toward the limit. Deletion starts
     * at the front of the list in the order the query returns it. For example, 35 candidates means
     * the first 5 are deleted.
     */
    private void trimHistory(int notifyType) {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // 只保留最多30条记录
        List<NotifyHistory> histories = dataHelper.queryByUserOrdered(uid, notifyType);
        List<NotifyHistory> needDelete = new ArrayList<NotifyHistory>();
        for (NotifyHistory old : histories) {
            if (old.getUseType() == 1) {
                continue;
            }
            needDelete.add(old);
        }
        if (needDelete.size() > 30) {
            int size = needDelete.size() - 30;
            for (int k = 0; k < size; k++) {
                NotifyHistory nh = needDelete.get(k);
                if (nh != null)
                    dataHelper.deleteOne(nh.getUserId(), nh.getId(), nh.getTargetType(), nh.getNotifyType());
            }
        }
    }

    /**
     * The posted event carries the id of the notice field, or 0 when it is null, not the noticeId
     * argument.
     */
    protected void finishWithResult(int noticeId, String idCode) {
        int id = 0;
        if (notice != null) {
            id = notice.getId();
        }
        EventBus.getDefault().post(new NoticeUpdatedEvent(id));
        setResult(RESULT_OK);
        finish();
    }

    private void uploadNotice(final int noticeId, final String idCode, boolean isTempSave, final List<Attachment> attachments) {
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.getNoticeUrl(this, noticeId, idCode, null, 1);
        new HttpTask<NoticeInfo>(this, url, NoticeInfo.class, null) {

            @Override
            protected TMsg<NoticeInfo> loadData(String... arg0) {
                TMsg<NoticeInfo> result = super.loadData(arg0);
                if (result.getResult() == 1) {
                    String url = ApiUrls.getNoticeActivityUrl();
                    List<NameValuePair> nameValuePairs = buildAttachParams(noticeId + "");
                    if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
                        Http.post(url, nameValuePairs);
                    }
                }
                return result;
            }

            @Override
            protected void onLoaded(TMsg<NoticeInfo> result) {
                if (result.getResult() == 1) {
                    NoticeInfo noticeInfo = result.getMsg();
                    if (!attachments.isEmpty()) {
                        List<RemindBean> remindBeans = new ArrayList<>();
                        List<Attachment> remindAttachments = new ArrayList<>();
                        String jsonNotice = null;
                        for (Attachment att : attachments) {
                            // The notice JSON is built once, on the first attachment, even if that
                            // attachment has no reminder.
                            if (jsonNotice == null) {
                                Attachment oriAtt = ForwardHelper.createNoticeAttachment(noticeInfo);
                                jsonNotice = JsonHelper.getInstance().toJson(oriAtt);
                            }
                            AttRemind attRemind = att.getAtt_remind();
                            if (attRemind == null) continue;
                            // A remindId of 0 means the reminder has not been created yet, so it
                            // is added in one batch. Any other id updates the existing reminder.
                            if (attRemind.getRemindId() == 0) {
                                if (attRemind.getRemindBean() != null) {
                                    remindAttachments.add(att);
                                    remindBeans.add(attRemind.getRemindBean());
                                }
                            } else {
                                RemindHelper.updateRemind(CreateNoticeActivity2.this, att.getAtt_remind().getCreatTime(), jsonNotice);
                            }
                        }

                        if (!remindBeans.isEmpty()) {
                            List<RemindBean> baseBeans = RemindHelper.addReminds(CreateNoticeActivity2.this, remindBeans, jsonNotice);
                            for (Attachment att : remindAttachments) {
                                AttRemind attRemind = att.getAtt_remind();
                                for (RemindBean baseResult : baseBeans) {
                                    // Matches by reference, so only bean instances that addReminds
                                    // hands back get an id. The bean is then cleared so the
                                    // reminder is not added again.
                                    if (baseResult == attRemind.getRemindBean()) {
                                        attRemind.setRemindId(baseResult.getId());
                                        attRemind.setRemindBean(null);
                                    }
                                }
                            }
                        }
                    }
                }

                finishWithResult(noticeId, idCode);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadData((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onLoaded((TMsg<NoticeInfo>) result);
            }
        }.execute();

    }

    /**
     * Returns null when there are no attachments. Otherwise it builds one "data" field shaped like
     * {"noticeid":"12","activeids":[{"activeid":...}]}. A JSONException leaves the list empty, and
     * the caller treats that the same as null and skips the post.
     */
    private List<NameValuePair> buildAttachParams(String noticeId) {
        ArrayList<Attachment> atts = loadAttachments();
        if (atts.isEmpty()) {
            return null;
        }
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        try {
            JSONObject obj = new JSONObject();
            obj.put("noticeid", noticeId);

            JSONArray array = new JSONArray();
            for (Attachment att : atts) {
                JSONObject item = new JSONObject();
                item.put("activeid", att.getId());
                array.put(item);
            }
            obj.put("activeids", array);

            NameValuePair param = new BasicNameValuePair("data", obj.toString());
            result.add(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Forwards only to selected classes that have a non-empty chat id. The screen finishes once
     * forwarding completes. If there are no attachments to share, nothing is forwarded and the
     * screen stays open.
     */
    private void shareAttachments(final NoticeInfo noticeInfo) {
        List<Attachment> atts = ShareAttachmentHelper.buildAttachments(CreateNoticeActivity2.this, noticeInfo);
        if (atts != null && !atts.isEmpty()) {
            ChatForwarder chatForwarder = new ChatForwarder(this);

            for (Clazz chatGroup : selectedPersons.list_clazz) {
                String groupId = chatGroup.chatid;
                if (!TextUtils.isEmpty(groupId))
                    chatForwarder.addChatId(groupId);
            }
            chatForwarder.forward(atts, new TaskListener() {

                @Override
                public void onPostExecute(Object result) {
                    finishWithResult(noticeInfo.getId(), noticeInfo.getIdCode());
                }
            });
        }
    }

    private void setSubmitting(boolean value) {
        this.hasContent = value;
    }

    private void setUploading(boolean value) {
        this.contentDirty = value;
    }

}
