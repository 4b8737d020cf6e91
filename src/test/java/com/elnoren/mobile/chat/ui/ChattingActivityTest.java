package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {

    @Test
    public void aTypedMessageIsSentAndShowsInTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imGroupName", "chat-42");
        ChattingActivity activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        assertEquals("chat-42", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        EditText input = activity.findViewById(R.id.et_message);
        input.setText("大家好");
        Wait.tap(activity.findViewById(R.id.btn_send));

        ListView list = activity.findViewById(R.id.lv_messages);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("大家好", list.getAdapter().getItem(0));
        assertEquals("", input.getText().toString());
    }
}
