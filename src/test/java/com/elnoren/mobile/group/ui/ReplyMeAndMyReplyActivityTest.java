package com.elnoren.mobile.group.ui;

import android.view.View;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.MyReplyFragment;
import com.elnoren.mobile.group.ReplyMeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReplyMeAndMyReplyActivityTest {

    @Test
    public void theTitleDropdownSwitchesTheLists() {
        ReplyMeAndMyReplyActivity activity = Robolectric.buildActivity(ReplyMeAndMyReplyActivity.class).setup().get();
        TextView title = ((CToolbar) activity.findViewById(R.id.titleBar)).getTitleView();
        View dropdown = activity.findViewById(R.id.llTitleDropdown);
        assertEquals("回复我的", title.getText().toString());
        title.performClick();
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        activity.findViewById(R.id.tvDropdownMyReply).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("我的回复", title.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rlContainer) instanceof MyReplyFragment);
        title.performClick();
        title.performClick();
        assertEquals(View.GONE, dropdown.getVisibility());
    }

    @Test
    public void eachReplySearchAddsAPage() {
        ReplyMeSearcherActivity activity = Robolectric.buildActivity(ReplyMeSearcherActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_search)).setText("作业");
        activity.findViewById(R.id.btn_search).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ReplyMeFragment page = (ReplyMeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_search);
        assertEquals(1, page.getArguments().getInt("from"));
        assertEquals("作业", page.getArguments().getString("searchContent"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
