package com.elnoren.mobile.widget.media.render;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The surface a render view gives a player to draw on.
 */
public interface VideoSurface {

    View getRenderView();

    void bindToMediaPlayer(IMediaPlayer player);
}
