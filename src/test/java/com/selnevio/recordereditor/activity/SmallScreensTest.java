/*
 * Robolectric tests for small screens: font scale handling, the calendar range picker, the search
 * history manager and the help web view. No backend is involved. State goes in through intent
 * extras or the shared preferences file that openHistory seeds, and it comes out through result
 * intents, view state or the same preferences. dayCell finds a calendar day by its text, and
 * historyPrefs names the preferences file that both history tests read back.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.Wait;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.recordereditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void theDefaultFontScaleReachesTheAppsOwnResources() {
        // The system font scale is raised to 1.5, and applyConfiguration must still leave the
        // app's own resources at scale 1.
        RuntimeEnvironment.setFontScale(1.5f);
        com.selnevio.utils.ConfigurationHelper.getInstance().applyConfiguration();
        assertEquals(1f, RuntimeEnvironment.getApplication().getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void calendarReturnsTheFirstAndLastPickedDays() {
        CalendarRangeActivity activity = Robolectric.buildActivity(CalendarRangeActivity.class).setup().get();
        ViewGroup calendar = activity.findViewById(R.id.calendar_view);
        Calendar day = Calendar.getInstance();
        // The 1st of the current month is formatted as yyyy-MM-dd, the same format the activity
        // returns in startTime.
        day.set(Calendar.DAY_OF_MONTH, 1);
        String first = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        // today is picked at the start; the 1st starts a new range and today ends it
        Wait.tap(dayCell(calendar, "1"));
        Wait.tap(dayCell(activity.findViewById(R.id.calendar_view), String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
        Wait.tap(activity.findViewById(R.id.top_menu_ok));

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(first, result.getStringExtra("startTime"));
        assertEquals(today, result.getStringExtra("endTime"));

        // A fresh picker closed with the no-select button returns an empty startTime string.
        CalendarRangeActivity second = Robolectric.buildActivity(CalendarRangeActivity.class).setup().get();
        Wait.tap(second.findViewById(R.id.no_select_btn));
        assertEquals("", shadowOf(second).getResultIntent().getStringExtra("startTime"));
    }

    @Test
    public void calendarReturnsTheCallersRangeWhenConfirmedUntouched() {
        // The range passed in runs from 7 days ago to 2 days ago. Confirming without tapping any
        // day must return both dates unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        String end = format.format(day.getTime());
        day.add(Calendar.DATE, -5);
        String start = format.format(day.getTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarRangeActivity.class)
                .putExtra("startTime", start).putExtra("endTime", end);
        CalendarRangeActivity activity = Robolectric.buildActivity(CalendarRangeActivity.class, intent).setup().get();
        Wait.tap(activity.findViewById(R.id.top_menu_ok));

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(start, result.getStringExtra("startTime"));
        assertEquals(end, result.getStringExtra("endTime"));
    }

    /**
     * Row children are scanned from index 1, so the calendar's first child is never searched.
     * Every cell in the later rows is cast to TextView, and the first cell whose text equals the
     * given day is returned. If no cell matches, the test fails with an AssertionError naming the
     * text.
     */
    private static View dayCell(ViewGroup calendar, String text) {
        for (int r = 1; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (text.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                    return row.getChildAt(i);
                }
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void historyIsListedNewestFirstAndPickedOnesAreDeleted() {
        // Stored entries are word, "!!!@@@", then a timestamp, but only the word appears as a tag.
        // Tags are ordered by timestamp, newest first, so the March entry comes before the January
        // one.
        HistoryManagementActivity activity = openHistory("旧!!!@@@2024-01-01 10:00:00", "新!!!@@@2024-03-01 10:00:00");
        TagContainerLayout tags = activity.findViewById(R.id.history_tags);
        assertEquals(Arrays.asList("新", "旧"), tags.getTags());

        // Tapping tag 0 picks the newest word, and remove plus the dialog's OK deletes it. The
        // stored set must then keep only the untouched raw entry, timestamp included.
        Wait.tap(tags.getTagView(0));
        Wait.tap(activity.findViewById(R.id.remove_btn));
        Wait.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_btn));

        assertEquals(Collections.singletonList("旧"), tags.getTags());
        assertEquals(Collections.singleton("旧!!!@@@2024-01-01 10:00:00"),
                historyPrefs().getStringSet("history_datas", null));
    }

    @Test
    public void historyDeletedTwiceRemovesThePickedWordsEachTime() {
        HistoryManagementActivity activity = openHistory("旧!!!@@@2024-01-01 10:00:00",
                "中!!!@@@2024-02-01 10:00:00", "新!!!@@@2024-03-01 10:00:00");
        TagContainerLayout tags = activity.findViewById(R.id.history_tags);
        // Each round picks whatever tag is currently first and deletes it. After two rounds only
        // the oldest entry is left, which shows that a pick from round one does not linger into
        // round two.
        for (int i = 0; i < 2; i++) {
            Wait.tap(tags.getTagView(0));
            Wait.tap(activity.findViewById(R.id.remove_btn));
            Wait.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok_btn));
        }

        assertEquals(Collections.singletonList("旧"), tags.getTags());
        assertEquals(Collections.singleton("旧!!!@@@2024-01-01 10:00:00"),
                historyPrefs().getStringSet("history_datas", null));
    }

    @Test
    public void noHistoryShowsTheTip() {
        // With no history_datas stored, the empty-state tip is shown.
        HistoryManagementActivity activity = Robolectric.buildActivity(HistoryManagementActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_tip).getVisibility());
    }

    @Test
    public void helperWebviewLoadsTheUrl() {
        // The "url" extra must be the page the web view loads, unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelperWebview.class).putExtra("url", "http://notes.example/help.html");
        HelperWebview activity = Robolectric.buildActivity(HelperWebview.class, intent).setup().get();
        assertEquals("http://notes.example/help.html", shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * This is the same preferences file that holds login_user_id in the other test classes.
     */
    private static SharedPreferences historyPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
    }

    private static HistoryManagementActivity openHistory(String... entries) {
        // A HashSet keeps no order, so the newest-first tag order comes from the activity and not
        // from insertion.
        historyPrefs().edit().putStringSet("history_datas", new HashSet<>(Arrays.asList(entries))).commit();
        return Robolectric.buildActivity(HistoryManagementActivity.class).setup().get();
    }
}
