/*
 * Extends the single-video player with a list. It keeps a copy of the given VideoItems, builds one
 * tappable row per item in a right-side panel, and plays the item at playingPosition through the
 * parent's setUp and startPlay. The collection button added to the top bar toggles the panel, and
 * tapping a row hides the panel, moves the position and starts that item.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.view.listener.OnRightTabListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A player for a list of videos. The collection button in the top bar opens the right tab, which
 * lists the videos by name with their clarities; picking one plays it.
 */
public class ListVideoPlayer extends ExtendVideoPlayer {

    private final TextView collectionButton;
    private final ScrollView rightTab;
    private final LinearLayout rightTabList;
    /**
     * The player's own copy of the items, so later changes to the caller's list do not shift the
     * positions the rows refer to.
     */
    private final List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Passed on to the parent's setUp for every item started.
     */
    private boolean cache;
    /**
     * An index into videoItems; startPlayLogic needs it within range, so it only works once setUp
     * has given a list that long.
     */
    private int playingPosition;
    private OnRightTabListener rightTabListener;

    public ListVideoPlayer(Context context) {
        this(context, null);
    }

    public ListVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        collectionButton = new TextView(context);
        collectionButton.setId(R.id.tvCollection);
        collectionButton.setText(R.string.video_collection);
        collectionButton.setTextColor(Color.WHITE);
        collectionButton.setPadding(24, 24, 24, 24);
        collectionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightTab.setVisibility(rightTab.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        ((ViewGroup) findViewById(R.id.layoutTop)).addView(collectionButton);
        rightTab = new ScrollView(context);
        // Black with alpha 0xCC, so the video shows faintly through the panel.
        rightTab.setBackgroundColor(0xCC000000);
        rightTab.setVisibility(GONE);
        rightTabList = new LinearLayout(context);
        rightTabList.setOrientation(LinearLayout.VERTICAL);
        rightTab.addView(rightTabList);
        // Half the screen width, full height, pinned to the right edge over the video.
        addView(rightTab, new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 2,
                LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public void setCollectionButtonVisibility(boolean visible) {
        collectionButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Same effect as setCollectionButtonVisibility: only the button is toggled, and the panel
     * keeps its own visibility.
     */
    public void setShowRightTab(boolean show) {
        collectionButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightTabListener(OnRightTabListener rightTabListener) {
        this.rightTabListener = rightTabListener;
    }

    public void setUp(List<VideoItem> items, boolean cache) {
        this.cache = cache;
        videoItems.clear();
        videoItems.addAll(items);
        // Old rows are removed, so a second setUp does not append to the previous list.
        rightTabList.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Captured per row, so each click handler keeps its own index.
            final int position = i;
            // The row text is the name followed by each non-empty clarity label. For example, name
            // "Ep 1" with labels HD and SD gives "Ep 1 · HD · SD", and an empty name leaves just "
            // · HD · SD".
            StringBuilder text = new StringBuilder(TextUtils.isEmpty(items.get(i).getName()) ? "" : items.get(i).getName());
            if (items.get(i).getAddress() != null && items.get(i).getAddress().getCarityList() != null) {
                for (ClarityItem clarity : items.get(i).getAddress().getCarityList()) {
                    if (!TextUtils.isEmpty(clarity.getClarityString())) {
                        text.append(" · ").append(clarity.getClarityString());
                    }
                }
            }
            TextView row = new TextView(getContext());
            row.setText(text);
            row.setTextColor(Color.WHITE);
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightTab.setVisibility(GONE);
                    setPlayingPosition(position);
                    startPlayLogic();
                    // The listener runs after playback has been started, and gets the item as
                    // stored in the copy.
                    if (rightTabListener != null) {
                        rightTabListener.onItemClick(videoItems.get(position), position);
                    }
                }
            });
            rightTabList.addView(row);
        }
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /** Plays the video at the playing position. */
    public void startPlayLogic() {
        VideoItem item = videoItems.get(playingPosition);
        // Uses the item's name as the title and the cache flag given to the list setUp.
        setUp(item, cache, item.getName());
        startPlay();
    }
}
