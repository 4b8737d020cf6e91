/*
 * Robolectric tests for ForwardCourseActivity, which forwards a source to a course: into a
 * course-data folder, to a group, or to a class chat. Each test starts from setUp, which points
 * the Backend fake at the three hosts the screen calls, resets it, and stores an account before
 * building the activity from a cloud-disk source. pick() hands a course straight to
 * handleResourceSelected and clicks the action with the given label. Tests that post to course
 * data then wait for the folder dialog, click a row, and inspect the forwardData form that Backend
 * recorded.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForwardCourseActivityTest {

    /**
     * The Robolectric application, used both for the account preferences and as the context of
     * every intent built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ForwardCourseActivity activity;

    @Before
    public void setUp() throws Exception {
        // Replies are later registered as host plus path, so each host used in the tests must be
        // started here.
        Backend.start("mooc1-api.studyhub.example", "mobilelearn.example", "resource.example");
        Backend.reset();
        // commit() writes synchronously, so the account JSON is stored before
        // AccountManager.init() runs on the next line.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setResid("r1");
        file.setName("a.pdf");
        SourceData source = new SourceData();
        source.setCloudDiskFile(file);
        Attachment attachment = new Attachment();
        // Attachment type and source type are both 18, the same value used with a cloud-disk
        // SourceData in this file.
        attachment.setAttachmentType(18);
        ForwardParams params = new ForwardParams();
        params.setSourceType(18);
        params.setSourceData(source);
        params.setAttachmentList(new ArrayList<>(Collections.singletonList(attachment)));
        // The activity receives the same SourceData twice: once inside ForwardParams and once as
        // its own "sourceData" extra.
        Intent intent = new Intent(context, ForwardCourseActivity.class).putExtra("forwardParams", params).putExtra("sourceData", source);
        activity = Robolectric.buildActivity(ForwardCourseActivity.class, intent).setup().get();
    }

    /** Picks the course (or class) and the dialog's action with that label. */
    private void pick(Object contents, String action) {
        Resource resource = new Resource();
        resource.setContents(contents);
        Wait.tap(new android.view.View(context));
        // Calling handleResourceSelected directly skips the list UI; the activity answers by
        // showing an AlertDialog of actions.
        activity.handleResourceSelected(resource);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The action is found by its label, not its index, so a change in the order of the actions
        // does not break the tests.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (action.equals(dialog.getListView().getItemAtPosition(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // No row carries the label, so the test fails with the missing label as the message.
        throw new AssertionError(action);
    }

    /**
     * With no classes passed, clazzList is an empty list, not null; the chat case relies on this
     * to reach the "暂无班级" toast.
     */
    private static Course course(String id, Clazz... classes) {
        Course course = new Course();
        course.id = id;
        course.name = "数学";
        course.clazzList = new ArrayList<>(java.util.Arrays.asList(classes));
        return course;
    }

    @Test
    public void toCourseDataPostsTheSourceIntoThePickedFolderAndClosesOnTrue() {
        // The folder list holds one folder, dataId 77, so the folder dialog shows a root row at
        // index 0 and this folder at index 1.
        Backend.reply("mobilelearn.example/phone/courseData/list", "{\"data\":[{\"isFolder\":1,\"dataId\":\"77\",\"content\":\"课件\"}]}");
        Backend.reply("mooc1-api.studyhub.example/phone/data/forwardData", "{\"status\":false}");
        pick(course("c1"), "转发到课程资料");
        // The action dialog is still the latest one here; keeping it lets the wait below notice
        // when the folder dialog replaces it.
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        // Row 1 is folder 77, so the failing post is expected to carry rootId "77".
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Wait.until(() -> "转发失败".equals(ShadowToast.getTextOfLatestToast()));
        // Recorded requests build up across the test: index 0 is this failing post and index 1 is
        // the later successful one.
        Map<String, String> form = Backend.requests("/phone/data/forwardData").get(0).form;
        assertEquals("c1", form.get("courseId"));
        assertEquals("77", form.get("rootId"));
        // dataStr must name the cloud-disk resid "r1" and carry a selectInfo entry; the first
        // argument prints dataStr if the check fails.
        assertTrue(form.get("dataStr"), form.get("dataStr").contains("selectInfo") && form.get("dataStr").contains("r1"));

        // With status true the same flow finishes the activity with RESULT_OK, instead of showing
        // the "转发失败" toast.
        Backend.reply("mooc1-api.studyhub.example/phone/data/forwardData", "{\"status\":true}");
        pick(course("c1"), "转发到课程资料");
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != second);
        // Row 0 is the root row, which the second request sends as rootId "0".
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0", Backend.requests("/phone/data/forwardData").get(1).form.get("rootId"));
    }

    /** The titles of the rows the list shows, once laid out. */
    private static java.util.List<String> rows(android.support.v7.widget.RecyclerView list) {
        // Measuring and laying out at a fixed 720x1280 makes the RecyclerView create and bind
        // views for the rows that fit; getChildCount counts only those, so rows beyond that height
        // are not returned.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        java.util.List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((android.widget.TextView) list.getChildAt(i).findViewById(com.elnoren.mobile.R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theFoldersAndCoursesShowOnTheirRowsAndACourseRowIsPicked() throws Exception {
        // The activity is rebuilt after ResourceTests.setUp so that it loads its list under the
        // state that set-up leaves.
        com.elnoren.mobile.resource.ResourceTests.setUp();
        activity = Robolectric.buildActivity(ForwardCourseActivity.class, activity.getIntent()).setup().get();
        // The fragment in flContainer has the RecyclerView as its root view, hence the cast.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(com.elnoren.mobile.R.id.flContainer).getView();
        Wait.until(() -> rows(list).size() == 2);
        assertEquals(java.util.Arrays.asList("我的课程", "归档"), rows(list));
        // Tapping the first row ("我的课程") opens it; the course row then appears after an
        // asynchronous load, hence the wait.
        Wait.tap(list.getChildAt(0));
        Wait.until(() -> rows(list).contains("高等数学"));
        Wait.tap(list.getChildAt(rows(list).indexOf("高等数学")));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aWebPageGoesToCourseDataAsAWebLink() {
        // A web page source is type 25; its attachment is built from the page by ForwardHelper, as
        // the screen's own callers would build it.
        SourceData page = com.fanzhou.common.JsonHelper.getGson().fromJson(
                "{\"sourceType\":25,\"attWebPage\":{\"title\":\"新闻\",\"url\":\"https://news.example/a\"}}", SourceData.class);
        ForwardParams params = new ForwardParams();
        params.setSourceType(25);
        params.setSourceData(page);
        params.setAttachmentList(new ArrayList<>(Collections.singletonList(com.elnoren.mobile.forward.ForwardHelper.createAttachment(page.getAttWebPage()))));
        activity = Robolectric.buildActivity(ForwardCourseActivity.class, new Intent(context, ForwardCourseActivity.class)
                .putExtra("forwardParams", params).putExtra("sourceData", page)).setup().get();
        // An empty folder list leaves only the root row, so clicking row 0 posts to the root.
        Backend.reply("mobilelearn.example/phone/courseData/list", "{\"data\":[]}");
        Backend.reply("mooc1-api.studyhub.example/phone/data/forwardData", "{\"status\":true}");
        pick(course("c1"), "转发到课程资料");
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Wait.until(activity::isFinishing);
        String data = Backend.requests("/phone/data/forwardData").get(0).form.get("dataStr");
        // dataStr must contain the value 100000015 and the page's host.
        assertTrue(data, data.contains("100000015") && data.contains("news.example"));
    }

    @Test
    public void aGroupNeedsABbsidAChatNeedsAClassAndAClassChatGetsTheAttachment() {
        // A class with no bbsid makes the group action stop with a toast before any request is
        // sent.
        Clazz noBbs = new Clazz();
        noBbs.name = "一班";
        pick(course("c2", noBbs), "转发到小组");
        assertEquals("小组bbsid不能为空", ShadowToast.getTextOfLatestToast());
        // A course with no classes cannot forward to a chat.
        pick(course("c3"), "转发到群聊");
        assertEquals("暂无班级", ShadowToast.getTextOfLatestToast());

        Clazz clazz = new Clazz();
        clazz.name = "二班";
        clazz.chatid = "chat9";
        clazz.studentcount = 30;
        // This course has one class with a chat id, so the chat action goes straight to
        // ShareToChatActivity for that class.
        Course course = course("c4", clazz);
        // The class points back to its course, matching the course's clazzList entry.
        clazz.course = course;
        pick(course, "转发到群聊");
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The title is built from the class name and its student count: "二班" with 30 gives "发送给
        // 二班(30人)".
        assertEquals("发送给 二班(30人)", share.getStringExtra("title"));
        // Plays back the share screen returning OK with the typed text "请看", as if the user
        // pressed send.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("content", "请看"));
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(Wait.started().contains(ChattingActivity.class.getName()));
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("chat9", EMConversation.EMConversationType.GroupChat, false);
        // Two messages are expected in group conversation chat9: the one attachment plus the typed
        // text.
        assertEquals(2, conversation.getAllMessages().size());
    }

    @Test
    public void aChatMessagesWebPageGoesToCourseData() {
        // A merged chat record arrives as a type-25 attachment whose att_web link points to the
        // merge page.
        Attachment merged = com.fanzhou.common.JsonHelper.getGson().fromJson(
                "{\"attachmentType\":25,\"att_web\":{\"title\":\"聊天记录\",\"url\":\"https://chat.example/merge/m1\"}}", Attachment.class);
        SourceData source = new SourceData();
        // Source type 9 carries no data of its own here; all of the content is in the attachment
        // list.
        source.setSourceType(9);
        ForwardParams params = new ForwardParams();
        params.setSourceType(9);
        params.setSourceData(source);
        params.setAttachmentList(new ArrayList<>(Collections.singletonList(merged)));
        activity = Robolectric.buildActivity(ForwardCourseActivity.class, new Intent(context, ForwardCourseActivity.class)
                .putExtra("forwardParams", params).putExtra("sourceData", source)).setup().get();
        Backend.reply("mobilelearn.example/phone/courseData/list", "{\"data\":[]}");
        Backend.reply("mooc1-api.studyhub.example/phone/data/forwardData", "{\"status\":true}");
        pick(course("c1"), "转发到课程资料");
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Wait.until(activity::isFinishing);
        String data = Backend.requests("/phone/data/forwardData").get(0).form.get("dataStr");
        // The same 100000015 value appears as for a web page, alongside the merge link.
        assertTrue(data, data.contains("100000015") && data.contains("merge"));
    }
}
