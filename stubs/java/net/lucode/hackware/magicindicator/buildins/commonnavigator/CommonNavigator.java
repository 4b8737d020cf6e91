package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Stand-in for MagicIndicator's navigator (not served): a row of the adapter's title views.
 */
public class CommonNavigator extends LinearLayout {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        adapter.setObserver(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * The adapter's indicator is never asked for here, so no line appears under the selected
     * title. The titles also never scroll, unlike the library's navigator when it is not in adjust
     * mode.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            addView(title, adjustMode ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i == position) {
                ((IPagerTitleView) getChildAt(i)).onSelected(i, getChildCount());
            } else {
                ((IPagerTitleView) getChildAt(i)).onDeselected(i, getChildCount());
            }
        }
    }
}
