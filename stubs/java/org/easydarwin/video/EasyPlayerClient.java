/*
 * Plain stand-in for the RTSP player SDK (native, licensed, not served): it refuses every
 * licence key, as its licence check does for a key it cannot verify,
 * so a stream never starts and no picture is drawn.
 */
package org.easydarwin.video;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.Surface;

public class EasyPlayerClient {

    private final String key;
    private boolean started;

    public EasyPlayerClient(Context context, String key, Surface surface, ResultReceiver receiver) {
        this.key = key;
    }

    public int start(String url, int type, int sendOption, int mediaType, String user, String pwd) {
        started = false;
        throw new IllegalStateException("licence key refused: " + (key == null ? 0 : key.length()) + " chars");
    }

    public void stop() {
        started = false;
    }
}
