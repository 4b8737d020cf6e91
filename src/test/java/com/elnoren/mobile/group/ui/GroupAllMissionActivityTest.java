/*
 * Checks the mission picker on the group mission screen. mission_add opens the llOptions panel.
 * Its second entry starts a web page whose URL carries the group id, and its first entry starts
 * CourseEditorActivity for a result with that id as courseId. Back closes the open panel before it
 * finishes the screen. The main looper is idled after taps so work posted to it runs before the
 * checks.
 */
package com.elnoren.mobile.group.ui;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.editor.CourseEditorActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;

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
public class GroupAllMissionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePickerOpensMissionPagesForTheGroupAndBackClosesItFirst() {
        Group group = new Group();
        // Only the id is set. "g42" must reach both the web page URL and the editor's courseId.
        group.setId("g42");
        Intent intent = new Intent(app, GroupAllMissionActivity.class).putExtra("groupInfo", group);
        GroupAllMissionActivity activity = Robolectric.buildActivity(GroupAllMissionActivity.class, intent).setup().get();

        Wait.tap(activity.findViewById(R.id.mission_add));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LinearLayout options = activity.findViewById(R.id.llOptions);
        Wait.tap(options.getChildAt(1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The web page launch is read from the application shadow, while the editor launch below
        // is read as a for-result start on the activity.
        Intent vote = shadowOf(app).getNextStartedActivity();
        WebViewerParams params = vote.getParcelableExtra("webViewerParams");
        assertTrue(params.getUrl(), params.getUrl().contains("groupId=g42"));

        Wait.tap(activity.findViewById(R.id.mission_add));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Wait.tap(((LinearLayout) activity.findViewById(R.id.llOptions)).getChildAt(0));
        // The first option starts its screen for a result, so it is read with
        // getNextStartedActivityForResult.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CourseEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("g42", editor.getStringExtra("courseId"));

        Wait.tap(activity.findViewById(R.id.mission_add));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the panel open, the first back press only closes it. The second finishes the
        // screen.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
