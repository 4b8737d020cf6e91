/*
 * Tests the location picker screen against canned replies from the Backend test host for the
 * location and reverse-geocoder endpoints. The list fills asynchronously, so the test waits for
 * its count before reading rows. The user's own place from the location reply comes first, then
 * the geocoder places ordered by distance from the fix. Choosing a row and pressing the right
 * title button returns that row as the poiInfo extra with RESULT_OK.
 */
package com.elnoren.mobile.wifi;

import android.app.Activity;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WiFiLocationMapActivityTest {

    @Before
    public void setUp() throws Exception {
        WiFiTestSupport.setUp();
    }

    @Test
    public void aFixListsNearbyPlacesNearestFirstAfterTheUsersOwnAndOkReturnsTheChosen() {
        // The fix is at 39.9, 116.3, and its single POI is expected as row 0.
        Backend.reply("api.map.example/location", "{\"lat\":39.9,\"lng\":116.3,\"addr\":\"中关村大街1号\",\"pois\":[{\"name\":\"我的位置\"}]}");
        // 0.0005 degrees of latitude are about 55 m, 0.002 about 222 m
        Backend.reply("api.map.example/geocoder/reverse", "{\"pois\":["
                + "{\"name\":\"远处\",\"lat\":39.902,\"lng\":116.3},"
                + "{\"name\":\"次近\",\"lat\":39.9005,\"lng\":116.3},"
                + "{\"name\":\"最近\",\"lat\":39.9001,\"lng\":116.3}]}");
        WiFiLocationMapActivity activity = Robolectric.buildActivity(WiFiLocationMapActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.locationLv);
        // With three rows, the place at 39.902 is not listed; the other two are 0.0001 and 0.0005
        // degrees north of the fix, about 11 m and 55 m, and appear nearest first.
        Wait.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("我的位置", ((PoiInfo) list.getAdapter().getItem(0)).name);
        assertEquals("最近", ((PoiInfo) list.getAdapter().getItem(1)).name);
        assertEquals("次近", ((PoiInfo) list.getAdapter().getItem(2)).name);

        // Selects position 1, the nearest place, before OK is tapped.
        list.performItemClick(list, 1, 1);
        Wait.tap(activity.findViewById(R.id.btnRight));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("最近", ((PoiInfo) shadowOf(activity).getResultIntent().getParcelableExtra("poiInfo")).name);
    }

    @Test
    public void okWithNothingChosenDoesNothing() {
        WiFiLocationMapActivity activity = Robolectric.buildActivity(WiFiLocationMapActivity.class).setup().get();
        // No row has been chosen, so OK must leave the activity open.
        Wait.tap(activity.findViewById(R.id.btnRight));
        assertFalse(activity.isFinishing());
    }
}
