package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicEditorActivityTest {

    private TopicEditorActivity open(int inputType) {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicEditorActivity.class).putExtra("args", args);
        return Robolectric.buildActivity(TopicEditorActivity.class, intent).setup().get();
    }

    @Test
    public void theKeyboardFollowsInputTypeAndBackEndsWithResultZero() {
        int state = WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
                open(2).getWindow().getAttributes().softInputMode & state);
        TopicEditorActivity activity = open(1);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & state);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
    }
}
