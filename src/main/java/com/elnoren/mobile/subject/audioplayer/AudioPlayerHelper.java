package com.elnoren.mobile.subject.audioplayer;

import android.content.Context;

/**
 * The floating audio player: remembers which kind of player is to come up while the user is
 * asked to allow drawing over other apps.
 */
public class AudioPlayerHelper {

    private static final AudioPlayerHelper instance = new AudioPlayerHelper();
    private int type;

    public static AudioPlayerHelper getInstance() {
        return instance;
    }

    public void prepare(Context context, int type) {
        this.type = type;
    }
}
