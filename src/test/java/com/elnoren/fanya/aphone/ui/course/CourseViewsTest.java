/*
 * Checks two course views built directly inside a bare Activity: the management footer and the
 * group chat label. For the footer, a dynamic proxy stands in for CourseManageListener and records
 * the name of each method called on it. That lets the test tell state applied from code, which
 * must stay silent, from a toggle made as a user would, which must be reported. The chat label
 * test checks that binding null after a real conversation keeps what was already shown.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseSync;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseViewsTest {

    @Test
    public void theFooterTakesStatesSilentlyReportsUserChangesAndCopiesTheCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CourseManageFooter footer = new CourseManageFooter(activity);
        final List<String> heard = new ArrayList<>();
        // Each call on any listener method just appends that method's name to heard.
        footer.setOnClickListener((CourseManageListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CourseManageListener.class}, (proxy, method, args) -> heard.add(method.getName())));
        footer.setTaskSyncChecked(1);
        footer.applySyncState(new Gson().fromJson("{\"status\":1,\"inviteCode\":\"AB12\"}", CourseSync.class));
        // setTaskSyncChecked and applySyncState set the views from code, so no callback may have
        // been heard yet.
        assertTrue(heard.isEmpty());
        ((CompoundButton) footer.findViewById(R.id.task_sync_switch_button)).setChecked(false);
        // The one user-style toggle produces exactly one onTaskSyncChanged.
        assertEquals("[onTaskSyncChanged]", heard.toString());

        TextView tips = footer.findViewById(R.id.tv_sync_tips1);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Sync status 1 makes the first tip visible with invite code AB12 in its text. A long
        // press on it copies the code and confirms with the 复制成功 toast.
        assertTrue(tips.getText().toString().contains("AB12"));
        tips.performLongClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        footer.setCourseAuthority(new Gson().fromJson("{\"courseset\":0}", CourseAuthority.class));
        footer.showClone();
        footer.showDelete();
        // With courseset 0 in the authority, showClone and showDelete leave both the clone row and
        // the delete text hidden.
        assertEquals(View.GONE, footer.findViewById(R.id.rl_clone).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.tv_delete).getVisibility());
    }

    @Test
    public void theChatLabelShowsTheLastContentAndNullChangesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CourseGroupChatLabel label = new CourseGroupChatLabel(activity);
        label.bindConversation(new ConversationInfo("g1", System.currentTimeMillis(), new SpannableString("明天交作业")));
        // The null bind comes after a real one, so the asserts below show it leaves the earlier
        // content and the visible time untouched.
        label.bindConversation(null);
        TextView content = label.findViewById(R.id.tv_content);
        assertEquals("明天交作业", content.getText().toString());
        assertEquals(View.VISIBLE, label.findViewById(R.id.tv_recent_time).getVisibility());
    }
}
