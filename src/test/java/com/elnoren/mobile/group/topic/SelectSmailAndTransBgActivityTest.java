/*
 * Checks the two ways out of the emoji picker screen. Tapping a grid cell finishes with RESULT_OK
 * and the chosen drawable id in the "rid" extra. Tapping the backdrop finishes with
 * RESULT_CANCELED. Each path uses its own activity so each result code is read from a screen that
 * has not yet finished.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectSmailAndTransBgActivityTest {

    @Test
    public void aPickedEmojiIsReturnedAndTheBackdropClosesWithout() {
        SelectSmailAndTransBgActivity activity = Robolectric.buildActivity(SelectSmailAndTransBgActivity.class).setup().get();
        // The emoji grid is the first child of rlContainer. Its child at index 1 is expected to
        // yield R.drawable.ee_2.
        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rlContainer)).getChildAt(0);
        grid.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default 0 passed to getIntExtra makes a missing extra fail the comparison.
        assertEquals(R.drawable.ee_2, shadowOf(activity).getResultIntent().getIntExtra("rid", 0));

        SelectSmailAndTransBgActivity other = Robolectric.buildActivity(SelectSmailAndTransBgActivity.class).setup().get();
        // A click on mainContainer, outside the grid, must close without a result.
        other.findViewById(R.id.mainContainer).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
