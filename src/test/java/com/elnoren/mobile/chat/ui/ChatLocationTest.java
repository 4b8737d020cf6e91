/*
 * Tests picking and showing a place on the chat map screens. setUp grants fine location and queues
 * a reply placing the device at lat 30.0, lng 120.0. The picker test queues a list of nearby
 * places and an upload reply, waits for the list, taps the title bar's right button and reads the
 * attachment list set as the result. The other tests check the failed-lookup toast and the
 * navigation link on the show screen, which closes when given no place.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatLocationTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("api.map.example", "upload.example");
        Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Backend.reply("api.map.example/location", "{\"lat\":30.0,\"lng\":120.0,\"radius\":20}");
    }

    @Test
    public void aPickedPlaceGoesBackAsOneLocationAttachmentWithItsThumbnail() {
        // The far building, at lat 30.01 (about 1.1 km away), is listed before the near one, at
        // 30.001 (about 110 m). The assertion below expects the nearer one as row 0.
        Backend.reply("api.map.example/geocoder/reverse", "{\"pois\":["
                + "{\"name\":\"远楼\",\"address\":\"北路9号\",\"lat\":30.01,\"lng\":120.0},"
                + "{\"name\":\"近楼\",\"address\":\"南路1号\",\"lat\":30.001,\"lng\":120.0}]}");
        Backend.reply("upload.example/apis/upload/images", "{\"result\":1,\"data\":{\"list\":[\"https://img.example/map.png\"]}}");
        MyLocationMapActivity activity = Robolectric.buildActivity(MyLocationMapActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvAddress);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        Button ok = ((TitleBarView) activity.findViewById(R.id.viewTitleBar)).btnRight;
        // The confirm button's text turns opaque 0xFF0099FF once the list has loaded.
        assertEquals(0xFF0099FF, ok.getCurrentTextColor());
        assertEquals("近楼", ((PoiInfo) list.getAdapter().getItem(0)).name);

        Wait.tap(ok);
        // The result depends on the thumbnail upload finishing, so the test waits for the screen
        // to close before reading it.
        Wait.until(activity::isFinishing);
        ArrayList<Attachment> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("attachmentList");
        AttMapLocation place = result.get(0).getAtt_map_location();
        // Type 33 is the location attachment. Its name, address and latitude come from row 0, and
        // its icon from the upload reply.
        assertEquals(33, result.get(0).getAttachmentType());
        assertEquals("近楼 南路1号 30.001 https://img.example/map.png",
                place.getName() + " " + place.getAddress() + " " + place.getLatitude() + " " + place.getIconUrl());
    }

    @Test
    public void aFailedLookupSaysSo() {
        Robolectric.buildActivity(MyLocationMapActivity.class).setup();
        // No place-list reply is queued in this test, so the test polls until the failure toast
        // appears.
        Wait.until(() -> "地址查询失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aShownPlaceNavigatesOnTheWebMarkerPageWithoutAMapApp() {
        AttMapLocation place = new AttMapLocation();
        place.setName("图书馆");
        place.setAddress("东路2号");
        place.setLatitude(31.5);
        place.setLongitude(121.25);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowLocationMapActivity.class).putExtra("mapLocation", place);
        ShowLocationMapActivity activity = Robolectric.buildActivity(ShowLocationMapActivity.class, intent).setup().get();
        assertEquals("图书馆", ((TextView) activity.findViewById(R.id.tvToName)).getText().toString());
        // Waits until the location manager holds a fix from the queued location before tapping
        // navigate.
        Wait.until(() -> com.elnoren.mobile.sign.location.LocationManager2.getInstance(activity).getLastLocation() != null);

        Wait.tap(activity.findViewById(R.id.tvNavigation));
        Intent web = shadowOf(activity).getNextStartedActivity();
        String url = ((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl();
        // The tap opens the web marker page, with the place's latitude and longitude joined by a
        // comma in the location parameter.
        assertTrue(url, url.startsWith("http://api.map.baidu.com/marker?location=31.5,121.25&title="));

        // Built with no mapLocation extra, the screen finishes at once.
        Activity empty = Robolectric.buildActivity(ShowLocationMapActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }
}
