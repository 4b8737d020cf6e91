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

        assertEquals("线性代数", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Wait.until(() -> {
            ListView list = activity.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null;
        });
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("期末", list.getAdapter().getItem(1));
        String query = Backend.requests("/phone/discuss/list").get(0).query;
        assertTrue(query, query.contains("courseId=c7") && query.contains("clazzId=z3"));
    }
}
