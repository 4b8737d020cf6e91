/*
 * Tests the punch record screen, which shows a month calendar and one day's records. The month
 * string is computed from the current date so the month marks fall inside the month the test
 * reads. Day cells are found by their text through dayView, and their background colours are
 * compared with SignColors. Tapping a day reloads the records for that date, which the test reads
 * from the last records request sent.
 */
package com.elnoren.mobile.wifi;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.wifi.calendarview.SignColors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WiFiPunchRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        WiFiTestSupport.setUp();
    }

    /**
     * Walks each calendar row and each cell in it and returns the first cell whose text equals
     * day; every child of a row is cast to TextView, and the test fails if no cell matches.
     */
    private static TextView dayView(ViewGroup calendar, String day) {
        for (int r = 0; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                if (day.equals(cell.getText().toString())) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void aDaysRecordsAndTheMonthsMarksShowAndATappedDayReloads() {
        String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/records",
                "{\"success\":true,\"data\":{\"clockinList\":[{\"id\":1,\"duty\":1,\"clockinDate\":1765932000000,\"clockinAddress\":\"海淀\"}]}}");
        // Day 1 has result 1 and day 2 result 0; the assertions below expect these as SIGNED and
        // UNSIGNED colours.
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/monthRecords", "{\"success\":true,\"data\":{\"userMonthList\":["
                + "{\"clockinDate\":\"" + month + "-01\",\"result\":1},{\"clockinDate\":\"" + month + "-02\",\"result\":0}]}}");
        WiFiPunchRecordActivity activity = Robolectric.buildActivity(WiFiPunchRecordActivity.class).setup().get();
        ViewGroup calendar = activity.findViewById(R.id.calendarView);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for both the records list and a background on day 1, since records and month marks
        // come from separate requests.
        Wait.until(() -> list.getAdapter().getItemCount() == 1 && dayView(calendar, "1").getBackground() != null);
        assertEquals(SignColors.SIGNED, ((ColorDrawable) dayView(calendar, "1").getBackground()).getColor());
        assertEquals(SignColors.UNSIGNED, ((ColorDrawable) dayView(calendar, "2").getBackground()).getColor());

        // Replacing the records reply before the tap makes the reload return an empty list, which
        // should show the no-data text.
        Backend.reply(WiFiTestSupport.OFFICE + "/apis/clockin/records", "{\"success\":true,\"data\":{\"clockinList\":[]}}");
        Wait.tap(dayView(calendar, "2"));
        Wait.until(() -> activity.findViewById(R.id.noDataTv).getVisibility() == View.VISIBLE);
        // Takes the latest records request, since an earlier one filled the list before the tap.
        String query = Backend.requests("/apis/clockin/records").get(Backend.requests("/apis/clockin/records").size() - 1).query;
        assertTrue(query, query.contains("clockinDate=" + month + "-02"));
    }
}
