/*
 * Tests the voice-call screen and the floating call window, with VoiceCallManager holding call
 * state that outlives the screen. call() opens the screen for user wang, either incoming or
 * outgoing, and permissions are set on the application before building. The tests answer, mute and
 * hang up. They also shrink the call into a floating TextView that keeps counting, show that
 * window once overlay rights are granted while the screen is paused, and close when the microphone
 * is denied. Tests that leave a call running hang it up and drain the main looper, since
 * isCallRunning is read statically.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.chat.manager.VoiceCallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallActivityTest {

    private VoiceCallActivity call(boolean coming) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceCallActivity.class)
                .putExtra("username", "wang").putExtra("isComingCall", coming);
        return Robolectric.buildActivity(VoiceCallActivity.class, intent).setup().get();
    }

    @Test
    public void anIncomingCallIsAnsweredMutedAndHungUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        VoiceCallActivity activity = call(true);
        assertEquals("wang", ((TextView) activity.findViewById(R.id.tv_nick)).getText().toString());
        // An incoming call shows the answer panel before anything is tapped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_coming_call).getVisibility());

        Wait.tap(activity.findViewById(R.id.btn_answer_call));
        // Answering replaces the answer panel with the call controls.
        Wait.until(() -> activity.findViewById(R.id.ll_voice_control).getVisibility() == View.VISIBLE);
        Wait.tap(activity.findViewById(R.id.iv_mute));
        assertTrue(VoiceCallManager.getInstance(activity).isMute());
        // Back during a call does not finish the screen.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertFalse(activity.isFinishing());

        Wait.tap(activity.findViewById(R.id.btn_hangup_call));
        // 300 ms of main-looper time run before checking that hang-up finished the screen and
        // stopped the call.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
        assertFalse(VoiceCallManager.isCallRunning());
    }

    @Test
    public void theFloatingWindowKeepsCountingTheCallTime() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Overlay drawing is allowed up front, so shrinking goes straight to the floating window.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        VoiceCallActivity activity = call(true);
        Wait.tap(activity.findViewById(R.id.btn_answer_call));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Wait.tap(activity.findViewById(R.id.iv_shrink));
        // The real sleep lets wall-clock time pass for the call timer, and the looper idle runs
        // the pending updates, so the window text has moved past 00:00.
        Thread.sleep(1100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The newest view added to the window manager is read as the floating timer.
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        assertFalse("00:00".equals(((TextView) windows.get(windows.size() - 1)).getText().toString()));
        VoiceCallManager.getInstance(activity).hangupCall();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void anOverlayGrantedInTheSettingsShowsTheFloatingWindowOnReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        org.robolectric.android.controller.ActivityController<VoiceCallActivity> screen = Robolectric.buildActivity(VoiceCallActivity.class,
                new Intent().putExtra("username", "wang").putExtra("isComingCall", true)).setup();
        // Without overlay rights, shrinking keeps the screen open.
        Wait.tap(screen.get().findViewById(R.id.iv_shrink));
        assertFalse(screen.get().isFinishing());
        // Rights are granted while the screen is paused, in both the settings shadow and the
        // app-ops mode. After 600 ms of looper time, resuming must finish the screen and add the
        // floating TextView.
        screen.pause();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ((android.app.AppOpsManager) screen.get().getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(android.app.AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                android.os.Process.myUid(), screen.get().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        screen.resume();
        assertTrue(screen.get().isFinishing());
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        assertTrue(windows.get(windows.size() - 1) instanceof TextView);
        VoiceCallManager.getInstance(screen.get()).hangupCall();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeniedMicrophoneCloses() {
        // Storage is granted but the microphone denied, so even an outgoing call closes at setup.
        // The hang-up tap and looper idle then run against the closed screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceCallActivity activity = call(false);
        assertTrue(activity.isFinishing());
        Wait.tap(activity.findViewById(R.id.btn_hangup_call));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
