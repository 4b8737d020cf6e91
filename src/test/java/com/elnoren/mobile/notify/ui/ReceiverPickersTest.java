package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverPickersTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("learn.example", "mobilelearn.example");
        Backend.reset();
        NotifyTests.signIn("u1", "p1");
    }

    @Test
    public void theReceiverSearchNarrowsAsYouType() {
        Backend.reply("learn.example/apis/dept/members", "{\"result\":1,\"list\":[{\"uid\":\"2\",\"name\":\"王五\"},{\"uid\":\"3\",\"name\":\"李四\"}]}");
        SearchReceiverActivity activity = Robolectric.buildActivity(SearchReceiverActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.et_search)).setText("李");
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("李四", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void aTappedClassJoinsTheChosenOnesAndCloses() {
        Backend.reply("mobilelearn.example/phone/coursecontroller/myClazzList", "{\"result\":1,\"list\":[{\"id\":\"c1\",\"name\":\"一班\"},{\"id\":\"c2\",\"name\":\"二班\"}]}");
        Clazz chosen = new Clazz();
        chosen.setId("c1");
        chosen.setName("一班");
        ArrayList<Parcelable> given = new ArrayList<>();
        given.add(chosen);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelMyCourseistActivity.class).putParcelableArrayListExtra("selectedClazzItems", given);
        Activity activity = Robolectric.buildActivity(SelMyCourseistActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        ArrayList<Clazz> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedClazzItems");
        assertEquals(1, result.size());
        list.performItemClick(null, 1, 1);
        result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectedClazzItems");
        assertEquals("二班", result.get(1).getName());
        assertTrue(activity.isFinishing());
    }
}
