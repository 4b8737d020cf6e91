/*
 * Tests creating a discussion topic and picking its chapters. setUp resets the stub and puts class
 * z3 with course c7 into CurrentCourse, which the publish form reads for its class and course ids.
 * open stores an account with the given roleid before the screen is built. The role decides
 * whether the teacher publish section is shown and which publish button the test taps. Chapters
 * reach the form either as a selectedIds extra at start or as the result of
 * SelectKnowledgeActivity, which is itself tested with a small course built in memory.
 */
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

    /**
     * Only roleid varies; uid 9 and puid 900 stay fixed, and 900 is checked in the publish form.
     */
    private DiscussNewActivity open(String roleid, Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"9\",\"puid\":\"900\",\"roleid\":\"" + roleid + "\"}").commit();
        AccountManager.getInstance().init();
        return Robolectric.buildActivity(DiscussNewActivity.class, intent).setup().get();
    }

    @Test
    public void aTeacherPublishesWithTheChosenChaptersAndTheScreenCloses() {
        // The two preselected chapter ids end up as 11,12 in the form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussNewActivity.class)
                .putExtra("selectedIds", new ArrayList<>(Arrays.asList("11", "12")));
        DiscussNewActivity activity = open("1", intent);
        // roleid "1" shows the teacher publish section, while the student test finds it GONE for
        // roleid "3".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.teacher_publish).getVisibility());
        // The publish reply is registered after the screen is open but before the tap that sends
        // the request.
        Backend.reply("mobilelearn.example/phone/discuss/publish", "{\"result\":1}");
        ((EditText) activity.findViewById(R.id.subject)).setText("期中");
        ((EditText) activity.findViewById(R.id.content)).setText("范围");
        Wait.tap(activity.findViewById(R.id.publish_teacher));
        Wait.until(activity::isFinishing);
        java.util.Map<String, String> form = Backend.requests("/phone/discuss/publish").get(0).form;
        // puid comes from the account, and clazzId and courseId from CurrentCourse.clazz and its
        // course. title comes from the subject field, and chapterIds is the chosen id list joined
        // with commas.
        assertEquals("900|z3|c7|期中|11,12", form.get("puid") + "|" + form.get("clazzId") + "|" + form.get("courseId")
                + "|" + form.get("title") + "|" + form.get("chapterIds"));
    }

    @Test
    public void theChaptersPickedForANewTopicArePublishedWithIt() {
        DiscussNewActivity activity = open("3", new Intent(RuntimeEnvironment.getApplication(), DiscussNewActivity.class));
        Wait.tap(activity.findViewById(R.id.select_chapter));
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectKnowledgeActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's result is delivered straight to the activity as RESULT_OK with chapter 11,
        // without running the picker screen.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("selectedIds", new ArrayList<>(Arrays.asList("11"))));
        Backend.reply("mobilelearn.example/phone/discuss/publish", "{\"result\":1}");
        ((EditText) activity.findViewById(R.id.subject)).setText("期中");
        ((EditText) activity.findViewById(R.id.content)).setText("范围");
        Wait.tap(activity.findViewById(R.id.publish));
        Wait.until(activity::isFinishing);
        assertEquals("11", Backend.requests("/phone/discuss/publish").get(0).form.get("chapterIds"));
    }

    @Test
    public void aStudentWithoutSubjectIsToldItCannotBeEmpty() {
        DiscussNewActivity activity = open("3", new Intent(RuntimeEnvironment.getApplication(), DiscussNewActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.teacher_publish).getVisibility());
        Wait.tap(activity.findViewById(R.id.publish));
        // An empty subject sets the field error 不能为空, keeps the screen open and sends no publish
        // request.
        assertEquals("不能为空", ((EditText) activity.findViewById(R.id.subject)).getError().toString());
        assertFalse(activity.isFinishing());
        assertTrue(Backend.requests("/phone/discuss/publish").isEmpty());
    }

    @Test
    public void theChapterPickerReturnsTheTickedChaptersWithTheEarlierChoiceKept() {
        // Chapter 11 is top level at layer 1, while 12 and 13 are at layer 2. Each chapter goes
        // into both the map and the list, with a listPosition equal to its index.
        Course course = new Course();
        course.chapterList = new ArrayList<>();
        for (String id : new String[]{"11", "12", "13"}) {
            com.elnoren.fanya.common.model.Knowledge k = new com.elnoren.fanya.common.model.Knowledge();
            k.id = id;
            k.layer = id.equals("11") ? 1 : 2;
            k.listPosition = course.chapterList.size();
            course.chapterMap.put(id, k);
            course.chapterList.add(k);
        }
        CurrentCourse.course = course;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectKnowledgeActivity.class)
                .putExtra("selectedIds", new ArrayList<>(Arrays.asList("13")));
        SelectKnowledgeActivity activity = Robolectric.buildActivity(SelectKnowledgeActivity.class, intent).setup().get();
        android.widget.ListView list = activity.findViewById(R.id.listView);
        // Clicking position 0 ticks chapter 11.
        list.performItemClick(null, 0, 0);
        Wait.tap(activity.findViewById(R.id.confirm));
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        // The result keeps 13 and adds 11, and it lists 11 first although 13 was chosen earlier.
        assertEquals(Arrays.asList("11", "13"), result.getSerializableExtra("selectedIds"));
    }
}
