/*
 * Checks the reply-mode chooser: opened with mode "1", it marks the reply row; tapping that row
 * again shows no toast; tapping the comment row moves the mark; and back returns RESULT_OK with
 * mode "0". The mark is the drawable on each row's ImageView, so moving it clears one and sets the
 * other.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeReplyModeActivityTest {

    @Test
    public void theOtherRowTakesTheMarkAndBackReturnsTheMode() {
        // Mode "1" preselects the reply row, as the drawable present on it shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeReplyModeActivity.class).putExtra("replyMode", "1");
        NoticeReplyModeActivity activity = Robolectric.buildActivity(NoticeReplyModeActivity.class, intent).setup().get();
        ImageView reply = activity.findViewById(R.id.iv_reply);
        ImageView comment = activity.findViewById(R.id.iv_comment);
        assertNotNull(reply.getDrawable());
        Wait.tap(activity.findViewById(R.id.rl_reply));
        // Tapping the row that is already marked changes nothing and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        Wait.tap(activity.findViewById(R.id.rl_comment));
        assertNull(reply.getDrawable());
        assertNotNull(comment.getDrawable());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The comment row stands for mode "0", returned under the same "replyMode" key used to
        // open the screen.
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("replyMode"));
    }
}
