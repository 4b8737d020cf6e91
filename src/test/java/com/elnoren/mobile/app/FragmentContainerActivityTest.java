/*
 * Builds the fragment container from ResourceSelectorFragment's select intent and checks three
 * things: the container shows that fragment, the fragment receives the intent's extras as its
 * arguments, and the bottom bar is hidden.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceTests;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentContainerActivityTest {

    @Test
    public void aPlainFragmentIsShownWithTheExtrasAsItsArgumentsAndNoBottomBar() throws Exception {
        // ResourceTests.setUp() runs before the intent is built and the activity created.
        ResourceTests.setUp();
        ArrayList<String> supports = new ArrayList<>(Collections.singletonList("100000002"));
        // The supports list holds one id. The other numbers are passed to createSelectIntent as
        // they stand.
        Intent intent = ResourceSelectorFragment.createSelectIntent(RuntimeEnvironment.getApplication(), 1, supports, 1, 20);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(shown instanceof ResourceSelectorFragment);
        // Equal lists show that the extras put into the intent reached the fragment's arguments.
        assertEquals(supports, shown.getArguments().getStringArrayList("supports"));
        // GONE means this plain fragment gets no bottom bar.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
    }
}
