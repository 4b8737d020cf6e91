/*
 * Robolectric tests for the friend-group editing screen, run against a scripted backend. Each test
 * queues a canned JSON reply for the create or rename endpoint, taps the right-hand button, then
 * checks the toast, the recorded request and the result the activity hands back. setUp starts the
 * backend for learn.example, resets it and signs in user 3002. The tests read the first recorded
 * request with get(0), so the reset must run before every test.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.widget.EditText;

import com.elnoren.mobile.Wait;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuildFriendsGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("learn.example");
        Backend.reset();
        ContactsTestAccount.signIn("3002");
    }

    @Test
    public void aCreatedGroupGoesBackToTheCaller() {
        // The msg object carries id g5, and the last assertion expects that id inside the
        // FriendGroup returned to the caller.
        Backend.reply("learn.example/apis/friendgroup/create", "{\"result\":1,\"msg\":{\"id\":\"g5\",\"name\":\"老同学\"}}");
        BuildFriendsGroupActivity activity = Robolectric.buildActivity(BuildFriendsGroupActivity.class).setup().get();
        // Tapping before any name is typed checks the empty-name toast. The screen stays usable,
        // and the same button is tapped again below.
        Wait.tap(activity.findViewById(R.id.btnRight));
        assertEquals("分组名不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editName)).setText("老同学");
        Wait.tap(activity.findViewById(R.id.btnRight));
        // The create call completes asynchronously, so finishing is the signal that its reply has
        // been handled. The request and result checks below depend on it.
        Wait.until(activity::isFinishing);

        Map<String, String> form = Backend.requests("/apis/friendgroup/create").get(0).form;
        assertEquals("3002", form.get("uid"));
        assertEquals("老同学", form.get("name"));
        // A new group still sends gid and fids, as empty strings, so their absence would fail
        // here.
        assertEquals("", form.get("gid"));
        assertEquals("", form.get("fids"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FriendGroup group = shadowOf(activity).getResultIntent().getParcelableExtra("friendGroup");
        assertEquals("g5", group.getId());
    }

    @Test
    public void aFailedCreateShowsTheServersMessageAndStays() {
        // With result 0 the screen is expected to show errorMsg word for word and to stay open.
        Backend.reply("learn.example/apis/friendgroup/create", "{\"result\":0,\"errorMsg\":\"分组已存在\"}");
        BuildFriendsGroupActivity activity = Robolectric.buildActivity(BuildFriendsGroupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editName)).setText("老同学");
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(() -> "分组已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRenamedGroupGoesBackWithItsNewName() {
        Backend.reply("learn.example/apis/friendgroup/rename", "{\"result\":1}");
        // The hand-built parcel holds the id and then the name, in the order FriendGroup.CREATOR
        // reads them. It is rewound to position 0 before it is read.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeString("g2");
        parcel.writeString("同事");
        parcel.setDataPosition(0);
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), BuildFriendsGroupActivity.class)
                .putExtra("friendGroup", FriendGroup.CREATOR.createFromParcel(parcel));
        BuildFriendsGroupActivity activity = Robolectric.buildActivity(BuildFriendsGroupActivity.class, intent).setup().get();
        // The group arrives already named 同事, so tapping without editing should only toast that
        // the name has not changed.
        Wait.tap(activity.findViewById(R.id.btnRight));
        assertEquals("分组名没有变化", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editName)).setText("老同事");
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(activity::isFinishing);
        String query = Backend.requests("/apis/friendgroup/rename").get(0).query;
        // Rename sends its fields in the query string rather than a form, with the new name
        // percent-encoded as UTF-8.
        assertEquals("uid=3002&gid=g2&name=%E8%80%81%E5%90%8C%E4%BA%8B", query);
        FriendGroup group = shadowOf(activity).getResultIntent().getParcelableExtra("friendGroup");
        assertEquals("老同事", group.getName());
    }
}
