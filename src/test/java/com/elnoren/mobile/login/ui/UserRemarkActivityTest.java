/*
 * Tests the editor for a contact's remark and groups, for contact 2002. The screen opens with an
 * existing remark and follow flag, backed by a local ContactGroupStore holding two groups with the
 * contact already in group 3. The selected label view shows the contact's groups plus a trailing
 * text input; the total label view lists every stored group. The save button becomes clickable
 * only once something has changed. Saving posts a form to setRemark: success finishes with the
 * remark in the result and updates the store, while a result of 0 toasts a failure and keeps the
 * screen open.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactGroupStore;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.Collections;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRemarkActivityTest {
    /**
     * The store is a singleton per application context, so the state seeded in setUp is what the
     * screen reads and what the assertions check afterwards.
     */
    private ContactGroupStore store;

    @Before
    public void setUp() throws Exception {
        Backend.start("learn.example");
        Backend.reset();
        Context app = RuntimeEnvironment.getApplication();
        // The uid of this logged-in account, 1001, is what appears as tid in every posted form.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        store = ContactGroupStore.getInstance(app);
        // Two groups are saved so the total view has two labels; only group 3 holds the contact.
        for (int id : new int[] { 3, 7 }) {
            PersonGroup group = new PersonGroup();
            group.setId(id);
            group.setName("组" + id);
            store.saveGroup(group);
        }
        ContactPersonInfo member = new ContactPersonInfo();
        member.setUid("2002");
        member.setGid(3);
        // The member record with gid 3 gives contact 2002 exactly one starting group.
        store.addContacts(Collections.singletonList(member));
    }

    private UserRemarkActivity open() {
        UserProfile profile = new UserProfile();
        profile.setUid("2002");
        profile.setName("李四");
        Bundle args = new Bundle();
        args.putSerializable("userInfo", profile);
        // friendMark is the starting remark, so typing a different value counts as a change.
        args.putString("friendMark", "老李");
        args.putBoolean("isMyAttent", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRemarkActivity.class).putExtra("args", args);
        return Robolectric.buildActivity(UserRemarkActivity.class, intent).setup().get();
    }

    @Test
    public void aChangedRemarkAndGroupArePostedStoredAndReturned() throws Exception {
        Backend.reply("learn.example/apis/follow/setRemark", "{\"result\":1,\"list\":[]}");
        UserRemarkActivity activity = open();
        LabelView selected = activity.findViewById(R.id.lvSelectedLabel);
        LabelView total = activity.findViewById(R.id.lvTotalLabel);
        // Groups are loaded asynchronously, so the test waits until both stored groups are shown.
        Wait.until(() -> total.getChildCount() == 2);
        assertEquals(2, selected.getChildCount()); // group 3 and the input
        // Nothing has changed yet, so save stays disabled.
        assertFalse(activity.findViewById(R.id.btnRight).isClickable());

        total.getChildAt(1).performClick(); // group 7
        ((EditText) activity.findViewById(R.id.editRemark)).setText("小李");
        assertTrue(activity.findViewById(R.id.btnRight).isClickable());
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity.isFinishing();
        });

        // The body is URL-decoded so the JSON array and the Chinese alias can be compared as plain
        // text.
        String form = URLDecoder.decode(Backend.requests("/apis/follow/setRemark").get(0).body, "UTF-8");
        // cgids lists only group 7, the one newly added; group 3, which the contact already had,
        // is not sent again.
        assertEquals("tid=1001&tofollowTid=2002&alias=小李&cgids=[\"7\"]", form);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("小李", shadowOf(activity).getResultIntent().getBundleExtra("args").getString("remark"));
        // The store now links the contact to both groups: group 3 from setUp and group 7 from the
        // save.
        assertEquals(2, store.getGroupsByUid("2002").size());
    }

    @Test
    public void aSaveTriedAgainAsksForATypedGroupOnce() throws Exception {
        Backend.reply("learn.example/apis/follow/setRemark", "{\"result\":0}");
        UserRemarkActivity activity = open();
        LabelView selected = activity.findViewById(R.id.lvSelectedLabel);
        ((EditText) selected.getChildAt(selected.getChildCount() - 1)).setText("同事");
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));

        Backend.reply("learn.example/apis/follow/setRemark", "{\"result\":1,\"list\":[]}");
        // The second attempt is made unchanged after the failed first one.
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity.isFinishing();
        });
        // The retry is the second recorded request. It names the typed group once in gnames, so
        // the failed attempt left no duplicate, and it has no alias because the remark never
        // changed.
        String form = URLDecoder.decode(Backend.requests("/apis/follow/setRemark").get(1).body, "UTF-8");
        assertEquals("tid=1001&tofollowTid=2002&gnames=[\"同事\"]", form);
    }

    @Test
    public void aFailedSaveToasts() {
        Backend.reply("learn.example/apis/follow/setRemark", "{\"result\":0}");
        UserRemarkActivity activity = open();
        ((EditText) activity.findViewById(R.id.editRemark)).setText("小李");
        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save must leave the screen open so the user can retry.
        assertFalse(activity.isFinishing());
    }
}
