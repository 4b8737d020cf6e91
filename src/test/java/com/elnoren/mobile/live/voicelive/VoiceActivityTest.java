/*
 * Exercises the voice live screen's end-of-session flow. Confirming the end dialog stops the
 * shared VoiceLiveController and then shows a save menu. With a class config in the params, saving
 * posts both a record and a result to the class endpoints before the screen finishes. setUp writes
 * a logged-in account into the "account" preferences before AppInitializer and AccountManager are
 * initialised, so the screen has a current user. Without params the menu offers only the
 * collection entry, and cancelling it finishes the screen with no class requests.
 */
package com.elnoren.mobile.live.voicelive;

import android.app.Application;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.app.AppInitializer;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("account", 0).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AppInitializer.getInstance().init(app);
        AccountManager.getInstance().init();
        Backend.start("mobilelearn.example");
        Backend.reset();
    }

    /**
     * ConfirmDialog exposes fixed ok and cancel views. This taps ok when its label matches and
     * otherwise falls back to cancel, so a test can name a button by its text without knowing
     * which side it sits on.
     */
    private static void tapText(ConfirmDialog dialog, String text) {
        TextView ok = dialog.findViewById(R.id.tv_dialog_ok);
        Wait.tap(ok.getText().toString().equals(text) ? ok : dialog.findViewById(R.id.tv_dialog_cancel));
    }

    @Test
    public void endingSavesToTheCourseResourcesAndTellsTheClass() {
        VoiceParams params = new VoiceParams();
        // funConfig is itself a JSON string; the iclassuid inside it is what the record request
        // must echo back later.
        params.setFunConfig("{\"funTag\":1,\"iclassuid\":\"ic9\",\"courseId\":\"c7\"}");
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class,
                new Intent(app, VoiceActivity.class).putExtra("voiceParams", params)).setup().get();

        tapText((ConfirmDialog) ShadowDialog.getLatestDialog(), "结束");
        // The controller is already stopped once the end dialog is confirmed, before any save
        // choice is made.
        assertEquals(VoiceLiveController.STATE_STOPPED, VoiceLiveController.getInstance(app).getState());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // A class config yields two save targets; the params-free test below shows the single-item
        // case.
        assertEquals(2, shadowOf(menu).getItems().length);
        shadowOf(menu).clickOnItem(0);
        // The second ConfirmDialog may appear only after work has finished, so wait until it is
        // both current and showing before tapping it.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        tapText((ConfirmDialog) ShadowDialog.getLatestDialog(), "知道了");

        // Both posts are sent asynchronously; each wait polls until exactly one request of that
        // kind has been recorded.
        Wait.until(() -> Backend.requests("/apis/class/live/record").size() == 1);
        Wait.until(() -> Backend.requests("/apis/class/live/result").size() == 1);
        assertEquals("{\"type\":200}", Backend.requests("/apis/class/live/result").get(0).form.get("data"));
        assertEquals("2", Backend.requests("/apis/class/live/record").get(0).form.get("type"));
        assertEquals("ic9", Backend.requests("/apis/class/live/record").get(0).form.get("iclassuid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutParamsOnlyTheCollectionIsOfferedAndCancelTellsNoClass() {
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        tapText((ConfirmDialog) ShadowDialog.getLatestDialog(), "结束");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我的收藏", shadowOf(menu).getItems()[0].toString());
        assertEquals(1, shadowOf(menu).getItems().length);
        // Cancelling the menu, rather than choosing an item, is the path that must finish the
        // screen.
        menu.cancel();
        Wait.until(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The prefix check covers both the record and the result endpoints at once.
        assertTrue(Backend.requests().stream().noneMatch(r -> r.path.startsWith("/apis/class/live/")));
    }
}
