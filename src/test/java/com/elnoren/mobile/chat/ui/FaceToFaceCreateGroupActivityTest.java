/*
 * Tests the face-to-face code screen. It reads the location, sends the typed code with the
 * coordinates, lists the members and joins the group. setUp signs in as uid 1001 and answers the
 * location lookup with fixed coordinates, and each test sets the location permission before
 * building the screen. The join request reuses the id, datatype and dataKey from the create reply.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceToFaceCreateGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("api.map.example", "chat.example");
        Backend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        Backend.reply("api.map.example/location", "{\"lat\":30.5,\"lng\":120.25}");
    }

    @Test
    public void aCodeNearbyShowsTheMembersAndJoiningOpensTheChat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Three canned replies drive the flow: create returns one member, the later members call
        // returns two, and join returns the group key.
        Backend.reply("chat.example/apis/facegroup/create", "{\"result\":1,\"data\":{\"id\":\"f1\",\"dataKey\":\"g9\",\"datatype\":2,"
                + "\"userList\":[{\"uid\":\"1001\",\"name\":\"张三\"}]}}");
        Backend.reply("chat.example/apis/facegroup/members", "{\"result\":1,\"data\":{\"dataKey\":\"g9\",\"datatype\":2,\"userList\":[{\"name\":\"张三\"},{\"name\":\"李四\"}]}}");
        Backend.reply("chat.example/apis/facegroup/join", "{\"result\":1,\"data\":{\"dataKey\":\"g9\"}}");
        FaceToFaceCreateGroupActivity activity = Robolectric.buildActivity(FaceToFaceCreateGroupActivity.class).setup().get();
        ViewGroup keys = activity.findViewById(R.id.vKeyboard);
        // The first four keypad children enter the code 1234 that the create query must carry.
        for (int i : new int[]{0, 1, 2, 3}) {
            keys.getChildAt(i).performClick();
        }
        RecyclerView members = activity.findViewById(R.id.rv_main);
        Wait.until(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1);
        assertTrue(Backend.requests("/apis/facegroup/create").get(0).query.contains("code=1234&latitude=30.5&longitude=120.25"));

        // Three seconds of main-looper time pass before the list is expected to grow to two, the
        // count from the members reply.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wait.until(() -> members.getAdapter().getItemCount() == 2);

        Wait.tap(activity.findViewById(R.id.tvJoinGroup));
        // Joining finishes this screen and starts ChattingActivity.
        Wait.until(activity::isFinishing);
        assertTrue(Backend.requests("/apis/facegroup/join").get(0).query.contains("id=f1&datatype=2&dataKey=g9"));
        assertEquals(ChattingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedLocationCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location denied, the screen is finishing right after setup.
        assertTrue(Robolectric.buildActivity(FaceToFaceCreateGroupActivity.class).setup().get().isFinishing());
    }
}
