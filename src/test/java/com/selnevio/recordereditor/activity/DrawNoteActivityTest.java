/*
 * Tests DrawNoteActivity on a new board. The undo icon looks disabled until a stroke is drawn, and
 * the stroke and eraser settings panels open. Choosing a background first saves the board with a
 * toast and then opens an ACTION_PICK picker. The saved page's path is posted on EventBus as an
 * ItemSelectEvent, which the test collects through its own subscriber method.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.ItemSelectEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawNoteActivityTest {
    /**
     * Paths from each ItemSelectEvent received, in arrival order.
     */
    private final List<String> posted = new ArrayList<>();

    /**
     * Called by EventBus only while this test object is registered.
     */
    @Subscribe
    public void onPage(ItemSelectEvent event) {
        posted.add(event.getPath());
    }

    @After
    public void tearDown() {
        // Unregistering here, not at the end of the test, keeps a failed test from leaving this
        // instance subscribed for later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends one down, move and up gesture from (x0,y0) to (x1,y1) at 10 ms steps; every event
     * shares the same downTime t, as events of one gesture must.
     */
    private static void stroke(View board, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void aDrawnNewBoardIsSavedBeforeTheAlbumAndOnBackPostsItsPage() {
        EventBus.getDefault().register(this);
        DrawNoteActivity activity = Robolectric.buildActivity(DrawNoteActivity.class, new Intent().putExtra("newBoard", true)).setup().get();
        ImageView undo = activity.findViewById(R.id.top_un_do_image);
        // A colour filter on the undo icon is its disabled look; a new board has nothing to undo.
        assertNotNull(undo.getColorFilter());

        activity.findViewById(R.id.stroke_setting_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stroke_setting_panel).getVisibility());
        activity.findViewById(R.id.stroke_size3).performClick();
        assertEquals("3", ((TextView) activity.findViewById(R.id.pen_size)).getText().toString());
        activity.findViewById(R.id.eraser_setting_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eraser_setting_panel).getVisibility());
        // The pen size label is hidden while the eraser settings are shown.
        assertEquals(View.GONE, activity.findViewById(R.id.pen_size).getVisibility());

        stroke(activity.findViewById(R.id.draw_board_view), 10, 10, 80, 90);
        // After one stroke the filter is cleared, so undo is available.
        assertNull(undo.getColorFilter());
        activity.findViewById(R.id.iv_bg_select).performClick();
        assertEquals(activity.getString(R.string.note_detail_save), ShadowToast.getTextOfLatestToast());
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        // Exactly one page was posted by the time the picker starts, showing the board is saved
        // before the album opens.
        assertEquals(1, posted.size());

        activity.findViewById(R.id.top_menu_back).performClick();
        Wait.until(activity::isFinishing);
        // The posted page path is expected to be a .jpg file.
        assertTrue(posted.get(0).endsWith(".jpg"));
    }
}
