/*
 * Holds one process-wide voice-live state, living or stopped, in a lazily created singleton.
 * resumeLive and stopLive switch the state, and getState reads it.
 */
package com.elnoren.mobile.live.voicelive;

import android.content.Context;

/**
 * The state of the user's voice live: living or stopped.
 */
public class VoiceLiveController {

    public static final int STATE_LIVING = 1;
    public static final int STATE_STOPPED = 2;

    private static VoiceLiveController instance;

    /**
     * Starts as STATE_LIVING, so a new instance reports living before any call.
     */
    private int state = STATE_LIVING;

    public static synchronized VoiceLiveController getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceLiveController();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void resumeLive() {
        state = STATE_LIVING;
    }

    public void stopLive() {
        state = STATE_STOPPED;
    }
}
