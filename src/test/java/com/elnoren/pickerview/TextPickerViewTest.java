/*
 * Builds a two-option text picker inside a Robolectric activity, turns its wheel to the second
 * option and taps submit. It then checks that the builder's callback received exactly that option,
 * once, and that the dialog is no longer showing.
 */
package com.elnoren.pickerview;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.Wait;
import com.fanzhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TextPickerViewTest {

    @Test
    public void submitHandsOverTheSelectedOptionAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every value the picker hands to its callback lands here, so the list assertion also
        // catches a missing or repeated call.
        final List<String> picked = new ArrayList<>();
        TextPickerView picker = new TextPickerView.Builder(activity, picked::add)
                .setOptions(Arrays.asList("打卡提醒", "下班提醒"))
                .build();
        picker.show();
        // Wheel value 1 is the second entry of the options list, so that entry is the expected
        // result.
        picker.getWheelPicker().getWheelView().setValue(1);
        Wait.tap(picker.findViewById(R.id.btnSubmit));

        assertEquals(Arrays.asList("下班提醒"), picked);
        assertFalse(picker.isShowing());
    }
}
