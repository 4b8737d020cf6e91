/*
 * Robolectric tests for the class management screens: the course's class list, a teacher's class
 * roster with paging, scoring and assistants, the invite code and invite setting, groups, and
 * class search. Each test registers replies under the management path, launches an activity with
 * extras, and waits on adapter counts or recorded requests. RecyclerView rows exist only after
 * layout, so tests call layout() before find or tapText look rows up by their text. teacherClass
 * answers the class info, the first student page and a second page keyed by its exact query,
 * including the cursor lastClazzPersonId=p2, so paging requests can be checked.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.view.InviteClassDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseClassTest {

    /**
     * Common prefix of the teaching-class management endpoints; replies are keyed by this prefix
     * plus the endpoint name.
     */
    private static final String MANAGE = "mobilelearn.example/teachingClassPhoneManage/phone/";

    @Before
    public void setUp() throws Exception {
        Backend.start("mobilelearn.example", "course-api.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
    }

    /**
     * Depth-first search that tests the root before its children and returns the first TextView
     * whose whole text equals the given string, or null. For a view that is not a ViewGroup the
     * loop ends at once, because the instanceof test fails.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Labels often sit inside a clickable row or button, so the search climbs parents from the
     * matched text to the first clickable view and taps that. If the text is not found, view is
     * null and isClickable throws a NullPointerException.
     */
    private static void tapText(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        Wait.tap(view);
    }

    /**
     * Measures and lays out at exactly 720x1280. A RecyclerView binds child views only during
     * layout, so getChildAt returns null for rows until this runs.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    private TeacherClassManagerActivity teacherClass(int studentCount) {
        // The default second page is page 2 of 2 with no students, so loading it adds no rows.
        return teacherClass(studentCount, "{\"result\":1,\"data\":{\"page\":2,\"pageCount\":2,\"list\":[]}}");
    }

    /** The class with its info and first student page answered; pageTwo answers the next page. */
    private TeacherClassManagerActivity teacherClass(int studentCount, String pageTwo) {
        // studentCount decides whether the roster is fetched. With 0 the screen shows the empty
        // message and sends no getStudentList request; with 2 it loads the first page.
        Backend.reply(MANAGE + "getClassManageInfo", "{\"result\":1,\"data\":{\"clazzName\":\"一班\",\"clsInviteCode\":\"ABC\","
                + "\"studentCount\":" + studentCount + ",\"addStudentBycouseSet\":1,\"alertClazzDetail\":1}}");
        // First page: page 1 of 2 with students u1 and u2, and cursor p2 for the next request. u1
        // starts with integral 2.
        Backend.reply(MANAGE + "getStudentList", "{\"result\":1,\"data\":{\"page\":1,\"pageCount\":2,\"lastClazzPersonId\":\"p2\","
                + "\"list\":[{\"uid\":\"u1\",\"personId\":\"p1\",\"name\":\"甲\",\"integral\":2},{\"uid\":\"u2\",\"personId\":\"p2\",\"name\":\"乙\"}]}}");
        // This key spells out the full query, so only a page-2 request carrying
        // lastClazzPersonId=p2 gets pageTwo. Any other getStudentList request gets the first-page
        // reply.
        Backend.reply(MANAGE + "getStudentList?courseId=c1&classId=k1&groupId=0&page=2&pageSize=20&showGroup=1&lastClazzPersonId=p2",
                pageTwo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherClassManagerActivity.class)
                .putExtra("classId", "k1").putExtra("courseId", "c1").putExtra("className", "一班");
        return Robolectric.buildActivity(TeacherClassManagerActivity.class, intent).setup().get();
    }

    @Test
    public void aCoursesClassesAreListedAndADeleteFilesTheClassAndReloads() {
        // The course has two classes. Deleting the second sends updateClassFiled for k2 with
        // isfiled=1, and the screen then requests the course list again, which is the second
        // /gas/course request.
        Backend.reply("course-api.example/gas/course", "{\"data\":[{\"id\":\"c1\",\"name\":\"数学\","
                + "\"clazz\":{\"data\":[{\"id\":\"k1\",\"name\":\"一班\"},{\"id\":\"k2\",\"name\":\"二班\"}]}}]}");
        Backend.reply(MANAGE + "updateClassFiled", "{\"result\":1,\"status\":true}");
        CourseClazzListActivity activity = Robolectric.buildActivity(CourseClazzListActivity.class,
                new Intent().putExtra("courseId", "c1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_clazz);
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // Child 1 is the k2 row. Its "删除" control opens a confirm dialog, and only the dialog's ok
        // view sends the request.
        tapText(list.getChildAt(1), "删除");
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        Wait.until(() -> Backend.requests("/gas/course").size() >= 2);
        Backend.Request delete = Backend.requests("/teachingClassPhoneManage/phone/updateClassFiled").get(0);
        assertEquals("k2", delete.form.get("classId"));
        assertEquals("1", delete.form.get("isfiled"));
    }

    @Test
    public void aTeachersClassListsPageOneAndAsksTheNextWithTheCursor() {
        TeacherClassManagerActivity activity = teacherClass(2);
        RecyclerView list = activity.findViewById(R.id.rvView);
        // With two students the adapter holds six items: the two students plus the screen's other
        // rows. The same screen with no students holds three.
        Wait.until(() -> list.getAdapter().getItemCount() == 6);
        assertTrue(Backend.requests("/teachingClassPhoneManage/phone/getStudentList").get(0).query.contains("page=1&pageSize=20"));
        layout(list);
        // After layout the end of the list is on screen, and that triggers the page-2 request,
        // which must carry the cursor p2 from page 1.
        Wait.until(() -> Backend.requests("/teachingClassPhoneManage/phone/getStudentList").size() >= 2);
        assertTrue(Backend.requests("/teachingClassPhoneManage/phone/getStudentList").get(1).query.contains("page=2&pageSize=20&showGroup=1&lastClazzPersonId=p2"));
    }

    @Test
    public void anEmptyClassShowsTheEmptyText() {
        TeacherClassManagerActivity activity = teacherClass(0);
        TextView empty = activity.findViewById(R.id.tvEmptyMessage);
        Wait.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.class_manager_empty_message), empty.getText().toString());
        assertEquals(0, Backend.requests("/teachingClassPhoneManage/phone/getStudentList").size());
    }

    @Test
    public void aScoreIsAddedToTheIntegralAndASwipeMakesAnAssistant() {
        Backend.reply(MANAGE + "setIntegral", "{\"result\":1}");
        Backend.reply(MANAGE + "addClsMultiMember", "{\"result\":1}");
        TeacherClassManagerActivity activity = teacherClass(2);
        RecyclerView list = activity.findViewById(R.id.rvView);
        Wait.until(() -> list.getAdapter().getItemCount() == 6);
        layout(list);
        // Child 3 is u1's row; the setIntegral request below carries uid=u1.
        tapText(list.getChildAt(3), "加分");
        // The score list item at position 15 is expected to add 5: the request carries integral=5,
        // and the row then shows 2 + 5 = 7.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 15, 15);
        Wait.until(() -> find(list, "积分 7") != null);
        assertTrue(Backend.requests("/teachingClassPhoneManage/phone/setIntegral").get(0).query.contains("puid=1001&uid=u1&integral=5"));

        // Tapping the assistant action posts addClsMultiMember with memberType 2, and the row's
        // name then shows the assistant suffix.
        tapText(list.getChildAt(3), "设为助教");
        Wait.until(() -> find(list, "甲（助教）") != null);
        assertEquals("2", Backend.requests("/teachingClassPhoneManage/phone/addClsMultiMember").get(0).form.get("memberType"));
    }

    @Test
    public void theInviteCodeIsFetchedOnceAndReused() {
        // The QR code reply carries invite code ABC and an empty image URL.
        Backend.reply("mobilelearn.example/v2/apis/class/getClassQrCode", "{\"data\":[{\"invitecode\":\"ABC\",\"cls2dbcurl\":\"\"}]}");
        TeacherClassManagerActivity activity = teacherClass(0);
        RecyclerView list = activity.findViewById(R.id.rvView);
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        // The first tap fetches the code and shows InviteClassDialog. After it is dismissed, a
        // second tap must show a dialog again with only one getClassQrCode request recorded, so
        // the fetched code is kept and reused.
        Wait.tap(list.findViewById(R.id.tv_invite));
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof InviteClassDialog);
        ShadowDialog.getLatestDialog().dismiss();
        Wait.tap(list.findViewById(R.id.tv_invite));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Backend.requests("/v2/apis/class/getClassQrCode").size());
    }

    private ClassManageInfoActivity openManageInfo() {
        Clazz clazz = new Clazz();
        clazz.id = "k1";
        Course course = new Course();
        course.id = "c1";
        // The info starts with enableInvitecode 0; the settings screen reads it from the classInfo
        // extra and returns it when closed.
        ClassManageInfo info = new Gson().fromJson("{\"clazzName\":\"一班\",\"enableInvitecode\":0}", ClassManageInfo.class);
        Intent intent = new Intent().putExtra("class", (Parcelable) clazz).putExtra("course", (Parcelable) course).putExtra("classInfo", info);
        return Robolectric.buildActivity(ClassManageInfoActivity.class, intent).setup().get();
    }

    @Test
    public void aSettingSendsTheInverseAndBackReturnsTheFlippedInfo() {
        Backend.reply(MANAGE + "enableInviteCode", "{\"result\":1}");
        ClassManageInfoActivity activity = openManageInfo();
        ((SwitchButton) activity.findViewById(R.id.sbAllJoin)).setChecked(true);
        Wait.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.requests("/teachingClassPhoneManage/phone/enableInviteCode").get(0).query.contains("enable=1"));
        activity.onBackPressed();
        ClassManageInfo back = shadowOf(activity).getResultIntent().getParcelableExtra("classInfo");
        assertEquals(1, back.getEnableInvitecode());
    }

    @Test
    public void aRefusedSettingSwitchedBackSendsNothingMore() {
        // The refusal's msg is shown as a toast. Turning the switch back off afterwards must send
        // no second request and leave the progress view hidden.
        Backend.reply(MANAGE + "enableInviteCode", "{\"result\":0,\"msg\":\"设置失败\"}");
        ClassManageInfoActivity activity = openManageInfo();
        SwitchButton allJoin = activity.findViewById(R.id.sbAllJoin);
        allJoin.setChecked(true);
        Wait.until(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        allJoin.setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.pbWait).getVisibility());
        assertEquals(1, Backend.requests("/teachingClassPhoneManage/phone/enableInviteCode").size());
    }

    @Test
    public void backFromTheGroupsAsksPageOneFromTheStart() {
        // The second page adds student p3, so loading it grows the list from six items to seven.
        TeacherClassManagerActivity activity = teacherClass(2, "{\"result\":1,\"data\":{\"page\":2,\"pageCount\":2,"
                + "\"lastClazzPersonId\":\"p3\",\"list\":[{\"uid\":\"u3\",\"personId\":\"p3\",\"name\":\"丙\"}]}}");
        RecyclerView list = activity.findViewById(R.id.rvView);
        // The window's own layout may already have shown the footer and fetched page 2.
        Wait.until(() -> list.getAdapter().getItemCount() >= 6);
        // The first layout reaches the end of the list and loads page 2. The second layout binds
        // the rows of the grown list, so the group-manage view exists before it is tapped.
        layout(list);
        Wait.until(() -> list.getAdapter().getItemCount() == 7);
        layout(list);
        Wait.tap(list.findViewById(R.id.tv_group_manage));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherClassGroupManagerActivity.class.getName(), started.getComponent().getClassName());
        // Returning RESULT_OK from the group screen reloads the roster from the start. The third
        // request asks for page 1 with the cursor reset to 0, not the cursor p3 from page 2.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
        Wait.until(() -> Backend.requests("/teachingClassPhoneManage/phone/getStudentList").size() >= 3);
        String query = Backend.requests("/teachingClassPhoneManage/phone/getStudentList").get(2).query;
        assertTrue(query, query.contains("page=1&pageSize=20&showGroup=1&lastClazzPersonId=0"));
    }

    @Test
    public void aNewGroupGoesBeforeTheUngroupedEntry() {
        // Two groups: group 5, and the entry with groupId 0 and type 2 named as ungrouped. The
        // adapter holds three items for them.
        Backend.reply(MANAGE + "getClassManageInfo", "{\"result\":1,\"data\":{\"studentCount\":0,"
                + "\"group\":[{\"groupId\":5,\"groupName\":\"一组\"},{\"groupId\":0,\"type\":2,\"groupName\":\"未分组\"}]}}");
        Intent intent = new Intent().putExtra("classId", "k1").putExtra("courseId", "c1").putExtra("className", "一班");
        TeacherClassGroupManagerActivity activity = Robolectric.buildActivity(TeacherClassGroupManagerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvView);
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        // The toolbar's right action opens a menu; item 0 starts the group editor. The editor's
        // result returns group 6, which the screen inserts into its list.
        Wait.tap(((CToolbar) activity.findViewById(R.id.toolBar)).getRightAction());
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassManageGroupEditActivity.class.getName(), started.getComponent().getClassName());
        ClassManageGroup group = new Gson().fromJson("{\"groupId\":6,\"groupName\":\"二组\"}", ClassManageGroup.class);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("group", group));
        layout(list);
        // The new group is expected at child position 1, ahead of the ungrouped entry.
        assertEquals("二组", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aClassSearchRunsOnTheButtonAndReturnsThePickedClass() {
        // The classes carry only names, so search can match on name alone.
        ArrayList<Clazz> classes = new ArrayList<>();
        for (String name : new String[]{"一班", "二班"}) {
            Clazz clazz = new Clazz();
            clazz.name = name;
            classes.add(clazz);
        }
        CourseClassWindowSearchActivity activity = Robolectric.buildActivity(CourseClassWindowSearchActivity.class,
                new Intent().putParcelableArrayListExtra("classInfos", classes)).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        Wait.until(() -> list.getCount() == 2);
        ((EditText) activity.findViewById(R.id.et_search)).setText("二");
        Wait.until(() -> list.getCount() == 2);
        Wait.tap(activity.findViewById(R.id.btn_search));
        Wait.until(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        Clazz picked = shadowOf(activity).getResultIntent().getParcelableExtra("selectClass");
        assertEquals("二班", picked.name);
    }
}
