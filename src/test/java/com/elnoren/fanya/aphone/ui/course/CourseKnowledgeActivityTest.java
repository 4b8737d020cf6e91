/*
 * Drives the course knowledge screen under Robolectric for two account roles, checking its header,
 * its tab count and the actions behind its popup menu. The open helper stores an account record
 * and reinitialises AccountManager from it. It then fills the static CurrentCourse course and
 * class before the activity is built, because the screen reads that shared state during setup.
 * Each test calls open first and so overwrites that state itself.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.widget.FragmentPagerHost;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseKnowledgeActivityTest {

    /**
     * Only roleid varies between callers. commit writes synchronously, so AccountManager.init on
     * the next step already sees this record. Its fid 5 and puid 900 reappear in the web URL
     * asserted in the student test.
     */
    private CourseKnowledgeActivity open(String roleid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"9\",\"puid\":\"900\",\"fid\":\"5\",\"roleid\":\"" + roleid + "\"}").commit();
        AccountManager.getInstance().init();
        CurrentCourse.course = new Course();
        CurrentCourse.course.id = "c7";
        CurrentCourse.course.name = "线性代数";
        CurrentCourse.course.teacherfactor = "张老师";
        // The chapter list is an empty list, not null, so the screen starts with no chapters.
        CurrentCourse.course.chapterList = new java.util.ArrayList<>();
        CurrentCourse.clazz = new Clazz();
        CurrentCourse.clazz.id = "z3";
        CurrentCourse.clazz.name = "一班";
        return Robolectric.buildActivity(CourseKnowledgeActivity.class).setup().get();
    }

    @Test
    public void aStudentGetsKnowledgeAndDiscussionAndOpensTheWorkAsStudent() {
        CourseKnowledgeActivity activity = open("3");
        assertEquals("线性代数|张老师", ((TextView) activity.findViewById(R.id.tv_course_title)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.tv_course_creator)).getText());
        // With roleid "3" the pager widget has two tab children, against one for roleid "1" in the
        // teacher test.
        assertEquals(2, ((FragmentPagerHost) activity.findViewById(R.id.pager_host)).getPagerWidget().getChildCount());
        Wait.tap(activity.findViewById(R.id.btn_menu));
        ListView menu = (ListView) latestPopup().getContentView();
        assertEquals(5, menu.getAdapter().getCount());
        // Position 2 of the five menu entries opens the web viewer. getNextStartedActivity removes
        // the intent it returns, so the check after the click at position 4 sees only that later
        // start.
        menu.performItemClick(null, 2, menu.getAdapter().getItemId(2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), started.getComponent().getClassName());
        // The URL itself is the failure message. Its query combines course c7 and class z3 from
        // CurrentCourse, fid 5 and puid 900 from the stored account, and role=s for this role.
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").contains("courseId=c7&clazzId=z3&fid=5&puid=900&role=s"));
        menu.performItemClick(null, 4, menu.getAdapter().getItemId(4));
        assertEquals(com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTeacherGetsTheDiscussionTabAndTheClassName() {
        CourseKnowledgeActivity activity = open("1");
        ViewGroup tabs = ((FragmentPagerHost) activity.findViewById(R.id.pager_host)).getPagerWidget();
        // roleid "1" leaves a single tab titled 讨论, and the class label shows the class name after
        // the 班级： prefix.
        assertEquals(1, tabs.getChildCount());
        assertEquals("讨论", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("班级：一班", ((TextView) activity.findViewById(R.id.tv_class)).getText().toString());
    }

    /**
     * The menu is a PopupWindow rather than a view of the activity, so it is fetched from the
     * application's shadow.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
