/*
 * Drives the reminder alarm receiver and the reminder dialog activity under Robolectric. Each test
 * first resets shared state through WiFiTestSupport.setUp. It then stores a RemindInfo through the
 * repository singleton and fires the receiver directly with the returned id in the remindId extra,
 * so the receiver reads back the row the test just wrote. Started services are taken from the
 * application shadow in start order, so the first test depends on PlayVibrateService being started
 * before AutoSetReminderService.
 */
package com.elnoren.mobile.wifi;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.datarepository.RemindRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindAlarmReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        WiFiTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Saves a reminder for puid 2001, the same puid as the account WiFiTestSupport signs in, and
     * returns the id the repository assigns; these tests pass 1 for an open reminder and 0 for a
     * closed one.
     */
    private long store(int open) {
        RemindInfo info = new RemindInfo();
        info.setTitle("打卡提醒");
        info.setPuid("2001");
        info.setOpen(open);
        return RemindRepository.getInstance(app).saveRemindInfo(info);
    }

    private void ring(long remindId) {
        // Calls onReceive synchronously on a fresh receiver, so any service starts or
        // notifications it causes are already recorded when ring returns.
        new RemindAlarmReceiver().onReceive(app, new Intent("com.elnoren.punch.remind").putExtra("remindId", remindId));
    }

    @Test
    public void anOpenReminderVibratesAndNotifiesOnWifiAndThenSetsTheNextAlarm() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi one, the condition under which this test expects
        // both a vibration service and a notification.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ring(store(1));
        assertEquals(PlayVibrateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AutoSetReminderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aClosedOrUnknownReminderDoesNothing() {
        ring(store(0));
        // The test treats 99 as an id with no stored reminder; neither this call nor the closed
        // reminder above may start any service.
        ring(99);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theDialogRingsWithTheTitleGoesToPunchAndClosesWithoutAnExtra() {
        // the ring is the app's own raw resource, which the device plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RemindInfo info = new RemindInfo();
        info.setTitle("下班提醒");
        Intent intent = new Intent(app, ReminderDialogActivity.class).putExtra("remindInfo", info);
        // setup() runs create, start and resume, so the dialog and its media player already exist
        // when the assertions read them.
        ReminderDialogActivity activity = Robolectric.buildActivity(ReminderDialogActivity.class, intent).setup().get();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(activity.mediaPlayer != null);
        assertEquals("下班提醒", ((android.widget.TextView) dialog.findViewById(com.elnoren.mobile.R.id.tv_dialog_message)).getText().toString());
        // Clicking the dialog's OK view must both start the main punch activity and finish this
        // one.
        dialog.findViewById(com.elnoren.mobile.R.id.tv_dialog_ok).performClick();
        assertEquals(WiFiPunchMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Built without the remindInfo extra, the activity must finish itself during setup.
        assertTrue(Robolectric.buildActivity(ReminderDialogActivity.class).setup().get().isFinishing());
    }
}
