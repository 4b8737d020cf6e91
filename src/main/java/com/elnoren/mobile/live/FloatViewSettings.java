package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fanzhou.common.JsonHelper;

/**
 * Opening the live screen (which can shrink into a floating window), and whether the tip that
 * asks for the floating-window permission is still shown.
 */
public class FloatViewSettings {

    private static final String PREFS_NAME = "live_float_view";
    private static final String KEY_FLOAT_TIP_ENABLED = "floatTipEnabled";

    /**
     * Opens the live screen for the live parameters given as JSON, with an optional subtitle.
     * Text that is not a LiveParams object opens nothing.
     */
    public static void openLive(Activity activity, String liveParamsJson, String subTitle) {
        LiveParams liveParams = JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
        if (liveParams == null) {
            return;
        }
        Intent intent = new Intent(activity, LiveActivity.class);
        intent.putExtra(LiveActivity.KEY_LIVE_PARAMS, liveParams);
        intent.putExtra(LiveActivity.KEY_SUB_TITLE, subTitle);
        activity.startActivity(intent);
    }

    /**
     * True until the user turns the tip off with "暂不开启".
     */
    public static boolean isFloatTipEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_FLOAT_TIP_ENABLED, true);
    }

    public static void setFloatTipEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_FLOAT_TIP_ENABLED, enabled).apply();
    }
}
