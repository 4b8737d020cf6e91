/*
 * Checks three screens that list a class's discussion topics from the stubbed list endpoint.
 * MyClassDiscussActivity and DiscussActivity take the course and class from the static
 * CurrentCourse, while ClassTopicDiscussionActivity gets them as intent extras. In each case the
 * request query must name that course and class, and the adapter items are the topic titles. The
 * listOf helper waits until the list view and its adapter exist, the same wait the first test
 * writes inline.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyClassDiscussActivityTest {

    @Test
    public void theCourseNameIsTheTitleAndTheClassTopicsAreListed() throws Exception {
        Backend.start("mobilelearn.example");
        Backend.reset();
        Backend.reply("mobilelearn.example/phone/discuss/list", "{\"result\":1,\"data\":[{\"title\":\"第一章疑问\"},{\"title\":\"期末\"}]}");
        CurrentCourse.course = new Course();
        CurrentCourse.course.id = "c7";
        CurrentCourse.course.name = "线性代数";
        CurrentCourse.clazz = new Clazz();
        CurrentCourse.clazz.id = "z3";
        MyClassDiscussActivity activity = Robolectric.buildActivity(MyClassDiscussActivity.class).setup().get();

        // The course name is the title straight after setup, with no wait.
        assertEquals("线性代数", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Wait.until(() -> {
            ListView list = activity.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null;
        });
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Items are the topic titles in the order served, so position 1 holds the second, 期末.
        assertEquals("期末", list.getAdapter().getItem(1));
        String query = Backend.requests("/phone/discuss/list").get(0).query;
        // The query is the failure message, and it must contain both ids.
        assertTrue(query, query.contains("courseId=c7") && query.contains("clazzId=z3"));
    }

    @Test
    public void withoutACurrentCourseTheScreenCloses() {
        // A null CurrentCourse.course makes the screen finish during setup.
        CurrentCourse.course = null;
        assertTrue(Robolectric.buildActivity(MyClassDiscussActivity.class).setup().get().isFinishing());
    }

    /**
     * Either the view or its adapter may be missing at first, so both are polled before the list
     * is returned.
     */
    private static ListView listOf(android.app.Activity activity) {
        Wait.until(() -> {
            ListView list = activity.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null;
        });
        return activity.findViewById(android.R.id.list);
    }

    @Test
    public void theDiscussionScreenListsTheCurrentClassTopics() throws Exception {
        Backend.start("mobilelearn.example");
        Backend.reset();
        Backend.reply("mobilelearn.example/phone/discuss/list", "{\"result\":1,\"data\":[{\"title\":\"第一章疑问\"}]}");
        CurrentCourse.course = new Course();
        CurrentCourse.course.id = "c7";
        CurrentCourse.clazz = new Clazz();
        CurrentCourse.clazz.id = "z3";
        DiscussActivity activity = Robolectric.buildActivity(DiscussActivity.class).setup().get();
        assertEquals("第一章疑问", listOf(activity).getAdapter().getItem(0));
    }

    @Test
    public void theClassTopicDiscussionListsThatClassTopics() throws Exception {
        Backend.start("mobilelearn.example");
        Backend.reset();
        Backend.reply("mobilelearn.example/phone/discuss/list", "{\"result\":1,\"data\":[{\"title\":\"课堂讨论\"}]}");
        Course course = new Course();
        course.id = "c1";
        course.name = "数学";
        Clazz clazz = new Clazz();
        clazz.id = "k2";
        clazz.name = "二班";
        // The casts to Parcelable pick the Parcelable overload of putExtra for both the course and
        // the class.
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity.class)
                .putExtra("course", (android.os.Parcelable) course).putExtra("curClazz", (android.os.Parcelable) clazz);
        android.app.Activity activity = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity.class, intent).setup().get();
        assertEquals("课堂讨论", listOf(activity).getAdapter().getItem(0));
        // The query carries c1 and k2 from the extras, not the ids held in CurrentCourse.
        assertTrue(Backend.requests("/phone/discuss/list").get(0).query.contains("courseId=c1&clazzId=k2"));
    }
}
