/*
 * Plain stand-in for the video player view (its decoding engine is not part of this build). It
 * shows the title and controls and keeps the state the screen sets; it decodes nothing, so it
 * plays as a still view.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.videoplayer.base.listener.LockStateListener;
import com.elnoren.videoplayer.base.listener.VideoAllCallBack;
import com.elnoren.videoplayer.model.VideoItem;

public class ExtendVideoPlayer extends FrameLayout {

    private final TextView titleText;
    private final TextView backButton;
    private final TextView speedButton;
    private final TextView fullscreenButton;
    private VideoItem videoItem;
    private String clarity;
    private String subtitleUrl;
    private boolean playing;
    private VideoAllCallBack videoAllCallBack;
    private LockStateListener lockStateListener;

    public ExtendVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        backButton = new TextView(context);
        backButton.setText("返回");
        titleText = new TextView(context);
        speedButton = new TextView(context);
        speedButton.setText("1.0X");
        fullscreenButton = new TextView(context);
        fullscreenButton.setText("全屏");
        bar.addView(backButton);
        bar.addView(titleText);
        bar.addView(speedButton);
        bar.addView(fullscreenButton);
        addView(bar);
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getSpeedButton() {
        return speedButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public void resetPlayer() {
        playing = false;
        videoItem = null;
    }

    public void setOptions(int dismissControlTime, boolean seekBar, boolean lockable, boolean autoRotate) {
    }

    public void setDefaultClarity(String clarity) {
        this.clarity = clarity;
    }

    public void setUp(VideoItem videoItem, boolean cache, String title) {
        this.videoItem = videoItem;
        titleText.setText(title);
    }

    public void setSubtitle(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public void startPlay() {
        playing = videoItem != null;
    }

    public void resumeVideo() {
        playing = videoItem != null;
    }

    public void pauseVideo() {
        playing = false;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public void setLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }
}
