/*
 * Exercises the student course screen against the host.Backend stub, which answers requests by
 * host and path with canned bodies and records each request for inspection. setUp starts and
 * resets the stub and stores a student account. It also registers the status and class replies
 * that every test shares. Each test then adds its own studentStatus reply, whose value goes with
 * the page count that test expects, plus replies for the flows it follows. Those flows cover class
 * members, lookers, a class whose course is gone and a missing extra, and the hand-offs to the
 * knowledge screen, the class detail screen, the video player and the home screen.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentCourseActivityTest {

    /**
     * Class reply for z3 whose course c7 can be studied and whose setting keeps the cover shown
     * (hiddencoursecover 0). With isstart false and begindate 0, the first test finds the
     * open-time view visible.
     */
    private static final String CLAZZ = "{\"result\":1,\"data\":{\"id\":\"z3\",\"name\":\"一班\",\"isstart\":false,\"begindate\":0,"
            + "\"course\":{\"id\":\"c7\",\"name\":\"线性代数\",\"objectid\":\"o1\",\"canStudy\":true,"
            + "\"coursesetting\":{\"data\":[{\"hiddencoursecover\":0}]}}}}";

    @Before
    public void setUp() throws Exception {
        Backend.start("mobilelearn.example", "clouddisk.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"9\",\"puid\":\"900\",\"fid\":\"5\",\"roleid\":\"3\"}").commit();
        AccountManager.getInstance().init();
        // checkStatus answers with result "0" in every test here.
        Backend.reply("mobilelearn.example/phone/course/checkStatus", "{\"result\":\"0\"}");
        Backend.reply("mobilelearn.example/phone/course/clazz", CLAZZ);
    }

    /**
     * The intent carries only the class and course ids; the name, cover and settings come from the
     * class reply.
     */
    private StudentCourseActivity open() {
        Clazz clazz = new Clazz();
        clazz.id = "z3";
        clazz.course = new Course();
        clazz.course.id = "c7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentCourseActivity.class).putExtra("clazz", clazz);
        return Robolectric.buildActivity(StudentCourseActivity.class, intent).setup().get();
    }

    @Test
    public void aClassStudentGetsThreeTabsTheCoverAndPlaysTheSdVideo() {
        // A studentStatus answer equal to the class id z3 goes with a three-page pager, against
        // one page for "look".
        Backend.reply("mobilelearn.example/phone/course/studentStatus", "z3");
        Backend.reply("clouddisk.example/pan/token", "{\"result\":true,\"_token\":\"tk\"}");
        // hd is empty and sd is set, and the player item checked below carries the sd URL as its
        // first quality entry.
        Backend.reply("clouddisk.example/pan/video/play", "{\"result\":true,\"data\":{\"hd\":\"\",\"sd\":\"http://cdn.example/v.mp4\"}}");
        StudentCourseActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.vp_course);
        // The page count is awaited rather than asserted at once, since the pages only appear
        // after the stubbed replies are handled.
        Wait.until(() -> pager.getAdapter().getCount() == 3);
        assertEquals("任务", pager.getAdapter().getPageTitle(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.course_image).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_course_time).getVisibility());

        Wait.tap(activity.findViewById(R.id.iv_video_play));
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExtendPlayerActivity.class.getName(), started.getComponent().getClassName());
        VideoItem item = started.getParcelableExtra("videoItem");
        assertEquals("http://cdn.example/v.mp4", item.getAddress().getCarityList().get(0).getUrl());
        // Index 1 is the second recorded play request, and its query must carry the token tk
        // served by the token endpoint.
        String query = Backend.requests("/pan/video/play").get(1).query;
        assertTrue(query, query.contains("_token=tk"));

        Wait.tap(activity.findViewById(R.id.btnRight));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClazzDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the captured intent alone, so that intent must carry
        // enough for it to show 一班 and 线性代数.
        ClazzDetailActivity details = Robolectric.buildActivity(ClazzDetailActivity.class, detail).setup().get();
        assertEquals("一班|线性代数", ((android.widget.TextView) details.findViewById(R.id.tv_clazz_name)).getText() + "|"
                + ((android.widget.TextView) details.findViewById(R.id.tv_course_name)).getText());
    }

    @Test
    public void theKnowledgePageOpensForThisClassWithItsDiscussionsAndKeepsTheChapters() {
        Backend.reply("mobilelearn.example/phone/course/studentStatus", "z3");
        // One top-level chapter 11 is served so that the test can later find it in the shared
        // chapter map.
        Backend.reply("mobilelearn.example/phone/course/knowledge",
                "{\"result\":1,\"data\":{\"id\":\"c7\",\"chapters\":[{\"id\":\"11\",\"name\":\"行列式\",\"layer\":1}]}}");
        Backend.reply("mobilelearn.example/phone/discuss/list", "{\"result\":1,\"data\":[]}");
        StudentCourseActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.vp_course);
        Wait.until(() -> pager.getAdapter().getCount() == 3);
        Wait.tap(activity.findViewById(R.id.tv_course_knowledge));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseKnowledgeActivity.class.getName(), started.getComponent().getClassName());
        // The knowledge screen is built from the intent the student screen started. Its title, its
        // discussion request and the chapter map all reflect course c7 and class z3.
        CourseKnowledgeActivity page = Robolectric.buildActivity(CourseKnowledgeActivity.class, started).setup().get();
        assertEquals("线性代数", ((android.widget.TextView) page.findViewById(R.id.tv_course_title)).getText().toString());
        Wait.until(() -> !Backend.requests("/phone/discuss/list").isEmpty());
        assertTrue(Backend.requests("/phone/discuss/list").get(0).query.contains("courseId=c7&clazzId=z3"));
        // Waits until chapter 11 from the knowledge reply is in the static course's chapter map.
        Wait.until(() -> com.elnoren.fanya.common.model.CurrentCourse.course.chapterMap.containsKey("11"));
    }

    @Test
    public void homesCourseEntriesCarryTheClassOpenedLastInALaterRun() {
        Backend.reply("mobilelearn.example/phone/course/studentStatus", "z3");
        ViewPager pager = open().findViewById(R.id.vp_course);
        Wait.until(() -> pager.getAdapter().getCount() == 3);
        // Clearing both static fields mimics a later run that no longer holds the course and class
        // in memory.
        CurrentCourse.course = null;
        CurrentCourse.clazz = null;
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup entries = home.findViewById(R.id.ll_entries);
        // The knowledge entry is found by comparing each child's text with its string resource,
        // and every match is clicked.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (home.getString(R.string.entry_course_knowledge).contentEquals(((TextView) entries.getChildAt(i)).getText())) {
                entries.getChildAt(i).performClick();
            }
        }
        CourseKnowledgeActivity page = Robolectric.buildActivity(CourseKnowledgeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("线性代数", ((TextView) page.findViewById(R.id.tv_course_title)).getText().toString());
        // The class is z3 again although both statics were cleared, so it was restored from what
        // the earlier opening kept.
        assertEquals("z3", CurrentCourse.clazz.id);
    }

    @Test
    public void aLookerGetsTheKnowledgeTabOnly() {
        Backend.reply("mobilelearn.example/phone/course/studentStatus", "look");
        StudentCourseActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.vp_course);
        // For a looker the pager has a single page titled 章节, and the tab strip is hidden.
        Wait.until(() -> pager.getAdapter().getCount() == 1);
        assertEquals("章节", pager.getAdapter().getPageTitle(0));
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void aClassWithoutCourseShowsTheRemovedTip() {
        Backend.reply("mobilelearn.example/phone/course/studentStatus", "z4");
        // This class reply has no course, so the removed tip appears and the pager stays empty
        // with zero pages.
        Backend.reply("mobilelearn.example/phone/course/clazz", "{\"result\":1,\"data\":{\"id\":\"z4\"}}");
        StudentCourseActivity activity = open();
        Wait.until(() -> activity.findViewById(R.id.tv_delete_tip).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_course)).getAdapter().getCount());
    }

    @Test
    public void withoutAClassItCloses() {
        // Built with no intent extra, the screen finishes during setup and shows the toast 未获取到参数.
        StudentCourseActivity activity = Robolectric.buildActivity(StudentCourseActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("未获取到参数", ShadowToast.getTextOfLatestToast());
    }
}
