/*
 * Lets the user pick a date range and returns it to the caller. Incoming "startTime" and "endTime"
 * extras in yyyy-MM-dd are preselected in a range-mode calendar. Confirm returns the first and
 * last selected dates in the same format with RESULT_OK. The no-select button returns empty
 * strings instead, and back just finishes.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.core.views.rangedatepicker.CalendarPickerView;
import com.selnevio.recordereditor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Route(path = "/recordereditor/activity/CalendarRangeActivity")
public class CalendarRangeActivity extends BaseActivity {
    private CalendarPickerView calendarView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_range);

        List<Date> list = new ArrayList<>();
        try {
            // Parsing and returning both use the same pattern, so a returned range can be passed
            // back in unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String startTime = getIntent().getStringExtra("startTime");
            String endTime = getIntent().getStringExtra("endTime");
            // Both ends must be non-empty. Dates are added only after both parse, so a bad string
            // leaves the list empty rather than half filled.
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                Date date1 = sdf.parse(startTime);
                Date date2 = sdf.parse(endTime);
                list.add(date1);
                list.add(date2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Selectable range: from ten years ago up to tomorrow
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.DATE, 1);

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -10);

        calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
        // Range mode starts with the caller's range preselected, or today if none was given.
        calendarView.init(lastYear.getTime(), nextYear.getTime(), new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()))
                .withSelectionMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(list.isEmpty() ? Collections.singletonList(new Date()) : list);

        findViewById(R.id.top_menu_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // With nothing selected the intent carries no extras but still returns RESULT_OK.
                if (calendarView.getSelectedDates().size() > 0) {
                    intent.putExtra("startTime", formatDate(calendarView.getSelectedDates().get(0)));
                    // The end date is the last entry of the selected list, so a one-day selection
                    // returns the same date under both keys.
                    intent.putExtra("endTime", formatDate(calendarView.getSelectedDates().get(calendarView.getSelectedDates()
                            .size() - 1)));
                }
                setResult(Activity.RESULT_OK, intent);
                CalendarRangeActivity.this.finish();
            }
        });

        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller Android's default RESULT_CANCELED.
                CalendarRangeActivity.this.finish();
            }
        });

        findViewById(R.id.no_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Empty strings under both keys are what onCreate treats as no incoming range, so
                // reopening with them preselects today.
                intent.putExtra("startTime", "");
                intent.putExtra("endTime", "");
                setResult(Activity.RESULT_OK, intent);
                CalendarRangeActivity.this.finish();
            }
        });
    }

    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
}
