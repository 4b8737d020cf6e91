/*
 * Groups the calendar's data types. Its only member is the per-day mark that CalendarPunchView
 * looks up by date key.
 */
package com.elnoren.mobile.wifi.calendarview;

/**
 * 日历数据
 */
public class CalendarModel {

    /**
     * 某一天的标记，key 为 yyyy-MM-dd
     */
    public static class SchemeModel {
        /**
         * Must use a four-digit year and two-digit month and day, because CalendarPunchView
         * matches it with a plain string equals.
         */
        private String key;
        private boolean signSymbol;
        private int result;
        /**
         * CalendarPunchView paints this as the day's background, but only when signSymbol is true.
         */
        private int signSymbolColor;

        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
        public boolean isSignSymbol() { return signSymbol; }
        public void setSignSymbol(boolean signSymbol) { this.signSymbol = signSymbol; }
        public int getResult() { return result; }
        public void setResult(int result) { this.result = result; }
        public int getSignSymbolColor() { return signSymbolColor; }
        public void setSignSymbolColor(int signSymbolColor) { this.signSymbolColor = signSymbolColor; }
    }
}
