/*
 * Shows the course resource list and forwards the attachments, pictures or source data carried in
 * the launch extras to a course or class the user picks. A tap on a course or class opens a
 * ForwardDialog, and its callbacks choose a path. Editing opens CourseEditorActivity. Forwarding
 * to course materials uses CoursePicker and then a Retrofit call. Forwarding to a group goes to
 * ForwardToGroupEditorActivity, first loading the course topic through a loader if the course has
 * no classes. Chat forwarding builds ConversationInfo targets, stores them in pendingConversations
 * (and pictureItems for forward mode 2), launches ShareToChatActivity for confirmation, and sends
 * through ChatForwarder when onActivityResult gets RESULT_OK.
 */
package com.elnoren.mobile.forward;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.aphone.ui.course.CoursePicker;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiConstants;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ChatForwarder;
import com.elnoren.mobile.chat.manager.CourseCacheManager;
import com.elnoren.mobile.editor.CourseEditorActivity;
import com.elnoren.mobile.group.ui.ConversationOpener;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.ui.ForwardDialog;
import com.elnoren.mobile.resource.ui.ResourceListFragment;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForwardCourseActivity extends BaseActivity implements View.OnClickListener {
    //选择班级
    private static final int REQUEST_CLAZZ_SELECTOR = 0x6810;
    //转发到小组
    private static final int REQUEST_GROUP_SELECTOR = 0x6811;
    //转发编辑
    private static final int REQUEST_EDITOR = 0x6812;
    private static final int REQUEST_FORWARD_EXTRA = 0X6813;
    //分享到群聊
    private static final int REQUEST_SHARE_CHAT = 0x6814;
    //分享图片
    private static final int REQUEST_SHARE_PICTURES = 0x6815;
    //加载话题
    private static final int LOADER_TOPIC = 0X8601;
    //目标群构成列表
    List<ConversationInfo> pendingConversations;
    //图片构成列表
    List<ImageItem> pictureItems;
    //转发参数
    private ForwardParams forwardParams;
    //源数据
    private SourceData sourceData;
    //transparent loading
    private View loadingView;
    //loading text
    private TextView loadingText;
    //课程资源
    private ResourceListFragment resourceFragment;
    //课程列表数据
    private List<Course> courses = new ArrayList<>();
    //附件列表
    private ArrayList<Attachment> attachments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_course);
        //读取intent中携带的信息
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // forwardParams is read only when extras exist, yet most paths below call
            // forwardParams.getForwardMode() with no null check, so the launching intent must
            // carry "forwardParams".
            forwardParams = bundle.getParcelable("forwardParams");
            List<Attachment> attachmentList = forwardParams.getAttachmentList();
            sourceData = bundle.getParcelable("sourceData");
            //收集附件
            attachments.addAll(attachmentList);
        }
        //创建课程资源
        resourceFragment = ResourceListFragment.newInstance(bundle);
        // The fragment gets the same extras bundle, which may be null, and onBackPressed lets it
        // consume back presses before the activity does.
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, resourceFragment).commit();
        initViews();
        // Fills the courses list from the cache so handleResourceSelected can attach the cached
        // class lists to a tapped course.
        loadCourses();
    }

    private void initViews() {
        // The transparent loading overlay stays hidden until loadTopic shows it, and deliverResult
        // hides it again.
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
    }

    private void loadCourses() {
        // A null cache leaves courses empty, and tapped courses then keep whatever clazzList they
        // already carry.
        List<Course> cacheCourses = CourseCacheManager.getInstance(this).getCourseList();
        if (cacheCourses != null) {
            courses.addAll(cacheCourses);
        }
    }

    /**
     * Decides the dialog's share mode. A Course with exactly one attachment gets 0 when
     * isForwardable() is true and 1 otherwise. A Course with zero or several attachments gets 0.
     * Any other content, such as a Clazz, gets 1. For example, a course with one attachment of a
     * type not in the isForwardable set opens the dialog in mode 1.
     */
    public void handleResourceSelected(Resource data) {
        // A rapid second tap is dropped so two dialogs do not open.
        if (CommonUtils.isFastClick()) return;
        Object object = data.getContents();
        //课程
        if (object instanceof Course) {
            Course course = (Course) object;
            // Copies the class list from every cached course with the same id, so the last match
            // wins. With no match, the tapped course keeps its own list.
            for (Course c : courses) {
                if (StringUtils3.isEqual(course.id, (c.id))) {
                    course.clazzList = c.clazzList;
                }
            }
            if (attachments != null) {
                if (attachments.size() == 1) {
                    //根据附件是否可直接转发决定弹窗模式
                    if (isForwardable()) {
                        showForwardDialog(object, 0);
                    } else {
                        showForwardDialog(object, 1);
                    }
                } else {
                    showForwardDialog(object, 0);
                }
            }
        } else {
            showForwardDialog(object, 1);
        }
    }

    private void showForwardDialog(Object data, int shareMode) {
        // The dialog's forwardMode is 1 only when the params' forward mode is 2; every other mode
        // maps to 0.
        int forwardMode = forwardParams.getForwardMode() == 2 ? 1 : 0;
        ForwardDialog dialog = new ForwardDialog(data, getCurrentFocus(), this, shareMode, forwardMode);
        dialog.show();
        // All dialog actions are handled by itemActionListener below.
        dialog.setForwardDialogListener(itemActionListener);
    }

    private void loadTopic(String id, String bbsid) {
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", FanyaApiUrls.getCourseTopicUrl(id));
        // Destroying first matters because initLoader reuses an existing loader with the same id
        // along with its old args. This makes each call fetch fresh data with the new callbacks,
        // which hold the new bbsid.
        getLoaderManager().destroyLoader(LOADER_TOPIC);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("话题正在加载…");
        // The bbsid is not part of the request; it rides in ResultLoaderCallbacks so handleResult
        // can forward to that group once the topic loads with status 1.
        getLoaderManager().initLoader(LOADER_TOPIC, bundle, new ResultLoaderCallbacks(bbsid));
    }

    //转发弹窗回调
    private ForwardDialog.ForwardDialogListener itemActionListener = new ForwardDialog.ForwardDialogListener() {
        @Override
        public void onEdit(Object data) {
            // The cast requires onEdit to receive Course data.
            Course course = (Course) data;
            //编辑
            openEditor(course);
        }

        @Override
        public void onForwardToCourse(Object data) {
            //转发到课程资料
            Course course = (Course) data;
            // The attachment type check here uses the same rule as the dialog mode choice, so
            // forwarding to course materials is refused for mode 2 and for single attachments of
            // unlisted types.
            if(isForwardable()) {
                selectResource(course);
            } else {
                ToastUtil.showToast(ForwardCourseActivity.this, "暂不支持的转发类型");
            }
        }

        @Override
        public void onForwardToGroup(Object data) {
            //转发到小组
            if (data instanceof Course) {
                Course course = (Course) data;
                // A course with classes forwards straight to its bbsid. A course without classes
                // loads its topic first, and forwardToGroup runs only if that load returns status
                // 1.
                if (course.clazzList != null && !course.clazzList.isEmpty()) {
                    forwardToGroup(course.bbsid);
                }  else {
                    loadTopic(course.id, course.bbsid);
                }
            } else {
                Clazz clazz = (Clazz) data;
                forwardToGroup(clazz.bbsid);
            }
        }

        @Override
        public void onForwardToChat(Object data) {
            //转发到群聊
            if (data instanceof Course) {
                Course course = (Course) data;
                // For example, a course with three classes opens ClazzSelectorActivity, one class
                // goes straight to forwardToClazz, and a null or empty list only shows a toast.
                if (course.clazzList != null && course.clazzList.size() > 1) {
                    //若超过1个班级，跳转至选择班级页面进行群聊转发；反之，直接转发
                    selectClazz(course);
                } else {
                    List<Clazz> clazzList = course.clazzList;
                    if (clazzList != null && !clazzList.isEmpty()) {
                        Clazz clazz = course.clazzList.get(0);
                        //转发到班级
                        forwardToClazz(clazz);
                    } else {
                        ToastUtil.showToast(ForwardCourseActivity.this, "暂无班级");
                    }
                }
            } else {
                Clazz clazz = (Clazz) data;
                forwardToClazz(clazz);
            }
        }
    };

    private void selectResource(Course course) {
        // CoursePicker returns the chosen folder resource, and the callback forwards into that
        // folder of the same course.
        CoursePicker.pick(this, course.id, course.name, new CoursePicker.CoursePickerCallback() {
            @Override
            public void onResourceSelected(Resource resource) {
                forwardToCourse(course, resource);
            }
        });
    }

    private void forwardToCourse(Course course, Resource resource) {
        // The folder id is sent as a string, with -1 mapped to "0". For example, cfid 42 is sent
        // as "42" and cfid -1 as "0".
        FolderInfo folderInfo = ResourceUtils.getFolderInfo(resource);
        List<Resource> forwardMessageBodies = ForwardResourceBuilder.getInstance().buildResources(sourceData, forwardParams);
        // An empty build result means nothing in the source is forwardable, so no request is made.
        if (forwardMessageBodies.isEmpty()) {
            ToastUtil.showToast(this, "暂不支持的转发类型");
            return;
        }
        String selectInfo = buildSelectInfo(forwardMessageBodies);
        // The call is asynchronous. The activity finishes with RESULT_OK only when the response
        // JSON has "status" true; a false status shows a failure toast and keeps the activity
        // open.
        NetworkClient.getInstance().baseUrl(ApiConstants.STUDY_BASE_URL).create(TeachingPlanApi.class)
                .forwardSwiftCourseData(course.id,
                folderInfo.getCfid() == -1 ? "0" : "" + folderInfo.getCfid(), selectInfo, false)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String targetCoure = response.body();
                            JSONObject jsonObject = new JSONObject(targetCoure);
                            boolean status = jsonObject.optBoolean("status");
                            if (status) {
                                ToastUtil.showToast(ForwardCourseActivity.this, "转发成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(ForwardCourseActivity.this, "转发失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ToastUtil.showToast(ForwardCourseActivity.this, "转发失败");
                    }
                });
    }

    private String buildSelectInfo(List<Resource> forwardMessageBodies) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The list is stored as the serialized output of JsonHelper under the single key
            // "selectInfo". If put throws, the method returns "{}".
            jsonObject.put("selectInfo", JsonHelper.getInstance().toJson(forwardMessageBodies));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 附件是否可直接发送
     */
    private boolean isForwardable() {
        // Mode 2 always returns false. Two or more attachments return true without checking types.
        // A single attachment returns true only for the listed type codes. No attachments returns
        // false.
        if (forwardParams.getForwardMode() == 2) {
            return false;
        }
        if (attachments != null && !attachments.isEmpty()) {
            if (attachments.size() > 1) {
                return true;
            } else {
                int type = attachments.get(0).getAttachmentType();
                return type == 18 ||
                        type == 2 ||
                        type == 3 ||
                        type == 4 ||
                        type == 6 ||
                        type == 1 ||
                        type == 25 ||
                        type == 41;
            }
        }
        return false;
    }

    private void openEditor(Course course) {
        // This support check has its own set of type codes, which differs from isForwardable, so a
        // type can be editable without being directly forwardable, or the reverse.
        if (!isEditorSupported()) {
            ToastUtil.showToast(this, "暂不支持的转发类型");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("courseId", course.id);
        bundle.putString("classId", "");
        // The editor is started for this course with an empty class id and the full forwardParams.
        // A RESULT_OK from it finishes this activity through the REQUEST_EDITOR branch in
        // onActivityResult.
        bundle.putInt("mode", 3);
        bundle.putInt("from", 0);
        bundle.putParcelable("forwardParams", forwardParams);
        //转发到编辑页面
        FragmentLauncher.startForResult(this, CourseEditorActivity.class, bundle, REQUEST_EDITOR);
    }

    private boolean isEditorSupported() {
        //该转发模式不支持编辑
        if (forwardParams.getForwardMode() == 2) {
            return false;
        }
        // Only the first attachment's type decides, so at least one attachment must be present
        // when this runs.
        int type = attachments.get(0).getAttachmentType();
        return type == 18 ||
                type == 2 ||
                type == 3 ||
                type == 4 ||
                type == 6 ||
                type == 17 ||
                type == 29 ||
                type == 26;
    }

    private void forwardToGroup(String bbsid) {
        // A course or class without a bbsid cannot be forwarded to a group.
        if (StringUtils3.isEmpty(bbsid)) {
            ToastUtil.showToast(this, "小组bbsid不能为空");
            return;
        }

        Intent intent = new Intent(this, ForwardToGroupEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("forwardParams", forwardParams);
        bundle.putString("bbsid", bbsid);
        intent.putExtras(bundle);
        // When the group editor returns RESULT_OK, this activity passes RESULT_OK back and
        // finishes.
        startActivityForResult(intent, REQUEST_GROUP_SELECTOR);
    }

    private void selectClazz(Course course) {
        Intent intent = new Intent(this, ClazzSelectorActivity.class);
        Bundle bundle = new Bundle();
        // The tapped course itself is changed here: its chapter list is emptied and its class list
        // is replaced by the copies sent to the selector.
        course.chapterList = new ArrayList<>();
        ArrayList<Clazz> clazzList = course.clazzList;
        ArrayList<Clazz> clazzArrayList = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            Clazz copy = clazz.copy();
            if (copy != null) {
                // The copies drop their course back-reference, and a null copy is skipped.
                // onActivityResult restores the reference from the returned course before the
                // titles, which read clazz.course.name, are built.
                copy.course = null;
                clazzArrayList.add(copy);
            }
        }
        course.clazzList = clazzArrayList;
        bundle.putParcelable("course", course);
        bundle.putParcelableArrayList("clazzList", clazzArrayList);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CLAZZ_SELECTOR);
    }

    private void forwardToClazz(Clazz clazz) {
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setId(clazz.chatid);
        // A class with an empty name is titled as the default class. For example, course "Math"
        // with class "A1" gives the title "Math(A1)" and content "A1", while an unnamed class
        // gives "Math默认班级". clazz.course must be set because its name and imageurl are read here.
        if (StringUtils3.isEmpty(clazz.name)) {
            conversationInfo.setTitle(clazz.course.name + "默认班级");
            conversationInfo.setContent(new SpannableString("默认班级"));
        } else {
            conversationInfo.setTitle(clazz.course.name + "(" + clazz.name + ")");
            conversationInfo.setContent(new SpannableString(clazz.name));
        }
        conversationInfo.setType(11);
        conversationInfo.setPic(clazz.course.imageurl);
        shareToClazzChat(conversationInfo, clazz);
    }

    private void shareToClazzChat(ConversationInfo conversationInfo, Clazz clazz) {
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        conversationInfoList.add(conversationInfo);
        // Mode 2 skips the attachment flow and sends the source pictures instead.
        if (forwardParams.getForwardMode() == 2) {
            //分享图片
            sharePictures(conversationInfoList);
        } else {
            //分享附件
            pendingConversations = conversationInfoList;
            //跳转至分享页面
            Intent intent = new Intent(this, ShareToChatActivity.class);
            if (StringUtils3.isEmpty(clazz.name)) {
                intent.putExtra("title",
                        "发送给 默认班级(" + clazz.studentcount + " 人)");
            } else {
                intent.putExtra("title",
                        getString(R.string.comment_send_to) + clazz.name + "(" + clazz.studentcount + "人)");
            }
            // Only the first attachment is passed as the preview, so attachments must not be empty
            // on this path.
            intent.putExtra("attachment",attachments.get(0));
            startActivityForResult(intent, REQUEST_SHARE_CHAT);
        }
    }

    private void forwardAttachments(ConversationInfo conversationInfo) {
        if (attachments != null && !attachments.isEmpty()) {
            //转发到群聊
            ChatForwarder chatForwarder = new ChatForwarder(this);
            chatForwarder.setConversation(conversationInfo);
            chatForwarder.forwardAttachments(attachments, new TaskCallback() {
                @Override
                public void onPostExecute(Object value) {
                    // The callback value is compared with Integer codes: 1 opens the conversation,
                    // 2 means failure and 6 means the class is muted. The activity finishes with
                    // RESULT_OK on every code, including unknown ones.
                    if (value.equals(1)) {
                        ConversationOpener conversationOpener = new ConversationOpener();
                        conversationOpener.open(ForwardCourseActivity.this, conversationInfo);
                        ToastUtil.showToast(ForwardCourseActivity.this, "转发成功");
                    } else if (value.equals(2)) {
                        ToastUtil.showToast(ForwardCourseActivity.this, "转发失败");
                    } else if (value.equals(6)) {
                        //班级被禁言
                        ToastUtil.showToast(ForwardCourseActivity.this, "该班级已禁言");
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    /**
     * 转发到多个班级群聊
     */
    private void forwardToClazzes(List<Clazz> clazzes) {
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        // Unlike forwardToClazz, each title always wraps the class name in parentheses and has no
        // default-class fallback.
        for (Clazz clazz : clazzes) {
            ConversationInfo conversationInfo = new ConversationInfo();
            conversationInfo.setId(clazz.chatid);
            conversationInfo.setTitle(clazz.course.name + "(" + clazz.name
                    + ")");
            conversationInfo.setContent(new SpannableString(clazz.name));
            conversationInfo.setType(11);
            conversationInfo.setPic(clazz.course.imageurl);
            conversationInfoList.add(conversationInfo);
        }
        if (forwardParams.getForwardMode() == 2) {
            sharePictures(conversationInfoList);
        } else {
            shareWithConfirm(conversationInfoList);
        }
    }

    private void sharePictures(List<ConversationInfo> conversationInfoList) {
        // The pictures come from forwardParams.getSourceData(), not from the sourceData field. The
        // cast to ArrayList is needed by putParcelableArrayListExtra.
        ArrayList<ForwardPictureInfo> pictureInfoList = (ArrayList<ForwardPictureInfo>) forwardParams.getSourceData().getPictureInfoList();
        // With no pictures, nothing is launched and the activity stays open.
        if (pictureInfoList.isEmpty()) return; //若没有图片直接返回
        List<ImageItem> preImageItems = new ArrayList<>();
        for (ForwardPictureInfo pictureInfo : pictureInfoList) {
            ImageItem item = new ImageItem();
            item.setImagePath(pictureInfo.getLocalPath());
            item.setImgUrl(pictureInfo.getImgUrl());
            preImageItems.add(item);
        }
        pendingConversations = conversationInfoList;
        // The converted items are kept because the REQUEST_SHARE_PICTURES result sends these
        // stored items, not a list returned by the confirmation screen.
        pictureItems = preImageItems;
        //跳转至ShareToChatActivity
        Intent intent = new Intent(this, ShareToChatActivity.class);
        intent.putExtra("title",
                getString(R.string.comment_send_to));
        intent.putParcelableArrayListExtra("pictureList", pictureInfoList);
        startActivityForResult(intent, REQUEST_SHARE_PICTURES);
    }

    private void sendMessageBodies(final List<ConversationInfo> conversations, String from, List<ImageItem> selectedBmp) {
        //附件
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        // The attachments copied here only decide whether sending happens; only messageBodies are
        // passed to ChatForwarder below.
        attachmentList.addAll(forwardParams.getAttachmentList());
        //消息内容
        List<ChatMessageBody> messageBodies = new ArrayList<>();
        //处理图片
        if (selectedBmp != null && !selectedBmp.isEmpty()) {
            for (ImageItem imageItem : selectedBmp) {
                ChatMessageBody bmpBody = ForwardHelper.createImageMessageBody(imageItem);
                if (bmpBody != null) messageBodies.add(bmpBody);
            }
        }
        //处理附加文字信息
        if (!TextUtils.isEmpty(from)) {
            ChatMessageBody fromBody = ForwardHelper.createTextMessageBody(from);
            messageBodies.add(fromBody);
        }
        //若附件或消息不为空,发送消息
        if (!attachmentList.isEmpty() || !messageBodies.isEmpty()) {
            ChatForwarder chatForwarder = new ChatForwarder(this);
            chatForwarder.setConversations(conversations);
            chatForwarder.sendMessages(messageBodies, new TaskCallback() {
                @Override
                public void onPostExecute(Object o) {
                    // Code 1 opens every target conversation. Codes 2, 6 and 7 show failure, muted
                    // and self-chat toasts. Any code finishes the activity with RESULT_OK.
                    if (o.equals(1)) {
                        //打开会话
                        ConversationOpener conversationOpener = new ConversationOpener();
                        for (ConversationInfo conversationInfo : conversations) {
                            conversationOpener.open(ForwardCourseActivity.this, conversationInfo);
                        }
                        ToastUtil.showToast(ForwardCourseActivity.this, "转发成功");
                    } else if (o.equals(2)) {
                        ToastUtil.showToast(ForwardCourseActivity.this, "转发失败");
                    } else if (o.equals(6)) {
                        ToastUtil.showToast(ForwardCourseActivity.this, "该群聊已禁言");
                    } else if (o.equals(7)) {
                        ToastUtil.showToast(ForwardCourseActivity.this, "不能跟自己聊天");
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
    
    private void shareWithConfirm(List<ConversationInfo> conversationInfoList) {
        // pendingConversations must be set before launching, because the REQUEST_SHARE_CHAT result
        // passes it to sendAttachments.
        pendingConversations = conversationInfoList;
        Intent intent = new Intent(this, ShareToChatActivity.class);
        intent.putExtra("title", "确认发送");
        intent.putExtra("attachment", attachments.get(0));
        startActivityForResult(intent, REQUEST_SHARE_CHAT);
    }

    /**
     * 最后一步：发送附加消息及附件，完成分享
     *
     * @param conversations       目标群构成列表
     * @param from                附加文字信息
     * @param selectedPictureList 选中的图片集合
     */
    private void sendAttachments(final List<ConversationInfo> conversations, String from,
                                 List<ImageItem> selectedPictureList) {
        //消息内容
        List<ChatMessageBody> bodyList = new ArrayList<>();
        //处理附加文字
        if (!TextUtils.isEmpty(from)) {
            bodyList.add(ForwardHelper.createTextMessageBody(from));
        }
        //处理图片
        if (selectedPictureList != null && !selectedPictureList.isEmpty()) {
            for (ImageItem imageItem : selectedPictureList) {
                ChatMessageBody bmpBody = ForwardHelper.createImageMessageBody(imageItem);
                if (bmpBody != null) bodyList.add(bmpBody);
            }
        }
        //若附件不为空，发送附件+消息
        if (attachments != null && !attachments.isEmpty()) {
            ChatForwarder chatForwarder = new ChatForwarder(this);
            chatForwarder.setConversations(conversations);
            // The attachments and the extra bodies go to all conversations in one call. The result
            // codes are handled the same way as in sendMessageBodies.
            chatForwarder.forwardAttachmentsWithMessages(attachments, bodyList, new TaskCallback() {
                @Override
                public void onPostExecute(Object value) {
                    if (value.equals(1)) {
                        //打开会话
                        ConversationOpener conversationOpener = new ConversationOpener();
                        for (ConversationInfo conversationInfo : conversations) {
                            conversationOpener.open(ForwardCourseActivity.this, conversationInfo);
                        }
                        ToastUtil.showToast(ForwardCourseActivity.this, "转发成功");
                    } else if (value.equals(2)) {
                        ToastUtil.showToast(ForwardCourseActivity.this, "转发失败");
                    } else if (value.equals(6)) {
                        //群聊被禁言
                        ToastUtil.showToast(ForwardCourseActivity.this, "该群聊已禁言");
                    } else if (value.equals(7)) {
                        //跟自己聊天
                        ToastUtil.showToast(ForwardCourseActivity.this, "不能跟自己聊天");
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CLAZZ_SELECTOR) {
            if (resultCode == RESULT_OK && data != null) { //选择班级
                Bundle bundle = data.getBundleExtra("data");
                // The selector returns everything inside a "data" bundle. Re-linking each class to
                // the returned course restores the back-reference that selectClazz removed.
                Course course = (Course) bundle.get("course");
                List<Clazz> clazzes = bundle.getParcelableArrayList("clazzList");
                for (Clazz clazz : clazzes) {
                    clazz.course = course;
                }
                forwardToClazzes(clazzes);
            }
        } else if (requestCode == REQUEST_GROUP_SELECTOR) {
            if (resultCode == RESULT_OK) { //小组转发
                setResult(RESULT_OK, null);
                finish();
            }
        } else if (requestCode == REQUEST_EDITOR || requestCode == REQUEST_FORWARD_EXTRA) {
            if (resultCode == RESULT_OK) { //转发编辑
                finish();
            }
        } else if (requestCode == REQUEST_SHARE_CHAT) {
            if (resultCode == RESULT_OK && data != null) {
                String from = data.getStringExtra("content");
                // The user's extra text and chosen images come back in the result and are sent to
                // the targets stored before launch.
                ArrayList<ImageItem> selectedBmp = data.getParcelableArrayListExtra("selectedBmp");
                sendAttachments(pendingConversations, from, selectedBmp);
            }
        } else if (requestCode == REQUEST_SHARE_PICTURES) {
            if (resultCode == RESULT_OK && data != null) {
                String from = data.getStringExtra("content");
                // The pictures sent are the items stored by sharePictures.
                sendMessageBodies(pendingConversations, from, pictureItems);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void handleLoadResult(int type, Result result, String bbsid) {
        switch (type) {
            // The topic loader is the only loader id handled; other ids are ignored.
            case LOADER_TOPIC: //加载话题
                handleResult(result, bbsid);
                break;
        }
    }

    private void handleResult(Result result, String bbsid) {
        // Status 1 means the topic is ready, so the group forward continues with the bbsid held by
        // the callbacks. Any other status shows the result's message.
        if (result.getStatus() == 1) {
            forwardToGroup(bbsid);
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment handles back, the activity stays open.
        if (resourceFragment.onBackPressed()) return;
        super.onBackPressed();
    }

    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * The bbsid of the course whose topic is being loaded, handed to handleLoadResult when the
         * result arrives.
         */
        private String bbsid;

        public ResultLoaderCallbacks(String bbsid) {
            this.bbsid = bbsid;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // args carries the "apiUrl" built in loadTopic.
            DataLoader dataLoader = new DataLoader(ForwardCourseActivity.this, args);
            dataLoader.setOnCompleteListener(new LoadCompleteListener());
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            deliverResult(loader, data);
        }

        public void deliverResult(Loader<Result> load, Result data) {
            int loaderId = load.getId();
            // The loader is destroyed once its result is used, so the LoaderManager cannot hand
            // the same result to these callbacks again and repeat the forward.
            getLoaderManager().destroyLoader(loaderId);
            loadingView.setVisibility(View.GONE);
            handleLoadResult(load.getId(), data, bbsid);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    private class LoadCompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(int id, Result result) {
            // Only topic loads are parsed here; results for other ids pass through unchanged.
            switch (id) {
                case LOADER_TOPIC: //加载话题
                    DataParser.parseResultStatus(ForwardCourseActivity.this, result);
                    break;
            }
        }
    }
}
