/*
 * Tests of TopicImageViewerActivity, which receives an "args" bundle holding imageUrlList and
 * offset. setUp opens the viewer on three photo URLs with offset 1. The tests then read the
 * ViewPager, the activity's pageFragments list and each page's tvIndex label. They also check that
 * a rotation waits for the backend's reply, and that an args bundle without images finishes the
 * activity.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicImageViewerActivityTest {

    private TopicImageViewerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Two hosts are served: mobilelearn.example answers the rotate API and photo.example is
        // where the image URLs point.
        Backend.start("mobilelearn.example", "photo.example");
        Backend.reset();
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", new ArrayList<>(Arrays.asList(
                "http://photo.example/p/1.png", "http://photo.example/p/2.png", "http://photo.example/p/3.png")));
        // The offset is zero-based, so 1 opens the second of three images and its label reads
        // "2/3".
        args.putInt("offset", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity = Robolectric.buildActivity(TopicImageViewerActivity.class, intent).setup().get();
    }

    /**
     * Reads tvIndex from the fragment at the pager's current item; that fragment's view must
     * already exist or getView() returns null.
     */
    private String shownIndex() {
        ViewPager pager = activity.findViewById(R.id.vpImage);
        return ((TextView) activity.pageFragments.get(pager.getCurrentItem()).getView().findViewById(R.id.tvIndex)).getText().toString();
    }

    @Test
    public void showsTheGivenImagesFromTheOffsetAndPages() {
        ViewPager pager = activity.findViewById(R.id.vpImage);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", shownIndex());
        pager.setCurrentItem(2);
        // Moving to page 2 may create its fragment later, so wait for its view; the label then
        // shows index 2 plus one over a count of 3, that is "3/3".
        Wait.until(() -> activity.pageFragments.get(2).getView() != null);
        assertEquals("3/3", shownIndex());
    }

    @Test
    public void rotatesTheImageOnceTheScreenConfirms() {
        Backend.reply("mobilelearn.example/apis/screen/imgPreview/rotate", "{\"result\":1}");
        Wait.tap(activity.findViewById(R.id.ivRotate));
        // ivRotate becoming enabled again is the sign the test uses that the rotate call has
        // finished.
        Wait.until(() -> activity.findViewById(R.id.ivRotate).isEnabled());
        // The pages' pictures may still be loading, so the rotation need not be the last request.
        assertTrue(Backend.requests().stream().anyMatch(r -> r.path.equals("/apis/screen/imgPreview/rotate")));
        // One confirmed rotation turns the current page's (index 1) image by exactly 90 degrees.
        assertEquals(90f, activity.pageFragments.get(1).getView().findViewById(R.id.ivImage).getRotation(), 0f);
    }

    @Test
    public void noImagesClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicImageViewerActivity.class);
        intent.putExtra("args", new Bundle());
        // Only create() is run, because an args bundle without imageUrlList is enough to make the
        // activity finish during creation.
        TopicImageViewerActivity empty = Robolectric.buildActivity(TopicImageViewerActivity.class, intent).create().get();
        assertTrue(empty.isFinishing());
    }
}
