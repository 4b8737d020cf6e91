package com.elnoren.videoplayer.view.listener;

import com.elnoren.videoplayer.model.VideoItem;

/**
 * Told which video of the list was picked in the player's right tab.
 */
public interface OnRightTabListener {
    void onItemClick(VideoItem item, int position);
}
