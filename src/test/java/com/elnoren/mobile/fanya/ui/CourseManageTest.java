/*
 * Robolectric tests for the course management screens: teaching team, per-teacher rights, score
 * weights, course introduction, chapter picking, the missions panel, the management grid, cover
 * and delete, and cloning. setUp signs in account 1001 and builds course c1 with a single class
 * k1. intent() attaches that course as the "course" extra, so a test changes the course (adds a
 * class, sets role or introduction, clears classes) before it launches a screen. Each test stubs
 * replies, launches through Robolectric, waits for adapter counts or requests, lays lists out when
 * rows must be read, and checks both the UI and the recorded requests.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseCloneJson;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseManageTest {

    /**
     * Rebuilt in every setUp, so changes one test makes to the course do not reach the next.
     */
    private Course course;

    @Before
    public void setUp() throws Exception {
        Backend.start("mobilelearn.example", "course-api.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        course = new Course();
        course.id = "c1";
        course.name = "数学";
        Clazz clazz = new Clazz();
        clazz.id = "k1";
        clazz.name = "一班";
        course.clazzList = new ArrayList<>();
        course.clazzList.add(clazz);
    }

    private Intent intent(Class<?> screen) {
        // The Parcelable cast selects the Parcelable overload of putExtra; the screen reads the
        // course back from this extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("course", (Parcelable) course);
    }

    @Test
    public void theTeamListsTeachersAndAssistantsAndAddsATeacher() {
        // Empty authority data. The team has one teacher and one assistant.
        Backend.reply("mobilelearn.example/teachingClassPhoneManage/phone/getAuthority", "{\"data\":[]}");
        Backend.reply("mobilelearn.example/teachingClassPhoneManage/phone/getTeacher",
                "{\"result\":1,\"data\":{\"teamTeacherList\":[{\"id\":\"t1\",\"name\":\"李老师\",\"role\":1}],"
                        + "\"teamAssistantList\":[{\"id\":\"t2\",\"name\":\"王助教\",\"role\":2}]}}");
        ActivityController<CourseTeacherListActivity> controller = Robolectric.buildActivity(CourseTeacherListActivity.class,
                intent(CourseTeacherListActivity.class)).setup();
        CourseTeacherListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_teachers);
        // Four items: the teacher section row, the teacher, the assistant section row titled
        // "助教团队", and the assistant.
        Wait.until(() -> list.getAdapter().getItemCount() == 4);
        // measure(0, 0) passes UNSPECIFIED specs; the layout that follows binds the child rows so
        // getChildAt can find them.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals("李老师", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("助教团队", ((TextView) list.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());

        // The add action in the teacher section row starts AddStudentActivity with memberType 1 in
        // its args bundle.
        Wait.tap(list.getChildAt(0).findViewById(R.id.tv_add));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddStudentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getBundleExtra("args").getInt("memberType"));
        // a late authority reply would otherwise reach this screen during the next test
        controller.destroy();
    }

    @Test
    public void aRightToggledPostsAllSevenAndShowsARefusal() {
        // Only homework and courseset are set in the reply; the screen still lists seven rights.
        Backend.reply("mobilelearn.example/teachingClassPhoneManage/phone/getAuthSetting",
                "{\"status\":true,\"homework\":1,\"courseset\":1}");
        Backend.reply("mobilelearn.example/teachingClassPhoneManage/phone/saveAuthSetting",
                "{\"status\":false,\"msg\":\"无权修改\"}");
        CourseTeacher teacher = new Gson().fromJson("{\"id\":\"t1\",\"personId\":\"p1\"}", CourseTeacher.class);
        CourseAuthoritySettingActivity activity = Robolectric.buildActivity(CourseAuthoritySettingActivity.class,
                intent(CourseAuthoritySettingActivity.class).putExtra("teacher", teacher)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_setting);
        Wait.until(() -> list.getAdapter().getItemCount() == 7);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // The first right, titled "成绩统计", is off because its key is absent from the reply. Row 3
        // is on, as one of the enabled flags.
        SwitchButton first = list.getChildAt(0).findViewById(R.id.switch_button);
        assertEquals("成绩统计", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(false, first.isChecked());
        assertTrue(((SwitchButton) list.getChildAt(3).findViewById(R.id.switch_button)).isChecked());

        // Turning one right on posts all seven rights as a multipart body. The reply's status
        // false and msg "无权修改" make the screen show that msg as a toast.
        first.setChecked(true);
        Wait.until(() -> "无权修改".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.requests("/teachingClassPhoneManage/phone/saveAuthSetting").get(0).body.startsWith("<multipart"));
    }

    @Test
    public void weightsOfTheFirstClassAreSavedAndTheScreenCloses() {
        // The weights reply has an enabled flag row (flag 1) and two weights, 60% and 40%, keyed
        // work and exam.
        Backend.reply("course-api.example/scoreAnalysis/phone/getweights", "{\"result\":1,\"data\":{"
                + "\"flagConfig\":{\"title\":\"启用\",\"flag\":1},\"list\":["
                + "{\"title\":\"作业\",\"subtitle\":\"\",\"proportion\":{\"key\":\"work\",\"value\":\"60%\"}},"
                + "{\"title\":\"考试\",\"subtitle\":\"\",\"proportion\":{\"key\":\"exam\",\"value\":\"40%\"}}]}}");
        Backend.reply("course-api.example/scoreAnalysis/phone/setWeights", "{\"status\":true,\"msg\":\"保存成功\"}");
        CourseWeightActivity activity = Robolectric.buildActivity(CourseWeightActivity.class,
                intent(CourseWeightActivity.class)).setup().get();
        // The title shows the first class's name, and the weights are requested for that class,
        // k1.
        assertEquals("一班", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_weight);
        // Three items: the flag row plus the two weights. The next test's reply has no flagConfig
        // and shows two items.
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(Backend.requests("/scoreAnalysis/phone/getweights").get(0).query.contains("classId=k1"));

        // Saving turns each "60%" style value into a number keyed by its proportion key, giving
        // {"work":60,"exam":40}, and sends flag 1 and classId k1. The screen finishes after the
        // success reply.
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(activity::isFinishing);
        Backend.Request save = Backend.requests("/scoreAnalysis/phone/setWeights").get(0);
        assertEquals("{\"work\":60,\"exam\":40}", save.form.get("analysisWeight"));
        assertEquals("1", save.form.get("flag"));
        assertEquals("k1", save.form.get("classId"));
    }

    @Test
    public void anotherClassWithoutWeightsDoesNotKeepTheFirstClassRows() {
        // A second class, k2, is added before launch so the class picker has two entries.
        Clazz second = new Clazz();
        second.id = "k2";
        second.name = "二班";
        course.clazzList.add(second);
        Backend.reply("course-api.example/scoreAnalysis/phone/getweights", "{\"result\":1,\"data\":{\"list\":["
                + "{\"title\":\"作业\",\"subtitle\":\"\",\"proportion\":{\"key\":\"work\",\"value\":\"60%\"}},"
                + "{\"title\":\"考试\",\"subtitle\":\"\",\"proportion\":{\"key\":\"exam\",\"value\":\"40%\"}}]}}");
        // Only the query for k2 gets result 0; the first load, for k1, still gets the two weight
        // rows.
        Backend.reply("course-api.example/scoreAnalysis/phone/getweights?classId=k2&courseId=c1", "{\"result\":0}");
        Backend.reply("course-api.example/scoreAnalysis/phone/setWeights", "{\"status\":true,\"msg\":\"保存成功\"}");
        CourseWeightActivity activity = Robolectric.buildActivity(CourseWeightActivity.class,
                intent(CourseWeightActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_weight);
        Wait.until(() -> list.getAdapter().getItemCount() == 2);

        // Tapping the title opens a picker dialog. findList digs its ListView out of the window's
        // decor view, and position 1 is k2.
        Wait.tap(activity.findViewById(R.id.tvTitle));
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView classes = findList(picker);
        classes.performItemClick(null, 1, 1);
        // Waiting for both the second request and the loading view to hide means the counts are
        // read after the k2 load has finished.
        Wait.until(() -> Backend.requests("/scoreAnalysis/phone/getweights").size() == 2
                && activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals("二班", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The k1 rows must be gone after k2's empty answer. With nothing to save, the save button
        // sends no request and the screen stays open.
        assertEquals(0, list.getAdapter().getItemCount());

        Wait.tap(activity.findViewById(R.id.btnRight));
        assertTrue(!activity.isFinishing());
        assertEquals(0, Backend.requests("/scoreAnalysis/phone/setWeights").size());
    }

    /**
     * Depth-first search that returns the first ListView at or under root, or null if there is
     * none.
     */
    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theIntroIsPostedAndReturnedWithTheCourse() {
        // After a status true reply the screen finishes with RESULT_OK and returns the course
        // carrying the typed text as infocontent.
        Backend.reply("mobilelearn.example/phone/coursecontroller/updateCourseInfo", "{\"status\":true}");
        EditCourseIntroduceActivity activity = Robolectric.buildActivity(EditCourseIntroduceActivity.class,
                intent(EditCourseIntroduceActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("函数与极限");
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Course back = shadowOf(activity).getResultIntent().getParcelableExtra("course");
        assertEquals("函数与极限", back.infocontent);
        assertEquals(1, Backend.requests("/phone/coursecontroller/updateCourseInfo").size());
    }

    @Test
    public void aTopChapterChecksItsChildrenAndDoneHandsThemOver() {
        // Three chapters: chapters 1 and 3 are at layer 1, and chapter 2 is a layer-2 child of
        // chapter 1.
        Backend.reply("mobilelearn.example/phone/course/knowledge", "{\"result\":1,\"data\":{\"id\":\"c1\",\"name\":\"数学\","
                + "\"chapters\":[{\"id\":\"1\",\"name\":\"函数\",\"layer\":1},{\"id\":\"2\",\"name\":\"极限\",\"layer\":2,\"parentnodeid\":\"1\"},"
                + "{\"id\":\"3\",\"name\":\"导数\",\"layer\":1}]}}");
        // CourseKnowledgePicker is a singleton, so its listener is cleared before the chapter
        // screen is launched.
        CourseKnowledgePicker.getInstance().setListener(null);
        CourseChapterSelectorActivity activity = Robolectric.buildActivity(CourseChapterSelectorActivity.class,
                intent(CourseChapterSelectorActivity.class).putExtra("clazz", (Parcelable) course.clazzList.get(0))).setup().get();
        ListView list = activity.findViewById(R.id.lv_chapter);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cbSelector)).setChecked(true);
        CToolbar toolbar = activity.findViewById(R.id.titleBar);
        assertEquals(activity.getString(R.string.comment_done) + "(2)", toolbar.getRightAction().getText().toString());

        Wait.tap(toolbar.getRightAction());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<?> picked = (List<?>) shadowOf(activity).getResultIntent().getSerializableExtra("selectedChapters");
        assertEquals(2, picked.size());
        // The chapter request's query must be exactly course, class and puid, in that order.
        assertTrue(Backend.requests("/phone/course/chapters").get(0).query.equals("courseId=c1&classId=k1&puid=1001"));
    }

    @Test
    public void missionsListAndThePanelOpensACoursePageAndBackClosesItFirst() {
        Backend.reply("mobilelearn.example/phone/mission/list", "{\"list\":[{\"title\":\"第一次作业\"}]}");
        CourseMissionActivity activity = Robolectric.buildActivity(CourseMissionActivity.class,
                intent(CourseMissionActivity.class)).setup().get();
        ListView missions = activity.findViewById(R.id.lvMissions);
        Wait.until(() -> missions.getAdapter().getCount() == 1);
        assertTrue(Backend.requests("/phone/mission/list").get(0).query.contains("courseId=c1"));

        // mission_add adds an options panel to the view tree. The loop taps the option whose text
        // is "签到"; that removes the panel and starts a web viewer carrying courseId and puid.
        Wait.tap(activity.findViewById(R.id.mission_add));
        Wait.until(() -> activity.findViewById(R.id.llOptions) != null);
        ViewGroup options = activity.findViewById(R.id.llOptions);
        for (int i = 0; i < options.getChildCount(); i++) {
            if ("签到".equals(((TextView) options.getChildAt(i)).getText().toString())) {
                Wait.tap(options.getChildAt(i));
            }
        }
        Wait.until(() -> activity.findViewById(R.id.llOptions) == null);
        WebViewerParams params = shadowOf(activity).getNextStartedActivity().getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl().contains("courseId=c1") && params.getUrl().contains("puid=1001"));

        // While the panel is open, the first back press only removes it and the screen keeps
        // running. A second back press finishes the screen.
        Wait.tap(activity.findViewById(R.id.mission_add));
        Wait.until(() -> activity.findViewById(R.id.llOptions) != null);
        activity.onBackPressed();
        Wait.until(() -> activity.findViewById(R.id.llOptions) == null);
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCourseScreenAsksItsSettingsShowsTheRightsItemsAndReturnsTheCourse() {
        // The authority reply enables courseset and notice, and the class list is cleared so the
        // course has no class.
        Backend.reply("mobilelearn.example/teachingClassPhoneManage/phone/getAuthority", "{\"data\":[{\"courseset\":1,\"notice\":1}]}");
        course.clazzList.clear();
        TeacherCourseMangeActivity activity = Robolectric.buildActivity(TeacherCourseMangeActivity.class,
                intent(TeacherCourseMangeActivity.class)).setup().get();
        GridLayout items = activity.findViewById(R.id.gl_header_items);
        // Starting the screen is expected to build three grid items and to send syncData once,
        // plus getTranMode and taskSync; the taskSync query carries open=-1.
        Wait.until(() -> items.getChildCount() == 3 && Backend.requests("/phone/coursecontroller/syncData").size() == 1
                && !Backend.requests("/phone/coursecontroller/getTranMode").isEmpty() && !Backend.requests("/phone/coursecontroller/taskSync").isEmpty());
        assertEquals(1, Backend.requests("/phone/coursecontroller/getTranMode").size());
        assertTrue(Backend.requests("/phone/coursecontroller/taskSync").get(0).query.contains("open=-1"));
        assertEquals("通知", ((TextView) items.getChildAt(2)).getText().toString());

        // With no class, the notice entry at child 2 only shows the "请先新建班级" toast. Child 0 still
        // starts ClassPPTActivity. Back then returns course c1 in the result.
        Wait.tap(items.getChildAt(2));
        assertEquals("请先新建班级", ShadowToast.getTextOfLatestToast());
        Wait.tap(items.getChildAt(0));
        assertEquals(ClassPPTActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals("c1", ((Course) shadowOf(activity).getResultIntent().getParcelableExtra("course")).id);
    }

    @Test
    public void aFingerOnAnEntryOfTheCourseGridOpensIt() {
        Backend.reply("mobilelearn.example/teachingClassPhoneManage/phone/getAuthority", "{\"data\":[{\"statistics\":1}]}");
        TeacherCourseMangeActivity activity = Robolectric.buildActivity(TeacherCourseMangeActivity.class,
                intent(TeacherCourseMangeActivity.class)).setup().get();
        GridLayout items = activity.findViewById(R.id.gl_header_items);
        // Widths are zero until the grid has been laid out, so the wait covers both the item count
        // and a measured last child.
        Wait.until(() -> items.getChildCount() == 3 && items.getChildAt(2).getWidth() > 0);
        View chapter = items.getChildAt(1);
        assertEquals("章节", ((TextView) chapter).getText().toString());
        assertTrue(chapter.getWidth() > 100);

        // A touch on the chapter entry, not a click, must still start
        // TeacherCourseKnowledgeActivity.
        Wait.touch(chapter);
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TeacherCourseKnowledgeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCoverSwitchSendsItsStateAndADeletedCourseIsReturned() {
        Backend.reply("mobilelearn.example/phone/coursecontroller/hiddenCover", "{\"status\":true,\"msg\":\"封面已显示\"}");
        Backend.reply("mobilelearn.example/phone/coursecontroller/deleteCourse", "{\"result\":1}");
        // Role 1 and from=1 are set for this launch; with them no getTranMode request is sent,
        // unlike the launch without from.
        course.role = 1;
        TeacherCourseMangeActivity activity = Robolectric.buildActivity(TeacherCourseMangeActivity.class,
                intent(TeacherCourseMangeActivity.class).putExtra("from", 1)).setup().get();
        ((SwitchButton) activity.findViewById(R.id.logo_switch_button)).setChecked(true);
        Wait.until(() -> "封面已显示".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.requests("/phone/coursecontroller/hiddenCover").get(0).query.contains("status=0"));
        assertEquals(0, Backend.requests("/phone/coursecontroller/getTranMode").size());

        // The delete action asks for confirmation first. Its ok view sends deleteCourse, and after
        // result 1 the screen finishes with deleteCourse true in the result.
        Wait.tap(activity.findViewById(R.id.tv_delete));
        assertEquals("确定要删除该课程吗？", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_message)).getText().toString());
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        Wait.until(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("deleteCourse", false));
    }

    @Test
    public void theCloneScreenShowsTheCourseIntroduction() {
        // The clone screen shows the course's infocontent as its introduction.
        course.infocontent = "线性方程组入门";
        CourseCloneMiddleActivity activity = Robolectric.buildActivity(CourseCloneMiddleActivity.class,
                intent(CourseCloneMiddleActivity.class)).setup().get();
        assertEquals("线性方程组入门", ((android.widget.TextView) activity.findViewById(R.id.tvIntroduction)).getText().toString());
    }

    @Test
    public void aVerifiedCloneOpensTheCourseCreatorAndARefusalShowsItsMessage() {
        Backend.reply("mobilelearn.example/clone/verify", "{\"status\":0}");
        // The verification URL points at the stubbed host's clone/verify path, so the button's
        // request gets the reply registered above.
        CourseCloneJson cloneData = new Gson().fromJson("{\"verificationUrl\":\"https://mobilelearn.example/clone/verify?courseId=c1\"}",
                CourseCloneJson.class);
        CourseCloneMiddleActivity activity = Robolectric.buildActivity(CourseCloneMiddleActivity.class,
                intent(CourseCloneMiddleActivity.class).putExtra("cloneData", cloneData)).setup().get();
        Wait.tap(activity.findViewById(R.id.btnClone));
        // Status 0 leads to the "验证失败了" toast and nothing is started.
        Wait.until(() -> "验证失败了".equals(ShadowToast.getTextOfLatestToast()));

        // Registering status 1 for the same key makes the next click succeed. It starts
        // CreateCourseActivity with mode 30723.
        Backend.reply("mobilelearn.example/clone/verify", "{\"status\":1}");
        Wait.tap(activity.findViewById(R.id.btnClone));
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateCourseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(30723, started.getIntExtra("mode", 0));
    }
}
