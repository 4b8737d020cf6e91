/*
 * Tests moving contacts from one person group to another. A cached list of two groups is seeded
 * for user 3003, and the activity receives the persons and their current group through its intent.
 * Tapping the current group must send nothing and keep the screen open. Tapping the other group
 * posts a move and closes with RESULT_OK.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.elnoren.mobile.Wait;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovePersonToPersonGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("learn.example");
        Backend.reset();
        // The key groups_3003 matches the uid signed in next. Its two groups, ids 1 and 2, are the
        // two rows the list is expected to show.
        RuntimeEnvironment.getApplication().getSharedPreferences("person_groups", Context.MODE_PRIVATE).edit()
                .putString("groups_3003", "[{\"id\":1,\"name\":\"同学\"},{\"id\":2,\"name\":\"同事\"}]").commit();
        ContactsTestAccount.signIn("3003");
    }

    @Test
    public void personsAreMovedToAnotherGroupButNotToTheirOwn() {
        Backend.reply("learn.example/apis/persongroup/movePersons", "{\"result\":1}");
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid("501");
        ArrayList<ContactPersonInfo> persons = new ArrayList<>();
        persons.add(person);
        // The parcel holds the int id and then the name, in the order PersonGroup.CREATOR reads
        // them. It makes group 1, the persons' current group.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeString("同学");
        parcel.setDataPosition(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovePersonToPersonGroupActivity.class)
                .putParcelableArrayListExtra("list_person", persons)
                .putExtra("personGroup", PersonGroup.CREATOR.createFromParcel(parcel));
        MovePersonToPersonGroupActivity activity = Robolectric.buildActivity(MovePersonToPersonGroupActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_myfriends);
        assertEquals(2, list.getAdapter().getCount());

        // Position 0 is group 1, the same group the persons come from, so no request may reach
        // learn.example.
        list.performItemClick(null, 0, 0);
        assertTrue(Backend.requests().stream().noneMatch(r -> r.host.equals("learn.example")));
        assertFalse(activity.isFinishing());

        // Position 1 is group 2, so the form should carry fromGid 1, toGid 2 and the single uid
        // 501.
        list.performItemClick(null, 1, 1);
        Wait.until(activity::isFinishing);
        Map<String, String> form = Backend.requests("/apis/persongroup/movePersons").get(0).form;
        assertEquals("1", form.get("fromGid"));
        assertEquals("2", form.get("toGid"));
        assertEquals("501", form.get("uids"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
