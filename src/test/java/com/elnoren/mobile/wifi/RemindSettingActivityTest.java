/*
 * Checks that the reminder settings screen writes through ReminderUtils as the user acts. Toggling
 * the switch saves the open flag with no further step, and a time picked in the wheel dialog is
 * stored as "hour,minute" and shown with a two-digit minute. The second test seeds a malformed end
 * time before the activity is built, so the value is read when the screen starts.
 */
package com.elnoren.mobile.wifi;

import android.app.Dialog;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.wifi.util.ReminderUtils;
import com.elnoren.pickerview.lib.WheelView;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemindSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        WiFiTestSupport.setUp();
    }

    @Test
    public void theSwitchIsSavedAtOnceAndAPickedTimeIsSavedAndShown() {
        RemindSettingActivity activity = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        ((SwitchButton) activity.findViewById(R.id.switchBtn)).setChecked(true);
        assertTrue(ReminderUtils.isRemindOpen(activity));

        // Wait.tap clicks the start time row; the picker it opens is then the latest dialog
        // Robolectric recorded.
        Wait.tap(activity.findViewById(R.id.timeStartLayout));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.hour)).setValue(7);
        ((WheelView) picker.findViewById(R.id.min)).setValue(5);
        Wait.tap(picker.findViewById(R.id.btnSubmit));
        // Hour 7 and minute 5 are stored unpadded as "7,5" but shown as "7:05".
        assertEquals("7,5", ReminderUtils.getStartTime(activity));
        assertEquals("7:05", ((TextView) activity.findViewById(R.id.startTimeTv)).getText().toString());
    }

    @Test
    public void aSavedTimeWithoutACommaKeepsTheDefault() {
        ReminderUtils.setRemindOpen(RuntimeEnvironment.getApplication(), true);
        // "19" lacks the comma that separates hour from minute, so the screen must keep its 18:00
        // default instead of showing the saved value.
        ReminderUtils.saveEndTime(RuntimeEnvironment.getApplication(), "19");
        RemindSettingActivity activity = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        assertEquals("18:00", ((TextView) activity.findViewById(R.id.endTimeTv)).getText().toString());
    }
}
