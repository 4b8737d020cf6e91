/*
 * Starts the live or replay screen with an explicit intent. The live overload packs the parameters
 * and title under the keys RkBaseLiveActivity defines; the replay overload marks the intent local
 * and packs the downloaded chapter's parameters.
 */
package com.elnoren.mobile.rklive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.live.LiveParams;

/**
 * Opens the YunShi (RkLive) live screen, or the replay of a downloaded chapter.
 */
public class RkLiveLauncher {

    public static void launch(Context context, LiveParams liveParams, String title) {
        Intent intent = new Intent(context, RkLivePlayActivity.class);
        intent.putExtra(RkBaseLiveActivity.LIVE_PARAMS_KEY, liveParams);
        intent.putExtra(RkBaseLiveActivity.TITLE_KEY, title);
        // An activity started from a context that is not an Activity, such as the application or a
        // service, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Replays a downloaded chapter from its folder.
     */
    public static void launch(Context context, Rk46LocalParams localParams) {
        Intent intent = new Intent(context, Rk46LiveReplayActivity.class);
        intent.putExtra("is_local", true);
        intent.putExtra("local_params", localParams);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
