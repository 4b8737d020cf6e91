package com.elnoren.mobile.group.topic;

import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicCheckSearchActivityTest {

    @Test
    public void searchTextGoesToTheListAndBackClearsItFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCheckSearchActivity.class);
        intent.putExtra("groupId", "7");
        TopicCheckSearchActivity activity = Robolectric.buildActivity(TopicCheckSearchActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.et_search)).setText("实验");
        TextView content = activity.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("groupId: 7"));
        assertTrue(content.getText().toString().contains("搜索：实验"));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(content.getText().toString().contains("搜索"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
