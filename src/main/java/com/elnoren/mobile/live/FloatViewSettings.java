package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Intent;

import com.fanzhou.common.JsonHelper;

/**
 * Opening the live screen (which can shrink into a floating window).
 */
public class FloatViewSettings {

    /** The live screen, named so that it is started without this class depending on it. */
    static final String LIVE_ACTIVITY = "com.elnoren.mobile.live.LiveActivity";

    /**
     * Opens the live screen for the live parameters given as JSON, with an optional subtitle.
     * Text that is not a LiveParams object opens nothing.
     */
    public static void openLive(Activity activity, String liveParamsJson, String subTitle) {
        LiveParams liveParams = JsonHelper.getInstance().fromJson(liveParamsJson, LiveParams.class);
        if (liveParams == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, LIVE_ACTIVITY);
        intent.putExtra("liveParams", liveParams);
        intent.putExtra("subTitle", subTitle);
        activity.startActivity(intent);
    }
}
