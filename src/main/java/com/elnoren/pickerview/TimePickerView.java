package com.elnoren.pickerview;

import android.view.View;

import java.util.Date;

/**
 * 时间选择器
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }
}
