package com.elnoren.mobile.live;

import android.content.Context;

import com.elnoren.library.app.AppActivityManager;
import com.elnoren.mobile.R;
import com.fanzhou.util.ToastUtil;

/**
 * Whether a live session is open, so that leaving the page would break it.
 */
public class LiveStatusChecker {

    public static boolean isLiving() {
        return AppActivityManager.getInstance().contains(LiveActivity.class);
    }

    public static void showLivingTip(Context context) {
        ToastUtil.showToast(context, R.string.notice_living_tip);
    }
}
