/*
 * Tests MessageDispatcher and SmilePanel. Messages queued before start() reach the dispatcher's
 * listener in order on the main looper. A message queued after stop() is never delivered.
 * SmilePanel pages its emoji into GridViews of 28 inside a ViewPager and reports a tapped item to
 * its listener.
 */
package com.elnoren.mobile.live;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.ndk.cxim.CXIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveHelpersTest {

    @Test
    public void messagesReachTheListenerInOrderOnTheMainThreadUntilStopped() throws Exception {
        MessageDispatcher dispatcher = new MessageDispatcher();
        List<CXIMMessage> got = new ArrayList<>();
        dispatcher.setListener(message -> {
            // Checked inside the listener, so a delivery made off the main looper fails the test.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            got.add(message);
        });
        CXIMMessage a = new CXIMMessage(), b = new CXIMMessage();
        // Both messages are queued before start(), and they are delivered only after it.
        dispatcher.enqueue(a);
        dispatcher.enqueue(b);
        dispatcher.start();
        Wait.until(() -> got.size() == 2);
        assertEquals(Arrays.asList(a, b), got);

        // The sleeps let the dispatcher settle around stop(). Idling the main looper then flushes
        // any delivery already posted, so a count still at 2 shows the late message was dropped.
        Thread.sleep(100);
        dispatcher.stop();
        Thread.sleep(100);
        dispatcher.enqueue(new CXIMMessage());
        Thread.sleep(100);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
    }

    @Test
    public void theSmilePanelShows28APageAndReportsATappedOne() {
        SmilePanel panel = new SmilePanel(RuntimeEnvironment.getApplication());
        List<SmileUtils.EmojiItem> picked = new ArrayList<>();
        panel.setSmileListener(picked::add);
        ViewPager pager = panel.findViewById(R.id.viewPager);
        // Two pages: the first holds PANEL_SMILES items 0 to 27, the second the remaining size
        // minus 28.
        assertEquals(2, pager.getAdapter().getCount());
        GridView first = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        GridView second = (GridView) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(28, first.getAdapter().getCount());
        assertEquals(SmilePanel.PANEL_SMILES.size() - 28, second.getAdapter().getCount());

        // Position 1 on the second page is global index 28 + 1 = 29 in PANEL_SMILES.
        second.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(SmilePanel.PANEL_SMILES.get(29)), picked);
    }
}
