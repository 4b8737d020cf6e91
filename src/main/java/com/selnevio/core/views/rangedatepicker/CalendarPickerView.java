/*
 * Shows one month as a grid of day cells under a header with previous and next buttons, and keeps
 * the picked days in a list. init sets the allowed range and the current month, then renders; the
 * FluentInitializer it returns sets the mode and the initial picks. Every pick and month change
 * rebuilds all views through render, which colours cells from getSelectedDates. Dates are cut to
 * midnight by dayOf, so the same day always compares equal.
 */
package com.selnevio.core.views.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A month of days to pick from, with buttons for the month before and after. In range mode the
 * first tap starts a range, a later day ends it, and the next tap starts a new one.
 */
public class CalendarPickerView extends LinearLayout {

    public enum SelectionMode {
        SINGLE, MULTIPLE, RANGE
    }

    /**
     * First day of the shown month; the arrow buttons move it and render reads it.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * In RANGE mode this holds the start, then the start and end; in the other modes it holds the
     * picked days themselves.
     */
    private final List<Date> selected = new ArrayList<>();
    private Date minDate, maxDate;
    private DateFormat monthFormat;
    private SelectionMode mode = SelectionMode.SINGLE;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public FluentInitializer init(Date minDate, Date maxDate, DateFormat monthFormat) {
        // Both ends are cut to midnight so that day comparisons in selectDate and render line up.
        this.minDate = dayOf(minDate);
        this.maxDate = dayOf(maxDate);
        this.monthFormat = monthFormat;
        selected.clear();
        month.setTime(dayOf(new Date()));
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
        return new FluentInitializer();
    }

    public class FluentInitializer {
        public FluentInitializer withSelectionMode(SelectionMode selectionMode) {
            // Render is not rerun here; the new mode shows on the next pick or month change.
            mode = selectionMode;
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            selectDate(dayOf(date));
            return this;
        }

        public FluentInitializer withSelectedDates(List<Date> dates) {
            for (Date date : dates) {
                selectDate(dayOf(date));
            }
            return this;
        }
    }

    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<>();
        if (mode == SelectionMode.RANGE && selected.size() == 2) {
            Calendar c = Calendar.getInstance();
            // Expands a range to every day from start to end inclusive; for example, a start on
            // the 3rd and an end on the 5th give the 3rd, 4th and 5th.
            for (c.setTime(selected.get(0)); !c.getTime().after(selected.get(1)); c.add(Calendar.DATE, 1)) {
                dates.add(c.getTime());
            }
            return dates;
        }
        dates.addAll(selected);
        return dates;
    }

    private void selectDate(Date day) {
        // Allowed days run from minDate up to, but not including, maxDate.
        if (day.before(minDate) || !day.before(maxDate)) {
            return;
        }
        if (mode == SelectionMode.MULTIPLE) {
            // A second tap on a day already picked removes it; Date equality works here because
            // both values are midnight.
            if (!selected.remove(day)) {
                selected.add(day);
            }
        } else if (mode == SelectionMode.RANGE && selected.size() == 1 && day.after(selected.get(0))) {
            selected.add(day);
        } else {
            selected.clear();
            selected.add(day);
        }
        render();
    }

    private static Date dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private void render() {
        // Every render rebuilds all rows from scratch.
        removeAllViews();
        LinearLayout header = row();
        header.addView(cell("<", new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                render();
            }
        }));
        header.addView(cell(monthFormat.format(month.getTime()), null));
        header.addView(cell(">", new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                render();
            }
        }));
        List<Date> picked = getSelectedDates();
        Calendar day = (Calendar) month.clone();
        LinearLayout week = row();
        // Calendar counts Sunday as 1, so a month that starts on a Wednesday (4) gets three blank
        // cells first.
        for (int i = 1; i < day.get(Calendar.DAY_OF_WEEK); i++) {
            week.addView(cell("", null));
        }
        // The clone walks forward day by day until it leaves the shown month.
        while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
            final Date date = day.getTime();
            TextView tv = cell(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDate(date);
                }
            });
            // Uses the same range rule as selectDate, so disabled cells match the days a tap would
            // ignore.
            tv.setEnabled(!date.before(minDate) && date.before(maxDate));
            tv.setTextColor(!tv.isEnabled() ? Color.LTGRAY : picked.contains(date) ? Color.WHITE : Color.BLACK);
            tv.setBackgroundColor(picked.contains(date) ? Color.rgb(0x3d, 0x8b, 0xf2) : Color.TRANSPARENT);
            week.addView(tv);
            day.add(Calendar.DATE, 1);
            // Weeks run Sunday to Saturday: a row ends once the next day is a Sunday.
            if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                week = row();
            }
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        // Each row is added to this view right away, before its cells are filled.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text, OnClickListener listener) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 16, 0, 16);
        // Width 0 with weight 1 shares a row's width equally among its cells.
        tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tv.setOnClickListener(listener);
        return tv;
    }
}
