package com.elnoren.mobile.rklive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.live.LiveParams;

/**
 * Opens the YunShi (RkLive) live screen.
 */
public class RkLiveLauncher {

    /** The RkLive play screen, named so that it is started without this class depending on it. */
    static final String LIVE_PLAY_ACTIVITY = "com.elnoren.mobile.rklive.RkLivePlayActivity";

    public static void launch(Context context, LiveParams liveParams, String title) {
        Intent intent = new Intent();
        intent.setClassName(context, LIVE_PLAY_ACTIVITY);
        intent.putExtra("live_params", liveParams);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
