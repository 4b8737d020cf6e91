/*
 * Opens the two teacher course screens in turn against the stub: first the data screen, given a
 * course id and name, then the chapter screen, given a Course parcel. Each screen's list is read
 * only after both the list view and its adapter exist. The item at position 1 is then compared
 * with the served data.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TeacherCourseScreensTest {

    @Test
    public void theDataScreenListsTheCourseDataAndTheChapterScreenItsChapters() throws Exception {
        Backend.start("mobilelearn.example");
        Backend.reset();
        Backend.reply("mobilelearn.example/phone/courseData/list", "{\"result\":1,\"data\":[{\"dataId\":\"11\",\"content\":\"教案.pdf\"}]}");
        // Chapter 2 carries label 1.1, layer 2 and parent 1, so it sits under chapter 1.
        Backend.reply("mobilelearn.example/phone/course/knowledge", "{\"result\":1,\"data\":{\"id\":\"c7\",\"chapters\":["
                + "{\"id\":\"1\",\"label\":\"1\",\"name\":\"行列式\",\"layer\":1},{\"id\":\"2\",\"label\":\"1.1\",\"name\":\"定义\",\"layer\":2,\"parentnodeid\":\"1\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseDataActivity.class)
                .putExtra("courseId", "c7").putExtra("courseName", "线性代数");
        TeacherCourseDataActivity data = Robolectric.buildActivity(TeacherCourseDataActivity.class, intent).setup().get();
        // The list view and its adapter may both be absent at first, so both are awaited before
        // anything is read.
        Wait.until(() -> data.findViewById(android.R.id.list) != null && ((ListView) data.findViewById(android.R.id.list)).getAdapter() != null);
        // Only one data item is served, and its content is read at position 1.
        assertEquals("教案.pdf", ((ListView) data.findViewById(android.R.id.list)).getAdapter().getItem(1));
        assertTrue(Backend.requests("/phone/courseData/list").get(0).query.contains("courseId=c7"));

        Course course = new Course();
        course.id = "c7";
        intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCourseKnowledgeActivity.class).putExtra("course", course);
        TeacherCourseKnowledgeActivity chapters = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class, intent).setup().get();
        Wait.until(() -> chapters.findViewById(android.R.id.list) != null && ((ListView) chapters.findViewById(android.R.id.list)).getAdapter() != null);
        // Position 1 shows the second chapter as its label and name joined by a space, "1.1 定义".
        assertEquals("1.1 定义", ((ListView) chapters.findViewById(android.R.id.list)).getAdapter().getItem(1));
    }
}
