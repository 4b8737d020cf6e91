/*
 * Tests two group UI parts outside a full screen flow. FooterGroupProfile is built directly from
 * the application context. Groups parsed from JSON are passed to setup to check when the quit row
 * shows, and the load flipper and listener callbacks are driven by hand. JoinGroupActivity's tip
 * text holds a clickable span that opens WebAppViewerActivity.
 */
package com.elnoren.mobile.group.ui;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GroupFootersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void quitIsOfferedOnlyForAJoinedGroupWithRightsAndTheStatesFlip() {
        FooterGroupProfile footer = new FooterGroupProfile(app);
        // Records listener calls in order. The final check expects exactly quit then reload, so
        // none of the setup calls may fire a callback.
        List<String> calls = new ArrayList<>();
        footer.setOptionListener(new FooterGroupProfile.OptionListener() {
            @Override
            public void onReload() {
                calls.add("reload");
            }

            @Override
            public void onQuit() {
                calls.add("quit");
            }
        });
        // A joined group (status_join 1) with groupAuth.quit 1 shows the quit row.
        footer.setup(new Gson().fromJson("{\"id\":\"5\",\"status_join\":1,\"groupAuth\":{\"quit\":1}}", Group.class));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.viewQuit).getVisibility());
        assertEquals("退出小组", ((TextView) footer.findViewById(R.id.btnQuit)).getText().toString());
        footer.findViewById(R.id.btnQuit).performClick();
        // The flags are the same as above, but with id 199315 the quit row is hidden.
        footer.setup(new Gson().fromJson("{\"id\":\"199315\",\"status_join\":1,\"groupAuth\":{\"quit\":1}}", Group.class));
        assertEquals(View.GONE, footer.findViewById(R.id.viewQuit).getVisibility());
        // When status_join is 0, the row is hidden even though the quit right is set.
        footer.setup(new Gson().fromJson("{\"id\":\"5\",\"status_join\":0,\"groupAuth\":{\"quit\":1}}", Group.class));
        assertEquals(View.GONE, footer.findViewById(R.id.viewQuit).getVisibility());

        // Tapping viewLoad switches the flipper to viewLoading and calls onReload.
        footer.findViewById(R.id.viewLoad).performClick();
        ViewFlipper flipper = footer.findViewById(R.id.vfLoad);
        assertEquals(R.id.viewLoading, flipper.getCurrentView().getId());
        // showState switches the flipper straight to the view for the given state, here
        // viewNoDataHint.
        footer.showState(FooterGroupProfile.STATE_NO_DATA);
        assertEquals(R.id.viewNoDataHint, flipper.getCurrentView().getId());
        assertEquals("[quit, reload]", calls.toString());
    }

    @Test
    public void theJoinPagesMarketLinkOpensTheMarket() {
        JoinGroupActivity activity = Robolectric.buildActivity(JoinGroupActivity.class).setup().get();
        TextView tip = activity.findViewById(R.id.tv_tip);
        android.text.Spanned text = (android.text.Spanned) tip.getText();
        // Collects the clickable spans in the tip. The first one must cover exactly the link text
        // asserted below.
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals("小组广场>>", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        Wait.forgetLastTap();
        // The span's onClick is invoked directly with the TextView instead of touching the text.
        links[0].onClick(tip);
        assertEquals(WebAppViewerActivity.class.getName(), Wait.started().get(0));
    }
}
