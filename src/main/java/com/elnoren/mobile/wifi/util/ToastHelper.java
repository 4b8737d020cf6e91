/*
 * One shared instance, created eagerly, shows check-in toasts through ToastUtil.
 */
package com.elnoren.mobile.wifi.util;

import android.content.Context;

import com.elnoren.mobile.R;
import com.fanzhou.util.ToastUtil;

/**
 * 打卡结果提示
 */
public class ToastHelper {

    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void showPunchSuccess(Context context, int duty, long clockinDate) {
        // duty 1 picks the on-duty success text and any other value the off-duty one; the check-in
        // time is filled in as HH:mm:ss.
        String text = context.getString(duty == 1 ? R.string.punch_card_success : R.string.punch_after_work_success,
                ReminderUtils.formatClockTime(clockinDate));
        ToastUtil.showToast(context, text);
    }

    public void showMessage(Context context, String message) {
        ToastUtil.showToast(context, message);
    }
}
