/*
 * Plays a single address through the list-based player setup. The one-argument setUp wraps the
 * address in a one-entry clarity list inside a video address and a video item, then passes it to
 * the inherited setUp, so it follows the same path as multi-clarity playback.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.Collections;

/**
 * The player for one URL.
 */
public class StandardVideoPlayer extends ExtendVideoPlayer {

    public StandardVideoPlayer(Context context) {
        super(context);
    }

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, boolean cache, String title) {
        ClarityItem clarity = new ClarityItem();
        clarity.setUrl(url);
        VideoAddress address = new VideoAddress();
        // A singleton list gives the player exactly one clarity to choose, so there is nothing to
        // switch between.
        address.setCarityList(Collections.singletonList(clarity));
        VideoItem item = new VideoItem();
        item.setAddress(address);
        setUp(item, cache, title);
    }

    /** Whether the progress can be dragged. */
    public void setIsTouchWiget(boolean touch) {
        setSeekBarEnabled(touch);
    }
}
