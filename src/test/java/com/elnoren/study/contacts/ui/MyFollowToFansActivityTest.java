/*
 * Tests three screens that show follow relations. The tab labels use a pronoun chosen from the
 * viewed user's sex. The tests also check which tab opens checked, that the labels change on a
 * CurrentUserEvent, and the title and fragment argument set by PersonAttentionActivity. The viewed
 * user travels as a parcelled Account under "user", built by the user helper.
 */
package com.elnoren.study.contacts.ui;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.elnoren.mobile.Wait;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.event.CurrentUserEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyFollowToFansActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("learn.example");
        Backend.reset();
        ContactsTestAccount.signIn("3004");
    }

    /**
     * Writes five strings and then the sex int, in the order Account.CREATOR reads them, with the
     * uid in the first two slots and 李四 in the fourth. The parcel is rewound before it is read.
     */
    private static Account user(String uid, int sex) {
        Parcel parcel = Parcel.obtain();
        for (String s : new String[]{uid, uid, "", "李四", ""}) {
            parcel.writeString(s);
        }
        parcel.writeInt(sex);
        parcel.setDataPosition(0);
        return Account.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void anotherUsersFansAreListedUnderLabelsOfTheirSex() {
        Backend.reply("learn.example/apis/follow/list", "{\"result\":1,\"list\":[{\"uid\":\"9\",\"name\":\"王五\"}]}");
        // Sex 0 is expected to give the 她 labels, and this screen opens on the fans tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFollowToFansActivity.class).putExtra("user", user("4001", 0));
        MyFollowToFansActivity activity = Robolectric.buildActivity(MyFollowToFansActivity.class, intent).setup().get();

        RadioButton fans = activity.findViewById(R.id.rb_myradiome);
        assertTrue(fans.isChecked());
        assertEquals("她关注的", ((RadioButton) activity.findViewById(R.id.rb_myradio)).getText().toString());
        assertEquals("关注她的", fans.getText().toString());
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        // The list fragment builds its view and loads its rows asynchronously, so getView is null
        // at first.
        Wait.until(() -> list.getView() != null && ((android.widget.ListView) list.getView().findViewById(R.id.lv_list)).getCount() == 1);
        String query = Backend.requests("/apis/follow/list").get(0).query;
        // The query must use the viewed user's uid 4001 rather than the signed-in 3004, and
        // isfollower=0 for the fans list.
        assertTrue(query, query.contains("uid=4001") && query.contains("isfollower=0"));
    }

    @Test
    public void followToFollowMeOpensOnFollowingAndRelabelsOnTheUsersEvent() {
        // The assertions expect sex 7 to give the neutral "ta" label, and this screen opens on the
        // following tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFollowToFollowMeActivity.class).putExtra("user", user("4002", 7));
        MyFollowToFollowMeActivity activity = Robolectric.buildActivity(MyFollowToFollowMeActivity.class, intent).setup().get();
        RadioButton following = activity.findViewById(R.id.rb_myradio);
        assertTrue(following.isChecked());
        assertEquals("ta关注的", following.getText().toString());
        // The label checks come straight after the post with no wait, so the relabel has to happen
        // while the event is delivered. After CurrentUserEvent(1) both tabs use 他.
        EventBus.getDefault().post(new CurrentUserEvent(1));
        assertEquals("他关注的", following.getText().toString());
        assertEquals("关注他的", ((RadioButton) activity.findViewById(R.id.rb_myradiome)).getText().toString());
    }

    @Test
    public void personAttentionShowsOneListTitledByItsType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonAttentionActivity.class)
                .putExtra("isCurrentUser", true).putExtra("attentionType", PersonAttentionActivity.TYPE_FOLLOWERS);
        PersonAttentionActivity activity = Robolectric.buildActivity(PersonAttentionActivity.class, intent).setup().get();
        assertEquals("关注我的人", ((android.widget.TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        // TYPE_FOLLOWERS produces the same isfollower value, 0, that the fans list queried above.
        assertEquals(0, list.getArguments().getInt("isfollower"));
    }
}
