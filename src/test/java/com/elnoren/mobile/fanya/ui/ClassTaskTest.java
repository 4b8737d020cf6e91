/*
 * Robolectric tests for the class task screen, run against stubbed host replies. Each test
 * registers replies for the course, task-list and screen-control endpoints, opens
 * ClassTaskActivity through open() with a class id, then polls with Wait until the title, the list
 * or the recorded requests reach the expected state. setUp signs in account 1001 and resets the
 * ClassTaskDispatcher singleton before every test, so control status and current class start the
 * same each time. Assertions check both what the screen shows and the query or form fields of the
 * requests the backend recorded, in the order they were sent.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.fanya.ClassTaskDispatcher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassTaskTest {

    /**
     * One course c1 with two classes: k1 with 30 students and k2 with 12. Tests open k1 or k2 and
     * the screen takes that class's name from here; the class picker shows each entry as name /
     * count, e.g. "二班 / 12人".
     */
    private static final String COURSE = "{\"data\":[{\"id\":\"c1\",\"name\":\"数学\",\"clazz\":{\"data\":"
            + "[{\"id\":\"k1\",\"name\":\"一班\",\"studentcount\":30},{\"id\":\"k2\",\"name\":\"二班\",\"studentcount\":12}]}}]}";

    @Before
    public void setUp() throws Exception {
        // Later reply keys start with one of these host names: the course list, the task and
        // screen-control endpoints, and the batch-save endpoint.
        Backend.start("mooc1-api.example", "mobilelearn.example", "study-api.example");
        Backend.reset();
        // commit() writes synchronously, so the account JSON is stored before AccountManager.init
        // reads it; its puid 1001 is what later appears as puid=1001 in request URLs.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        // The dispatcher is a singleton that outlives a test, so control status 0 and an empty
        // current class are set explicitly; the screen-control test depends on starting from
        // status 0.
        ClassTaskDispatcher.getInstance().setControlStatus(0);
        ClassTaskDispatcher.getInstance().setCurrentClazz(null, null, null);
        // Default replies: one task, so the list count reaches 1, and screen-control status 0.
        // Individual tests register different replies for these keys after setUp.
        Backend.reply("mobilelearn.example/v2/apis/active/list", "{\"data\":[{\"aid\":\"5\",\"name\":\"第一次签到\"}]}");
        Backend.reply("mobilelearn.example/v2/apis/class/screenControl", "{\"result\":1,\"data\":0}");
    }

    /**
     * The class carries only its id and the course only c1; the Parcelable casts select the
     * Parcelable overload of putExtra. setup() runs the activity through create, start, resume and
     * visible before returning it.
     */
    private ClassTaskActivity open(String clazzId) {
        Clazz clazz = new Clazz();
        clazz.id = clazzId;
        Course course = new Course();
        course.id = "c1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassTaskActivity.class)
                .putExtra("clazz", (Parcelable) clazz).putExtra("course", (Parcelable) course).putExtra("from", 1);
        return Robolectric.buildActivity(ClassTaskActivity.class, intent).setup().get();
    }

    /**
     * The title is read from the custom toolbar's title view, which is also the view that opens
     * the class picker when tapped.
     */
    private String title(ClassTaskActivity activity) {
        return ((CToolbar) activity.findViewById(R.id.toolBar)).getTitleView().getText().toString();
    }

    @Test
    public void theGivenClassTitlesItsTaskListAndIsRemembered() {
        // Opening k2 must show k2's name as the title, load the single default task, send
        // classId=k2 to both endpoints, and record k2 in the "recent" preferences under the key
        // recent_null.
        Backend.reply("mooc1-api.example/gas/course", COURSE);
        ClassTaskActivity activity = open("k2");

        Wait.until(() -> "二班".equals(title(activity)));
        ListView tasks = activity.findViewById(R.id.lvMissions);
        Wait.until(() -> tasks.getAdapter().getCount() == 1);
        // requests(path) lists recorded requests in the order they were sent, so get(0) is the
        // first load.
        assertTrue(Backend.requests("/v2/apis/active/list").get(0).query.contains("classId=k2"));
        assertTrue(Backend.requests("/v2/apis/class/screenControl").get(0).query.contains("courseId=c1&classId=k2"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("recent", Context.MODE_PRIVATE)
                .getString("recent_null", "").contains("\"k2\""));
    }

    @Test
    public void aCourseWithoutClassesCloses() {
        // The course's class array is empty, so the requested class k1 cannot be found: the screen
        // shows the toast and finishes.
        Backend.reply("mooc1-api.example/gas/course", "{\"data\":[{\"id\":\"c1\",\"name\":\"数学\",\"clazz\":{\"data\":[]}}]}");
        ClassTaskActivity activity = open("k1");
        Wait.until(activity::isFinishing);
        assertEquals("该班级已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAnotherClassSwitchesAndReloads() {
        Backend.reply("mooc1-api.example/gas/course", COURSE);
        ClassTaskActivity activity = open("k1");
        // Waiting for the first load means that, after the switch, a count of 2 marks the reload
        // and get(1) is the request for the new class.
        Wait.until(() -> Backend.requests("/v2/apis/active/list").size() == 1);
        // Tapping the title opens an AlertDialog listing the course's classes; position 1 is k2.
        Wait.tap(((CToolbar) activity.findViewById(R.id.toolBar)).getTitleView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("二班 / 12人", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        Wait.until(() -> Backend.requests("/v2/apis/active/list").size() == 2);
        assertEquals("二班", title(activity));
        assertTrue(Backend.requests("/v2/apis/active/list").get(1).query.contains("classId=k2"));
    }

    @Test
    public void screenControlOffSendsOneAndStatusTwoOpensTheClassroom() {
        Backend.reply("mooc1-api.example/gas/course", COURSE);
        ClassTaskActivity activity = open("k1");
        // The screen sends one screen-control query on start. The reply is changed to data 2 only
        // after that query, so only the request caused by the tap gets status 2.
        Wait.until(() -> Backend.requests("/v2/apis/class/screenControl").size() == 1);
        Backend.reply("mobilelearn.example/v2/apis/class/screenControl", "{\"result\":1,\"data\":2}");
        // With control status 0, the tap sends status=1. The reply's data 2 then makes the screen
        // start a web viewer whose URL opens the classroom for k1.
        Wait.tap(activity.findViewById(R.id.mission_control));
        Wait.until(() -> Backend.requests("/v2/apis/class/screenControl").size() == 2);
        assertTrue(Backend.requests("/v2/apis/class/screenControl").get(1).query.endsWith("status=1"));
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        WebViewerParams params = shadowOf(activity).getNextStartedActivity().getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl().contains("classroom?classId=k1"));
    }

    @Test
    public void aWebTaskOpensItsPageAndTheLibraryPostsTheTickedTasksInOneBatch() {
        Backend.reply("mooc1-api.example/gas/course", COURSE);
        // The library offers three tasks with aids 11, 12 and 13; the batch save later carries the
        // ids of the ticked ones.
        Backend.reply("mobilelearn.example/v2/apis/active/library",
                "{\"data\":[{\"aid\":\"11\",\"name\":\"签到\"},{\"aid\":\"12\",\"name\":\"投票\"},{\"aid\":\"13\",\"name\":\"测验\"}]}");
        Backend.reply("study-api.example/apis/active/common/saveActiveByBatch", "{\"result\":1,\"msg\":\"发放成功\"}");
        ClassTaskActivity activity = open("k1");
        Wait.until(() -> "一班".equals(title(activity)));
        // The first tap opens a picker whose item 0 is the sign-in task. Choosing it starts a web
        // viewer whose URL carries courseId, classId and the account's puid.
        Wait.tap(activity.findViewById(R.id.mission_add));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("签到", picker.getListView().getAdapter().getItem(0));
        shadowOf(picker).clickOnItem(0);
        WebViewerParams params = shadowOf(activity).getNextStartedActivity().getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl().contains("courseId=c1&classId=k1&puid=1001"));

        // On the second tap, the positive button of the menu opens the library dialog. Waiting
        // until the latest dialog is no longer the menu makes sure the library dialog is the one
        // taken.
        Wait.tap(activity.findViewById(R.id.mission_add));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);
        AlertDialog library = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking items 0 and 2 and confirming posts one saveActiveByBatch request with activeIds
        // "11,13", in list order and joined by a comma. The reply's msg becomes the toast.
        shadowOf(library).clickOnItem(0);
        shadowOf(library).clickOnItem(2);
        library.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "发放成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11,13", Backend.requests("/apis/active/common/saveActiveByBatch").get(0).form.get("activeIds"));
    }

    @Test
    public void theManageActionOpensTheCourseScreen() {
        Backend.reply("mooc1-api.example/gas/course", COURSE);
        ClassTaskActivity activity = open("k1");
        Wait.until(() -> "一班".equals(title(activity)));
        // The toolbar's right action starts TeacherCourseMangeActivity and passes on the from=1
        // extra that open() supplied.
        Wait.tap(((CToolbar) activity.findViewById(R.id.toolBar)).getRightAction());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherCourseMangeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("from", 0));
    }
}
