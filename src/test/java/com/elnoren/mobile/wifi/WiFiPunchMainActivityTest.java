/*
 * Exercises the main punch screen against Backend. setUp grants coarse location and registers
 * default replies for the records list, the status call and the location lookup; any test may
 * override them before building the activity. Records and the location text arrive asynchronously,
 * so each test waits for what it needs before tapping. Requests the activity sent are then read
 * back from Backend by path to check their query strings.
 */
package com.elnoren.mobile.wifi;

import android.Manifest;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.wifi.util.ReminderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WiFiPunchMainActivityTest {

    /**
     * One on-duty record (duty 1) with id 7; the repunch test copies it and rewrites id, duty and
     * time to build a second record.
     */
    private static final String RECORD = "{\"id\":7,\"duty\":1,\"clockinAddress\":\"海淀\",\"clockinDate\":1765932000000,"
            + "\"clockinLngLat\":\"116.3,39.9\",\"deptId\":\"300\",\"inserttime\":0,\"updatetime\":0,\"wifiMac\":\"\",\"wifiName\":\"\",\"rate\":0}";

    @Before
    public void setUp() throws Exception {
        WiFiTestSupport.setUp();
        // Granted on the application shadow before any activity is built, so it is already in
        // place when the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/records",
                "{\"success\":true,\"data\":{\"isManager\":false,\"clockinList\":[" + RECORD + "]}}");
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/status", "{\"success\":true,\"data\":{\"result\":3}}");
        Backend.reply("api.map.example/location", "{\"lat\":39.9,\"lng\":116.3,\"addr\":\"中关村大街1号\",\"pois\":[{\"name\":\"中关村大厦\"}]}");
    }

    @Test
    public void aPunchSendsTheDutyAndPlaceAndAddsTheRecord() {
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/punch",
                "{\"success\":true,\"msg\":\"ok\",\"data\":{\"punch\":{\"id\":8,\"clockinDate\":1765962000000}}}");
        WiFiPunchMainActivity activity = Robolectric.buildActivity(WiFiPunchMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.punchRecordRecyclerView);
        TextView location = activity.findViewById(R.id.locationTv);
        // Waits for the one seeded record and for the location text to include the POI name from
        // the location reply.
        Wait.until(() -> list.getAdapter().getItemCount() == 1 && location.getText().toString().contains("中关村大厦"));

        Wait.tap(activity.findViewById(R.id.punchLayout));
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        // The first punch request recorded; its query holds the form the activity sent.
        String query = Backend.requests("/apis/clockin/punch").get(0).query;
        // the last record was an on-duty one, so this punch is off duty
        assertTrue(query, query.contains("duty=2") && query.contains("lngLat=116.3%2C39.9") && query.contains("uid=2001")
                && query.contains("address=") && query.contains("wifiMac=") && query.contains("wifiName="));
    }

    @Test
    public void punchingAgainOnARecordGivesThatRecordTheNewTimeAndLeavesTheLastOne() {
        // Two records are seeded: id 7 on duty, and id 9 off duty at a later time, made from
        // RECORD by string replacement.
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/records", "{\"success\":true,\"data\":{\"isManager\":false,\"clockinList\":["
                + RECORD + "," + RECORD.replace("\"id\":7,\"duty\":1", "\"id\":9,\"duty\":2").replace("1765932000000", "1765962000000") + "]}}");
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/repunch",
                "{\"success\":true,\"msg\":\"ok\",\"data\":{\"punch\":{\"id\":7,\"clockinDate\":1765940000000}}}");
        WiFiPunchMainActivity activity = Robolectric.buildActivity(WiFiPunchMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.punchRecordRecyclerView);
        // getChildCount counts laid-out rows, not adapter items, so the test waits for two bound
        // children before tapping child 0.
        Wait.until(() -> list.getChildCount() == 2
                && ((TextView) activity.findViewById(R.id.locationTv)).getText().toString().contains("中关村大厦"));

        // Tapping the first row opens a confirm dialog, and confirming it sends a repunch for that
        // record's id.
        Wait.tap(list.getChildAt(0));
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // Waits both for the request and for the loading view to hide, so the reply has been
        // handled before the rows are read.
        Wait.until(() -> !Backend.requests("/apis/clockin/repunch").isEmpty()
                && activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertTrue(Backend.requests("/apis/clockin/repunch").get(0).query.contains("id=7"));
        // Row 0 must take the new time from the repunch reply while row 1 keeps its own; both are
        // compared as strings from ReminderUtils.formatRemindTime.
        Wait.until(() -> ReminderUtils.formatRemindTime(1765940000000L).equals(timeOf(list, 0)));
        assertEquals(ReminderUtils.formatRemindTime(1765962000000L), timeOf(list, 1));
    }

    /**
     * Reads the time text of a laid-out row; row is a child index of the RecyclerView, not an
     * adapter position.
     */
    private static String timeOf(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.timeTv)).getText().toString();
    }

    @Test
    public void aRefusedPunchShowsTheServersMessage() {
        // A refused punch carries success false and a message the screen is expected to toast.
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/punch", "{\"success\":false,\"msg\":\"不在考勤时间\"}");
        WiFiPunchMainActivity activity = Robolectric.buildActivity(WiFiPunchMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.punchRecordRecyclerView);
        Wait.until(() -> list.getAdapter().getItemCount() == 1
                && ((TextView) activity.findViewById(R.id.locationTv)).getText().toString().contains("中关村大厦"));

        Wait.tap(activity.findViewById(R.id.punchLayout));
        Wait.until(() -> "不在考勤时间".equals(ShadowToast.getTextOfLatestToast()));
        // The refused punch must add no row.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aPunchCardShowsItsOwnersRecordsAndClosesWithoutOne() {
        // Builds the card from a parcel in the order CREATOR reads its strings; the assertions
        // rely on the first being the title, the fourth the owner's name and the sixth the uid
        // 2002.
        Parcel parcel = Parcel.obtain();
        for (String s : new String[]{"李四的考勤", "2026-12-16", "", "李四", "300", "2002", "k"}) {
            parcel.writeString(s);
        }
        // Rewinds the parcel so createFromParcel starts at the first string.
        parcel.setDataPosition(0);
        AttWifiCard card = AttWifiCard.CREATOR.createFromParcel(parcel);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WiFiPunchMainActivity.class)
                .putExtra("viewRecord", 1).putExtra("wifiCard", card);
        WiFiPunchMainActivity activity = Robolectric.buildActivity(WiFiPunchMainActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.punchRecordRecyclerView);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("李四的考勤", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("李四", ((TextView) activity.findViewById(R.id.userNameTv)).getText().toString());
        // Records are requested for the card's uid, not the signed-in puid 2001.
        assertTrue(Backend.requests("/apis/clockin/records").get(0).query.contains("uid=2002"));

        // With viewRecord still set but no card, the activity must finish during setup.
        intent.removeExtra("wifiCard");
        assertTrue(Robolectric.buildActivity(WiFiPunchMainActivity.class, intent).setup().get().isFinishing());
    }
}
