package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscussNewActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("mobilelearn.example");
        Backend.reset();
        CurrentCourse.clazz = new Clazz();
        CurrentCourse.clazz.id = "z3";
        CurrentCourse.clazz.course = new Course();
        CurrentCourse.clazz.course.id = "c7";
    }

    private DiscussNewActivity open(String roleid, Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"9\",\"puid\":\"900\",\"roleid\":\"" + roleid + "\"}").commit();
        AccountManager.getInstance().init();
        return Robolectric.buildActivity(DiscussNewActivity.class, intent).setup().get();
    }

    @Test
    public void aTeacherPublishesWithTheChosenChaptersAndTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussNewActivity.class)
                .putExtra("selectedIds", new ArrayList<>(Arrays.asList("11", "12")));
        DiscussNewActivity activity = open("1", intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.teacher_publish).getVisibility());
        Backend.reply("mobilelearn.example/phone/discuss/publish", "{\"result\":1}");
        ((EditText) activity.findViewById(R.id.subject)).setText("期中");
        ((EditText) activity.findViewById(R.id.content)).setText("范围");
        Wait.tap(activity.findViewById(R.id.publish_teacher));
        Wait.until(activity::isFinishing);
        java.util.Map<String, String> form = Backend.requests("/phone/discuss/publish").get(0).form;
        assertEquals("900|z3|c7|期中|11,12", form.get("puid") + "|" + form.get("clazzId") + "|" + form.get("courseId")
                + "|" + form.get("title") + "|" + form.get("chapterIds"));
    }

    @Test
    public void aStudentWithoutSubjectIsToldItCannotBeEmpty() {
        DiscussNewActivity activity = open("3", new Intent(RuntimeEnvironment.getApplication(), DiscussNewActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.teacher_publish).getVisibility());
        Wait.tap(activity.findViewById(R.id.publish));
        assertEquals("不能为空", ((EditText) activity.findViewById(R.id.subject)).getError().toString());
        assertFalse(activity.isFinishing());
        assertTrue(Backend.requests("/phone/discuss/publish").isEmpty());
    }
}
