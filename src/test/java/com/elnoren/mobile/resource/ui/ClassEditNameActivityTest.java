/*
 * Checks ClassEditNameActivity, which takes a Clazz under "class" and a Course under "course". Its
 * right button is enabled only after the name is edited. Saving sends the course id, class id and
 * new name as a query to updateClassName and returns the new name with RESULT_OK. Without the
 * class extra the screen finishes at once.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.resource.ResourceTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassEditNameActivityTest {

    @Test
    public void aChangedNameIsSentAndReturned() throws Exception {
        // Used for its signed-in account and its mobilelearn.example host; the update reply is
        // registered after it.
        ResourceTests.setUp();
        Backend.reply("mobilelearn.example/v2/apis/class/updateClassName", "{\"result\":1,\"msg\":\"修改成功\"}");
        Clazz clazz = new Clazz();
        clazz.id = "k2";
        clazz.name = "一班";
        Course course = new Course();
        course.id = "c9";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassEditNameActivity.class)
                .putExtra("class", clazz).putExtra("course", course);
        ClassEditNameActivity activity = Robolectric.buildActivity(ClassEditNameActivity.class, intent).setup().get();

        // The field starts with the current name 一班, so there is nothing to save and the button
        // does not respond.
        assertFalse(activity.findViewById(R.id.btnRight).isClickable());
        ((EditText) activity.findViewById(R.id.tvClassName)).setText("二班");
        assertTrue(activity.findViewById(R.id.btnRight).isClickable());
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("二班", shadowOf(activity).getResultIntent().getStringExtra("className"));
        // The query arrives URL-encoded, so it is decoded before the Chinese name 二班 can be
        // matched.
        String query = URLDecoder.decode(Backend.requests("/v2/apis/class/updateClassName").get(0).query, "UTF-8");
        assertTrue(query, query.contains("courseid=c9") && query.contains("clazzid=k2") && query.contains("name=二班"));
    }

    @Test
    public void withoutTheClassItCloses() {
        assertTrue(Robolectric.buildActivity(ClassEditNameActivity.class).setup().get().isFinishing());
    }
}
