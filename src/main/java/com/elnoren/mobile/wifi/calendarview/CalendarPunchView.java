/*
 * Builds a month grid from plain LinearLayout rows of seven TextViews and rebuilds every child
 * view on each draw. The fields year, month and selectedDay drive draw, and the scheme list
 * supplies per-day background colours, looked up by a yyyy-MM-dd key. refresh, scrollTo and day
 * clicks change that state, redraw and then report the new date to the listener; setSelectedDate
 * and setScheme only redraw. Nothing is drawn while year is 0, so refresh, scrollTo or
 * setSelectedDate has to run first.
 */
package com.elnoren.mobile.wifi.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 打卡月历：一个月的日期格子，有标记的日子涂上标记色，点击日期或翻月时回调
 */
public class CalendarPunchView extends LinearLayout {

    public interface CalendarChangeListener {
        /**
         * Arguments: the year, the 1-based month, the day, the selected date in epoch seconds at
         * local midnight, whether a day click caused the change, and a ui flag that this view
         * always passes as true.
         */
        void onCalendarChanged(int year, int month, int day, int clickDateStamp, boolean caledarClick, boolean ui);
    }

    private CalendarChangeListener listener;
    /**
     * Limits for scrollTo, as a year and a 1-based month. They stay 0 until setRange runs; with
     * all four at 0 every target is above the maximum, so scrollTo does nothing.
     */
    private int minYear, minMonth, maxYear, maxMonth;
    /**
     * 月份从 1 开始
     */
    private int year, month, selectedDay;
    private List<CalendarModel.SchemeModel> schemes;

    public CalendarPunchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCalendarChangeListener(CalendarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the limits. It neither checks that min comes before max nor moves the shown
     * month into range.
     */
    public void setRange(int minYear, int minMonth, int maxYear, int maxMonth) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
    }

    /**
     * 回到今天
     */
    public void refresh() {
        // Takes the date from the device clock, so it also resets the month shown; the callback
        // reports click as false.
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        draw();
        notifyChanged(false);
    }

    /**
     * The month may lie outside 1 to 12, because Calendar normalises it before the range check:
     * year 100, month 13 becomes January of 101, giving 101 * 12 + 1 = 1213. A target outside the
     * range is ignored with no callback. An accepted target selects day 1.
     */
    public void scrollTo(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int target = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) + 1;
        if (target < minYear * 12 + minMonth || target > maxYear * 12 + maxMonth) {
            return;
        }
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        selectedDay = 1;
        draw();
        notifyChanged(false);
    }

    /**
     * Neither checks the date nor notifies the listener. A day past the month's end leaves no cell
     * marked as selected.
     */
    public void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.selectedDay = day;
        draw();
    }

    /**
     * Returns local midnight of the selected day in epoch milliseconds. clear() zeroes the time
     * fields first, so the current time that getInstance fills in does not carry over.
     */
    public long getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, selectedDay);
        return calendar.getTimeInMillis();
    }

    /**
     * The list is kept by reference and read on every draw, so later changes to it appear only
     * after the next redraw.
     */
    public void setScheme(List<CalendarModel.SchemeModel> schemes) {
        this.schemes = schemes;
        draw();
    }

    private void notifyChanged(boolean click) {
        if (listener != null) {
            // Divides by 1000 before the cast, because epoch milliseconds do not fit in an int.
            listener.onCalendarChanged(year, month, selectedDay, (int) (getSelectDate() / 1000), click, true);
        }
    }

    /**
     * Locale.US keeps the digits ASCII on every device locale, so keys still match. The search is
     * linear for each day, and the first match wins if keys repeat.
     */
    private CalendarModel.SchemeModel schemeOf(int day) {
        if (schemes != null) {
            String key = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
            for (CalendarModel.SchemeModel scheme : schemes) {
                if (key.equals(scheme.getKey())) {
                    return scheme;
                }
            }
        }
        return null;
    }

    private void draw() {
        removeAllViews();
        // A year of 0 means no date has been set yet, so the grid stays empty.
        if (year == 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Blank cells before day 1, counted from Sunday: a month that starts on a Wednesday gives
        // 4 - 1 = 3 blanks.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cell = 0; cell < offset + days; cell++) {
            // A new row starts every seven cells. row is set before first use because cell 0
            // always takes this branch.
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView dayView = new TextView(getContext());
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 16, 0, 16);
            row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // Cells before the start of the month get day numbers of 0 or less, and stay as empty
            // spacers with no text or click handler.
            final int day = cell - offset + 1;
            if (day < 1) {
                continue;
            }
            dayView.setText(String.valueOf(day));
            dayView.setSelected(day == selectedDay);
            CalendarModel.SchemeModel scheme = schemeOf(day);
            if (scheme != null && scheme.isSignSymbol()) {
                dayView.setBackgroundColor(scheme.getSignSymbolColor());
            }
            // Each listener captures its own final day. A click redraws before notifying, so the
            // callback sees the new selection.
            dayView.setOnClickListener(v -> {
                selectedDay = day;
                draw();
                notifyChanged(true);
            });
        }
        // Pads the last row with equal-weight cells up to seven, so its days line up under the
        // full rows above.
        while (row != null && row.getChildCount() < 7) {
            row.addView(new TextView(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
