/*
 * Tests the screen that fetches an invite code for a new group, shows it with the member list,
 * follows membership changes and opens the chat on join. setUp signs in as uid 1001. The
 * invitecode reply gives the group id n1 and the code, and the group reply gives the member list.
 * A failing invitecode reply closes the screen.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceToFaceCreateGroupNewActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("im.example", "chat.example", "learn.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
    }

    @Test
    public void showsTheCodeFollowsJoinsAndOpensTheChat() throws Exception {
        Backend.reply("chat.example/apis/facegroup/invitecode", "{\"result\":1,\"data\":{\"chatgroupId\":\"n1\",\"inviteCode\":\"8848\",\"code2Url\":\"http://img.example/origin/qr.png\"}}");
        Backend.reply("im.example/groups/n1", "{\"groupName\":\"面对面群\",\"owner\":\"1001\",\"members\":[\"1001\"]}");
        FaceToFaceCreateGroupNewActivity activity = Robolectric.buildActivity(FaceToFaceCreateGroupNewActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.tvInvitationCode);
        Wait.until(() -> "8848".equals(code.getText().toString()));
        // The invite-code request carries exactly the signed-in uid and mode 10.
        assertEquals("uid=1001&mode=10", Backend.requests("/apis/facegroup/invitecode").get(0).query);
        RecyclerView members = activity.findViewById(R.id.rv_main);
        Wait.until(() -> members.getAdapter().getItemCount() == 1);

        // Adding u2 through the client's group manager must show up in the open screen's list,
        // raising it from one to two.
        EMClient.getInstance().groupManager().addUsersToGroup("n1", new String[]{"u2"});
        Wait.until(() -> members.getAdapter().getItemCount() == 2);

        Wait.tap(activity.findViewById(R.id.tvJoinGroup));
        // Join finishes the screen at once, with no wait, and passes n1 as imGroupName to the next
        // screen.
        assertTrue(activity.isFinishing());
        assertEquals("n1", shadowOf(activity).getNextStartedActivity().getStringExtra("imGroupName"));
    }

    @Test
    public void noCodeCloses() {
        Backend.reply("chat.example/apis/facegroup/invitecode", "{\"result\":0,\"errorMsg\":\"稍后再试\"}");
        ActivityController<FaceToFaceCreateGroupNewActivity> controller = Robolectric.buildActivity(FaceToFaceCreateGroupNewActivity.class).setup();
        // The errorMsg reply closes the screen, and destroy takes it through the rest of its
        // lifecycle before the test ends.
        Wait.until(controller.get()::isFinishing);
        controller.destroy();
    }
}
