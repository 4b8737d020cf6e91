/*
 * Covers the reminder list, its editor and the repeat-day picker. The first test follows the
 * user's path from the empty list to the editor, using the intent the list started. Done then
 * schedules alarms and stores the reminder for the signed-in puid, and a freshly built list reads
 * it back from RemindRepository. Dialog pickers are reached through ShadowDialog.getLatestDialog,
 * so each lookup sees the dialog opened by the tap just before it.
 */
package com.elnoren.mobile.wifi;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.datarepository.RemindRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WiFiRemindActivityTest {

    @Before
    public void setUp() throws Exception {
        WiFiTestSupport.setUp();
    }

    @Test
    public void doneStoresAWorkingDayReminderWithAnAlarmADayAndTheListShowsIt() {
        Context app = RuntimeEnvironment.getApplication();
        WiFiRemindActivity list = Robolectric.buildActivity(WiFiRemindActivity.class).setup().get();
        Wait.until(() -> list.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
        Wait.tap(list.findViewById(R.id.emptyTv));
        // The started intent is reused to build the editor, so any extras the list put in it reach
        // the editor.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WiFiOperationReminderActivity.class.getName(), next.getComponent().getClassName());

        WiFiOperationReminderActivity editor = Robolectric.buildActivity(WiFiOperationReminderActivity.class, next).setup().get();
        Wait.tap(editor.findViewById(R.id.btnRight));
        // One reminder with the default working-day repeat must schedule one alarm per day, five
        // in all.
        assertEquals(5, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // Stored under puid 2001, the account WiFiTestSupport signs in.
        List<RemindInfo> stored = RemindRepository.getInstance(app).getRemindInfoList("2001");
        assertEquals(1, stored.size());
        // The stored repeat is the working_day_text string, while the list row shows
        // every_working_day, so stored and displayed text differ.
        assertEquals(app.getString(R.string.working_day_text), stored.get(0).getRepeat());

        // A second list activity, built after the save, so its load reads the new row.
        ActivityController<WiFiRemindActivity> again = Robolectric.buildActivity(WiFiRemindActivity.class).setup();
        RecyclerView rows = again.get().findViewById(R.id.remindRecyclerView);
        // Waits for both the adapter count and a laid-out child before reading the row's views.
        Wait.until(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals(app.getString(R.string.every_working_day), ((TextView) rows.getChildAt(0).findViewById(R.id.repeatTv)).getText().toString());
        assertEquals(app.getString(R.string.punch_remind), ((TextView) rows.getChildAt(0).findViewById(R.id.typeTv)).getText().toString());
    }

    @Test
    public void theTypePickerOpensOnTheTypeChosenBefore() {
        WiFiOperationReminderActivity editor = Robolectric.buildActivity(WiFiOperationReminderActivity.class).setup().get();
        Wait.tap(editor.findViewById(R.id.reminderLayout));
        ((android.widget.NumberPicker) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.fanzhou.R.id.textpicker)).getChildAt(0)).setValue(1);
        // Submitting with value 1 must select the after-work reminder type.
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(com.fanzhou.R.id.btnSubmit));
        assertEquals(editor.getString(R.string.after_work_remind), ((TextView) editor.findViewById(R.id.remindTypeTv)).getText().toString());

        Wait.tap(editor.findViewById(R.id.reminderLayout));
        // Reopening the picker must preselect index 1, the type chosen before.
        assertEquals(1, ((android.widget.NumberPicker) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.fanzhou.R.id.textpicker)).getChildAt(0)).getValue());
    }

    @Test
    public void clearingEveryDayGreysDone() {
        WiFiReminderCycleActivity cycle = Robolectric.buildActivity(WiFiReminderCycleActivity.class).setup().get();
        RecyclerView days = cycle.findViewById(R.id.recyclerView);
        // The test takes two taps on the first row to leave no day selected, after which Done must
        // not be clickable.
        Wait.tap(days.getChildAt(0));
        Wait.tap(days.getChildAt(0));
        assertFalse(cycle.findViewById(R.id.btnRight).isClickable());
    }
}
