/*
 * Tab title for MagicIndicator's common navigator that draws the selected tab at full size and
 * every other tab at 90 percent. The scale is set instantly in each callback, right after the
 * superclass handles selection.
 */
package com.elnoren.fanya.aphone.view.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title that grows a little when selected.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScaleX(0.9f);
        setScaleY(0.9f);
    }
}
