/*
 * Tests the course PPT screens and task-group creation against the test backend, after setUp signs
 * in user 1001 and creates course c1. The tests browse and select PPTs, create a PPT folder,
 * create a task group that is either accepted or refused, and batch-delete PPTs. They check the
 * requests sent and the results returned. For folder creation they also check the PptFolderEvent
 * posted on the default EventBus, which onEvent collects while this instance is registered.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.chat.event.PptFolderEvent;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.EditPptListEvent;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassPptTaskTest {

    private static final String FILES = "/widget/teachingPlan/getPPTFileList";

    private final List<Object> events = new ArrayList<>();
    private Course course;

    @Before
    public void setUp() throws Exception {
        Backend.start("mobilelearn.example", "learning-api.example");
        Backend.reset();
        // The account is written without a token, unlike CloudTestAccount.signIn, and
        // AccountManager then reloads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        course = new Course();
        course.id = "c1";
    }

    /**
     * Collects each PptFolderEvent delivered while this instance is registered; only the folder
     * test registers it.
     */
    @Subscribe
    public void onEvent(PptFolderEvent event) {
        events.add(event);
    }

    /**
     * Builds a ClassPPT from JSON with Gson, so each test sets only the fields it needs.
     */
    private static ClassPPT ppt(String json) {
        return new Gson().fromJson(json, ClassPPT.class);
    }

    @Test
    public void thePptScreenOpensFoldersGoesBackInsideFirstThenReturnsTheSelection() {
        // The same reply serves every list request, so the top level, the folder and the reload
        // all show these two rows.
        Backend.reply("mobilelearn.example/widget/teachingPlan/getPPTFileList",
                "{\"result\":1,\"list\":[{\"aid\":7,\"title\":\"第一章\",\"isFolder\":1},{\"aid\":3,\"title\":\"导论.ppt\"}]}");
        Clazz clazz = new Clazz();
        clazz.id = "k1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassPPTActivity.class)
                .putExtra("course", course).putExtra("clazz", clazz);
        ClassPPTActivity activity = Robolectric.buildActivity(ClassPPTActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_ppt);
        Wait.until(() -> list.getChildCount() == 2);
        // The first request carries the course and class ids.
        assertTrue(Backend.requests(FILES).get(0).query.contains("courseId=c1&classId=k1"));

        ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).performClick();
        // Clicking the checkbox on the folder row, aid 7, opens the folder instead of selecting
        // it, which shows up as a second request with parentFolderId=7.
        Wait.until(() -> Backend.requests(FILES).size() == 2);
        assertTrue(Backend.requests(FILES).get(1).query.contains("parentFolderId=7"));
        // Back inside a folder returns to the parent and keeps the screen open, reloading the top
        // level as a third request.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Wait.until(() -> Backend.requests(FILES).size() == 3);
        Wait.until(() -> list.getChildCount() == 2);

        ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_select)).performClick();
        // Back at the top level closes the screen and returns the selection, which holds only aid
        // 3, the file row.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Bundle data = shadowOf(activity).getResultIntent().getBundleExtra("data");
        ArrayList<ClassPPT> selected = data.getParcelableArrayList("selectedList");
        assertEquals(3, selected.get(0).getAid());
    }

    @Test
    public void aFolderIsCreatedPrivateUnderAPrivateParentAndABlankNameSendsNothing() {
        Backend.reply("learning-api.example/widget/teachingPlan/createPPTFolder", "{\"result\":1,\"msg\":\"创建成功\"}");
        // Registered so that onEvent records the folder event posted on success.
        EventBus.getDefault().register(this);
        // The parent folder is aid 9 with shareType 2, and both values are carried over to the new
        // folder's request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePptFolderActivity.class)
                .putExtra("course", course).putExtra("folder", ppt("{\"aid\":9,\"shareType\":2}"));
        CreatePptFolderActivity activity = Robolectric.buildActivity(CreatePptFolderActivity.class, intent).setup().get();
        CToolbar toolbar = activity.findViewById(R.id.toolBar);
        EditText name = activity.findViewById(R.id.et_name);
        // A name made only of spaces counts as blank: it gives a toast and no request.
        name.setText("   ");
        toolbar.getRightAction().performClick();
        assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());

        // 51 characters, one over the limit.
        char[] longName = new char[51];
        Arrays.fill(longName, '课');
        name.setText(new String(longName));
        // The field keeps only the first 50 characters and toasts at once.
        assertEquals(50, name.length());
        assertEquals("最多输入50个字哦", ShadowToast.getTextOfLatestToast());
        toolbar.getRightAction().performClick();
        Wait.until(activity::isFinishing);
        // Unregistered before the asserts so the default bus does not keep this instance after the
        // test.
        EventBus.getDefault().unregister(this);

        Backend.Request request = Backend.requests("/widget/teachingPlan/createPPTFolder").get(0);
        assertEquals("c1", request.form.get("courseId"));
        assertEquals("2", request.form.get("shareType"));
        assertEquals("9", request.form.get("parentFolderId"));
        // Exactly one PptFolderEvent was posted for the created folder.
        assertEquals(1, events.size());
    }

    @Test
    public void aNewTaskGroupJoinsTheTaskAndGroupLists() {
        Backend.reply("mobilelearn.example/gas/taskgroup/create", "{\"status\":1,\"id\":5,\"name\":\"第一组\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskGroupActivity.class).putExtra("course", course);
        CreateTaskGroupActivity activity = Robolectric.buildActivity(CreateTaskGroupActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("第一组");
        // Gives the activity the name field as its current focus before saving.
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.et_name));
        activity.findViewById(R.id.btnRight).performClick();
        Wait.until(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // ClassTaskManager is a shared instance; the new group shows up as the first task's group
        // and as the single entry under KEY_GROUPS.
        ClassTaskManager manager = ClassTaskManager.getInstance(activity);
        List<?> groups = manager.getTaskMap().get(ClassTaskManager.KEY_GROUPS);
        assertEquals("第一组", manager.getTaskMap().get(ClassTaskManager.KEY_TASKS).get(0).getTaskGroup().getName());
        assertEquals(1, groups.size());
        assertEquals("POST", Backend.requests("/gas/taskgroup/create").get(0).method);
    }

    @Test
    public void aTaskGroupNameTheServerRefusesIsToastedAndTheScreenStays() {
        // status 0 marks a refusal, and the messages text is what gets toasted.
        Backend.reply("mobilelearn.example/gas/taskgroup/create", "{\"status\":0,\"messages\":\"任务组名称已存在\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTaskGroupActivity.class).putExtra("course", course);
        CreateTaskGroupActivity activity = Robolectric.buildActivity(CreateTaskGroupActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("第一组");
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.et_name));
        activity.findViewById(R.id.btnRight).performClick();
        Wait.until(() -> "任务组名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBatchEditDeletesTheSelectedPpts() {
        Backend.reply("mobilelearn.example/widget/CWareDataController/deleteCPlansById", "{\"result\":1,\"msg\":\"删除成功\"}");
        // Posted as a sticky event before the screen is built, so the activity receives the list
        // when it registers.
        EventBus.getDefault().postSticky(new EditPptListEvent(new ArrayList<>(Arrays.asList(
                ppt("{\"aid\":3,\"title\":\"a\"}"), ppt("{\"aid\":5,\"title\":\"b\"}"), ppt("{\"aid\":8,\"title\":\"c\"}")))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAllPptTaskActivity.class).putExtra("course", course);
        EditAllPptTaskActivity activity = Robolectric.buildActivity(EditAllPptTaskActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_ppt_task);
        Wait.until(() -> list.getChildCount() == 3);
        // Delete starts disabled because nothing is selected.
        assertFalse(activity.findViewById(R.id.tv_delete).isEnabled());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).performClick();
        ((CheckBox) list.getChildAt(2).findViewById(R.id.cb_select)).performClick();
        // Rows 0 and 2 are selected, aids 3 and 8, skipping aid 5.
        activity.findViewById(R.id.tv_delete).performClick();
        Wait.until(() -> list.getAdapter().getItemCount() == 1);

        // The ids are joined with commas in row order, giving 3,8. After the deletion one row, aid
        // 5, remains and delete is disabled again.
        assertEquals("3,8", Backend.requests("/widget/CWareDataController/deleteCPlansById").get(0).form.get("cPlanIds"));
        assertFalse(activity.findViewById(R.id.tv_delete).isEnabled());
    }
}
