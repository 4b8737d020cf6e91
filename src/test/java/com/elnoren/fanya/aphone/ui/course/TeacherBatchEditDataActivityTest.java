/*
 * Covers the teacher's batch edit list for course data, which loads its items from the stubbed
 * list endpoint. The first test selects rows and deletes them after a confirmation dialog. The
 * second reorders the list by a drag and sends the new order with the right button. In both flows
 * RESULT_OK is set: in the first, back returns it after the delete; in the second, the screen
 * closes with it after sending the order.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeacherBatchEditDataActivityTest {

    @Test
    public void theChosenDataAreDeletedAfterConfirmingAndBackReturnsOk() throws Exception {
        Backend.start("mobilelearn.example");
        Backend.reset();
        Backend.reply("mobilelearn.example/phone/courseData/list", "{\"result\":1,\"data\":[{\"dataId\":\"11\",\"content\":\"a.pdf\"},"
                + "{\"dataId\":\"12\",\"content\":\"b.pdf\"},{\"dataId\":\"13\",\"content\":\"c.pdf\"}]}");
        Backend.reply("mobilelearn.example/phone/courseData/delete", "{\"result\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherBatchEditDataActivity.class)
                .putExtra("courseId", "c7").putExtra("rootId", "0");
        Activity activity = Robolectric.buildActivity(TeacherBatchEditDataActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Three data items give an adapter count of 5, two more than the data. Clicking positions
        // 1 and 2 selects items 11 and 12, so the data rows start at position 1.
        Wait.until(() -> list.getAdapter().getCount() == 5);
        // Nothing is selected yet, so the delete action is not clickable.
        assertFalse(activity.findViewById(R.id.tvDelete).isClickable());
        for (int row = 1; row <= 2; row++) {
            // populateItems runs on each pass so that getChildAt finds a laid-out row after the
            // previous click.
            shadowOf(list).populateItems();
            list.performItemClick(list.getChildAt(row), row, row);
        }
        Wait.tap(activity.findViewById(R.id.tvDelete));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // Removing two of the three items leaves the count at 5 - 2 = 3.
        Wait.until(() -> list.getAdapter().getCount() == 3);
        // The delete form carries course id c7 and the chosen ids joined with commas, 11,12.
        assertEquals("c7|11,12", Backend.requests("/phone/courseData/delete").get(0).form.get("courseId") + "|"
                + Backend.requests("/phone/courseData/delete").get(0).form.get("dataId"));
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void afterADragOkSendsTheNewOrderAndCloses() throws Exception {
        Backend.start("mobilelearn.example");
        Backend.reset();
        // Unlike the delete test, this intent has no rootId extra.
        Backend.reply("mobilelearn.example/phone/courseData/list", "{\"result\":1,\"data\":[{\"dataId\":\"11\"},{\"dataId\":\"12\"},{\"dataId\":\"13\"}]}");
        Backend.reply("mobilelearn.example/phone/courseData/sort", "{\"result\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherBatchEditDataActivity.class).putExtra("courseId", "c7");
        TeacherBatchEditDataActivity activity = Robolectric.buildActivity(TeacherBatchEditDataActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        Wait.until(() -> list.getAdapter().getCount() == 5);
        // drop(0, 2) moves the first item to the third place: 11,12,13 becomes 12,13,11, which is
        // exactly the sort query asserted below.
        activity.drop(0, 2);
        Wait.tap(activity.findViewById(R.id.btnRight2));
        Wait.until(activity::isFinishing);
        assertEquals("dataIds=12,13,11", Backend.requests("/phone/courseData/sort").get(0).query);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
