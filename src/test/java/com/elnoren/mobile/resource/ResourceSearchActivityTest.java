/*
 * Exercises ResourceSearchActivity over the folder tree served by ResourceTests. A keyword typed
 * into et_search plus the search button fills a ListView inside the flContainer fragment. Tapping
 * a hit either starts a screen that depends on the resource kind or, for a folder, shows what it
 * holds. Most tests wait until ResourceLoader holds the needed resource before searching. Others
 * search at once and wait on the list, which covers a search issued while loading is still under
 * way. The last test checks CourseIntegrityTipsActivity separately.
 */
package com.elnoren.mobile.resource;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.resource.ui.CourseIntegrityTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceSearchActivityTest {

    @Test
    public void theKeywordFindsResourcesInFolders() throws Exception {
        ResourceTests.setUp();
        ResourceSearchActivity activity = Robolectric.buildActivity(ResourceSearchActivity.class).setup().get();
        // Waits until the loader can return c1 by cataid and key, so the search runs over a loaded
        // tree.
        Wait.until(() -> ResourceLoader.getInstance(activity).getResource("100000002", "c1") != null);
        ((EditText) activity.findViewById(R.id.et_search)).setText("数学");
        Wait.tap(activity.findViewById(R.id.btn_search));
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
        // Of the names 我的课程, 高等数学, 一班, 书签 and 归档, only 高等数学 contains 数学, so exactly one hit shows.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("高等数学", list.getAdapter().getItem(0));
    }

    @Test
    public void aTappedCourseResultOpensItsCourseScreen() throws Exception {
        ResourceTests.setUp();
        ResourceSearchActivity activity = Robolectric.buildActivity(ResourceSearchActivity.class).setup().get();
        Wait.until(() -> ResourceLoader.getInstance(activity).getResource("100000002", "c1") != null);
        ((EditText) activity.findViewById(R.id.et_search)).setText("数学");
        Wait.tap(activity.findViewById(R.id.btn_search));
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
        // A null view with position and id 0 is enough to trigger the list's item listener for the
        // first hit.
        list.performItemClick(null, 0, 0);
        android.content.Intent course = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // c1's content has no course object, and it opens the teacher's course screen.
        assertEquals(com.elnoren.mobile.fanya.ui.TeacherCourseMangeActivity.class.getName(), course.getComponent().getClassName());
    }

    @Test
    public void aTappedClassResultOpensTheStudentCoursePage() throws Exception {
        ResourceTests.setUp();
        ResourceSearchActivity activity = Robolectric.buildActivity(ResourceSearchActivity.class).setup().get();
        // This test needs k2 loaded, since it searches for the class 一班.
        Wait.until(() -> ResourceLoader.getInstance(activity).getResource("100000002", "k2") != null);
        ((EditText) activity.findViewById(R.id.et_search)).setText("一班");
        Wait.tap(activity.findViewById(R.id.btn_search));
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
        list.performItemClick(null, 0, 0);
        android.content.Intent page = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.elnoren.fanya.aphone.ui.course.StudentCourseActivity.class.getName(), page.getComponent().getClassName());
        // k2's content carries a course object, and the page receives a Clazz parcel whose id is
        // k2.
        assertEquals("k2", ((com.elnoren.fanya.common.model.Clazz) page.getParcelableExtra("clazz")).id);
    }

    @Test
    public void theFirstSearchAfterSignInWaitsForTheListAndFindsTheClass() throws Exception {
        ResourceTests.setUp();
        // There is no wait on the loader here: the search is issued right after setup, and the hit
        // must still appear once loading ends.
        ResourceSearchActivity activity = Robolectric.buildActivity(ResourceSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("一班");
        Wait.tap(activity.findViewById(R.id.btn_search));
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("一班", list.getAdapter().getItem(0));
    }

    @Test
    public void aSavedWebPageIsFoundAndOpensInTheWebViewer() throws Exception {
        ResourceTests.setUp();
        // A second reply for the list path, set after ResourceTests.setUp, serves one web page
        // resource whose content holds resTitle and resUrl.
        host.Backend.reply("home.example/apis/resource/list", "{\"result\":1,\"list\":[{\"cataid\":\"100000015\",\"key\":\"w1\","
                + "\"content\":\"{\\\"resTitle\\\":\\\"校园新闻\\\",\\\"resUrl\\\":\\\"https://news.example/a\\\"}\"}]}");
        ResourceSearchActivity activity = Robolectric.buildActivity(ResourceSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("新闻");
        Wait.tap(activity.findViewById(R.id.btn_search));
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("校园新闻", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        android.content.Intent page = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
        // The page's resUrl is carried to the viewer inside the WebViewerParams extra.
        assertEquals("https://news.example/a", ((com.elnoren.mobile.webapp.WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void aFoundFolderOpensWithWhatItHolds() throws Exception {
        ResourceTests.setUp();
        ResourceSearchActivity activity = Robolectric.buildActivity(ResourceSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("我的");
        Wait.tap(activity.findViewById(R.id.btn_search));
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // Tapping a folder does not start a screen; the same list is refilled with its children,
        // going from 1 entry to 3, with 高等数学 and then 一班.
        list.performItemClick(null, 0, 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("高等数学", list.getAdapter().getItem(0));
        assertEquals("一班", list.getAdapter().getItem(1));
    }

    @Test
    public void theTipsShowTheCourseTitleAndTheLeftButtonCloses() {
        // Started without extras, the tips screen still titles itself 课程.
        CourseIntegrityTipsActivity activity = Robolectric.buildActivity(CourseIntegrityTipsActivity.class).setup().get();
        assertEquals("课程", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        Wait.tap(activity.findViewById(R.id.btnLeft));
        assertTrue(activity.isFinishing());
    }
}
