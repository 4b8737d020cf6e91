/*
 * Plain stand-in for the app's floating audio player engine, which is not part of this build. It
 * only remembers which player type was asked for; it plays nothing.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.content.Context;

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
