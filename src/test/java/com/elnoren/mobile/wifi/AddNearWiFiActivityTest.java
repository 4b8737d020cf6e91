/*
 * Robolectric tests for adding nearby Wi-Fi networks for clock-in. Scan results from the shadowed
 * WifiManager are compared with the server's wifiList, and only networks the server lacks are
 * listed. The MAC match ignores case: the scanned AA:…:01 matches the server's lowercase entry and
 * is dropped. Tapping rows chooses them, saveTv posts the chosen ones as wifiJson to addWifi, and
 * once the reply is handled the saved rows leave the list and a state-change broadcast goes out.
 * WiFiTestSupport.setUp prepares the backend before each test.
 */
package com.elnoren.mobile.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNearWiFiActivityTest {

    @Before
    public void setUp() throws Exception {
        WiFiTestSupport.setUp();
    }

    /**
     * ScanResult fields are public, so a bare instance with only SSID and BSSID set is enough for
     * the shadow's scan list.
     */
    private static ScanResult scan(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        return result;
    }

    @Test
    public void scannedNetworksTheServerLacksAreListedAndTheChosenAreSaved() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Three scanned networks; office is already on the server, with its MAC in lowercase.
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("office", "AA:BB:CC:DD:EE:01"),
                scan("cafe", "aa:bb:cc:dd:ee:02"), scan("lab", "aa:bb:cc:dd:ee:03")));
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/wifiList",
                "{\"data\":{\"wifiList\":[{\"wifiName\":\"office\",\"wifiMacAddress\":\"aa:bb:cc:dd:ee:01\"}]}}");
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/addWifi", "{\"success\":true}");
        AddNearWiFiActivity activity = Robolectric.buildActivity(AddNearWiFiActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.wifiRecyclerView);
        // Two rows remain, cafe and lab, since office is filtered out.
        Wait.until(() -> list.getAdapter().getItemCount() == 2);

        // Saving with nothing chosen sends no request.
        Wait.tap(activity.findViewById(R.id.saveTv));
        assertTrue(Backend.requests("/apis/clockin/addWifi").isEmpty());

        // Row 1 is lab. After saving, one row is left, and the form holds lab but not cafe.
        Wait.tap(list.getChildAt(1));
        Wait.tap(activity.findViewById(R.id.saveTv));
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        String wifiJson = Backend.requests("/apis/clockin/addWifi").get(0).form.get("wifiJson");
        assertTrue(wifiJson, wifiJson.contains("lab") && !wifiJson.contains("cafe"));
        // The most recent broadcast from the app must carry the statechange action.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com.elnoren.wifi.statechange", last.getAction());
    }

    @Test
    public void aPullToRefreshDropsTheEarlierChoiceSoSaveSendsOnlyWhatIsChosenAfter() throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("cafe", "aa:bb:cc:dd:ee:02"), scan("lab", "aa:bb:cc:dd:ee:03")));
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/wifiList",
                "{\"data\":{\"wifiList\":[{\"wifiName\":\"office\",\"wifiMacAddress\":\"aa:bb:cc:dd:ee:01\"}]}}");
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/addWifi", "{\"success\":true}");
        AddNearWiFiActivity activity = Robolectric.buildActivity(AddNearWiFiActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.wifiRecyclerView);
        // This waits on laid-out children rather than the adapter count, because a row is tapped
        // next.
        Wait.until(() -> list.getChildCount() == 2);
        Wait.tap(list.getChildAt(1));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // The refresh drops the earlier choice of lab, so only cafe, chosen afterwards at row 0,
        // is saved.
        pullToRefresh(swipe);
        Wait.until(() -> !swipe.isRefreshing() && list.getChildCount() == 2);
        Wait.tap(list.getChildAt(0));
        Wait.tap(activity.findViewById(R.id.saveTv));
        // the saved row leaves the list once the reply is handled, so nothing of it outlives the test
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        String wifiJson = Backend.requests("/apis/clockin/addWifi").get(0).form.get("wifiJson");
        assertTrue(wifiJson, wifiJson.contains("cafe") && !wifiJson.contains("lab"));
    }

    /**
     * What a finger's pull down the list ends in: the layout's refresh listener runs.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // mListener is private in SwipeRefreshLayout, so it is read by reflection.
        // setRefreshing(true) comes first, as after a real pull, and the test then waits for
        // refreshing to be switched off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
