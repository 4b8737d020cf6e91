/*
 * Tests GroupAddMemberActivity as opened right after creating group g9. People are picked in
 * SelGroupReceiverActivity, the picked count shows on the confirm button, and confirming opens
 * GroupInviteActivity, whose post carries the group, the member uids and the account's puid. Each
 * activity is built separately from the intent the previous one started, and results are delivered
 * back by hand.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupAddMemberActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("group.api.example");
        Backend.reset();
        // puid 2001 differs from uid 1001, so the invite check can tell which one is sent.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"2001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
    }

    private GroupAddMemberActivity openFromCreate() {
        Group group = new Group();
        group.setId("g9");
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        // FROM_CREATE sets up the screen for a group that has just been created; the test expects
        // it to close once the invite returns OK.
        args.putInt("from", GroupAddMemberActivity.FROM_CREATE);
        Intent intent = new Intent(app, GroupAddMemberActivity.class).putExtra("args", args);
        return Robolectric.buildActivity(GroupAddMemberActivity.class, intent).setup().get();
    }

    @Test
    public void peoplePickedFromTheOrganisationAreInvitedAndTheScreenCloses() {
        GroupAddMemberActivity activity = openFromCreate();
        Button confirm = activity.findViewById(R.id.btnRight);
        Wait.tap(confirm);
        // Confirming with nobody picked starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // the group member picker, as the user meets it
        Wait.tap(activity.findViewById(R.id.addGroupMemebr));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelGroupReceiverActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The member reply is registered before the picker is built, so its first load gets these
        // three people.
        Backend.reply("group.api.example/apis/group/myGroupMembers",
                "{\"result\":1,\"list\":[{\"uid\":\"31\",\"name\":\"王五\"},{\"uid\":\"32\",\"name\":\"赵六\"},{\"uid\":\"33\",\"name\":\"孙七\"}]}");
        SelGroupReceiverActivity picker = Robolectric.buildActivity(SelGroupReceiverActivity.class, pick.intent).setup().get();
        ListView persons = picker.findViewById(R.id.lvPersons);
        Wait.until(() -> persons.getAdapter().getCount() == 3);
        persons.setItemChecked(0, true);
        // Rows 0 and 2 are uids 31 and 33, which the invite later sends as "31,33", URL-encoded as
        // 31%2C33.
        persons.setItemChecked(2, true);
        Wait.tap(picker.findViewById(R.id.btnConfirm));
        // Activities built on their own do not pass results to each other, so the picker's result
        // code and intent are handed over here.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The confirm label shows how many people are picked: two here.
        assertEquals("确定(2)", confirm.getText().toString());

        Wait.tap(confirm);
        Intent invite = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GroupInviteActivity.class.getName(), invite.getComponent().getClassName());
        Backend.reply("group.api.example/apis/group/invite", "{\"result\":1}");
        GroupInviteActivity inviter = Robolectric.buildActivity(GroupInviteActivity.class, invite).setup().get();
        Wait.tap(inviter.findViewById(R.id.btnOk));
        Wait.until(inviter::isFinishing);
        String form = Backend.requests("/apis/group/invite").get(0).body;
        // The invite is checked in the raw form body, where the comma between uids is
        // percent-encoded.
        assertTrue(form, form.contains("groupId=g9") && form.contains("members=31%2C33") && form.contains("puid=2001"));
        // An OK result from the invite screen closes the add-member screen.
        shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void peopleUnpickedAgainAreNotCountedOrInvited() {
        GroupAddMemberActivity activity = openFromCreate();
        Button confirm = activity.findViewById(R.id.btnRight);
        Backend.reply("group.api.example/apis/group/myGroupMembers",
                "{\"result\":1,\"list\":[{\"uid\":\"31\",\"name\":\"王五\"},{\"uid\":\"32\",\"name\":\"赵六\"}]}");

        Wait.tap(activity.findViewById(R.id.addGroupMemebr));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SelGroupReceiverActivity picker = Robolectric.buildActivity(SelGroupReceiverActivity.class, pick.intent).setup().get();
        ListView persons = picker.findViewById(R.id.lvPersons);
        Wait.until(() -> persons.getAdapter().getCount() == 2);
        persons.setItemChecked(0, true);
        Wait.tap(picker.findViewById(R.id.btnConfirm));
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("确定(1)", confirm.getText().toString());

        // the user opens the picker again and unticks the one picked
        Wait.tap(activity.findViewById(R.id.addGroupMemebr));
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        SelGroupReceiverActivity repicker = Robolectric.buildActivity(SelGroupReceiverActivity.class, again.intent).setup().get();
        ListView listed = repicker.findViewById(R.id.lvPersons);
        // Waiting for row 0 to come back ticked shows that the earlier pick is passed back into
        // the picker.
        Wait.until(() -> listed.getAdapter().getCount() == 2 && listed.isItemChecked(0));
        listed.setItemChecked(0, false);
        Wait.tap(repicker.findViewById(R.id.btnConfirm));
        shadowOf(activity).receiveResult(again.intent, shadowOf(repicker).getResultCode(), shadowOf(repicker).getResultIntent());
        // With the only pick removed, the count is dropped from the label entirely rather than
        // shown as "确定(0)".
        assertEquals("确定", confirm.getText().toString());

        Wait.tap(confirm);
        // Unticked people are not invited: confirm again starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
