/*
 * Dialog with hour and minute wheels driven by a WheelTimePicker. The builder picks the preset the
 * wheels start at, start or end, and gives one listener to both the submit and cancel buttons; the
 * caller reads getSelectedTime when submit is clicked. The defaults are 6:00 for start and 18:00
 * for end.
 */
package com.elnoren.mobile.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.lib.WheelView;
import com.elnoren.pickerview.view.WheelTimePicker;

/**
 * 选择上班或下班提醒时间的对话框
 */
public class TimePickerDialog extends Dialog {

    private final WheelView hourWheel;
    private final WheelView minuteWheel;

    private TimePickerDialog(Builder builder) {
        super(builder.context);
        setContentView(R.layout.dialog_wifi_time_picker);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.min);
        WheelTimePicker picker = new WheelTimePicker(hourWheel, minuteWheel);
        // startMode picks which preset is shown. The array must hold at least the hour and then
        // the minute, or the indexing throws.
        int[] time = builder.startMode ? builder.startTime : builder.endTime;
        picker.setCurrentTime(time[0], time[1]);
        findViewById(R.id.btnSubmit).setOnClickListener(builder.listener);
        findViewById(R.id.btnCancel).setOnClickListener(builder.listener);
    }

    /**
     * {小时, 分钟}
     */
    public int[] getSelectedTime() {
        // Reads both wheels at call time, so the result is wherever the user has scrolled them,
        // not the preset.
        return new int[]{hourWheel.getValue(), minuteWheel.getValue()};
    }

    public static class Builder {
        private final Context context;
        /**
         * If this is left null, the buttons get no click handling.
         */
        private View.OnClickListener listener;
        private boolean startMode;
        private int[] startTime = {6, 0};
        private int[] endTime = {18, 0};

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setStartMode(boolean startMode) {
            this.startMode = startMode;
            return this;
        }

        /**
         * The builder keeps the array it is given, so changes made to that array before build
         * still affect the starting position.
         */
        public Builder setStartTime(int[] startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(int[] endTime) {
            this.endTime = endTime;
            return this;
        }

        public TimePickerDialog build() {
            return new TimePickerDialog(this);
        }
    }
}
