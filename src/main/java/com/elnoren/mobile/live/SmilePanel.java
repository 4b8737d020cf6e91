/*
 * Shows the panel emoji as pages of 28-cell grids in a ViewPager with a circle indicator.
 * Construction inflates the layout and builds every page up front, and the pager adapter only
 * attaches and detaches those prebuilt views. A tap on any cell looks up the emoji in that page's
 * adapter and passes it to the InputBarListener, if one is set at tap time.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.InputBarListener;
import com.elnoren.mobile.chat.ui.SmileGridAdapter;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

class SmilePanel extends RelativeLayout {

    /**
     * Holds the same list object as SmileUtils.listPanelSmile; each page gets a subList view of it
     * taken at construction.
     */
    public final static List<SmileUtils.EmojiItem> PANEL_SMILES = SmileUtils.listPanelSmile;

    private List<View> pages;

    private CirclePageIndicator pageIndicator;
    private ViewPager viewPager;

    private InputBarListener smileListener;

    public SmilePanel(Context context) {
        super(context);
        // Every constructor builds the full panel, so the layout and pages exist before any
        // listener is set.
        initViews();
    }

    public SmilePanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SmilePanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_smile, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.vIndicator);
        populatePages();
    }

    private void populatePages() {
        // The page count is the ceiling of size/28. For 60 emoji, (59)/28+1 = 3 pages holding
        // items 0-27, 28-55 and 56-59. An empty list still gives one empty page, because -1/28 is
        // 0 in Java.
        pages = new ArrayList<>();
        // 28 smiles per page
        int maxPages = (PANEL_SMILES.size() - 1) / 28 + 1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < maxPages; i++) {
            View view = inflater.inflate(R.layout.view_smile_sub, null);
            GridView gv = (GridView) ViewUtils.findView(view, R.id.gv_smile);
            // Each page's adapter gets its own slice, so the position in onItemClick is relative
            // to that page.
            final SmileGridAdapter adapter = new SmileGridAdapter(
                    getContext(),
                    1,
                    PANEL_SMILES.subList(
                            i * 28,
                            Math.min(PANEL_SMILES.size(), (i + 1) * 28)
                    )
            );
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SmileUtils.EmojiItem item = (SmileUtils.EmojiItem) adapter.getItem(position);
                    // Null-checked at tap time, so setSmileListener may be called any time after
                    // construction.
                    if (smileListener != null) {
                        smileListener.onEmojiSelected(item);
                    }
                }
            });
            pages.add(view);
        }
        SmilePagerAdapter pagerAdapter = new SmilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // A single page hides the indicator but keeps its space, since INVISIBLE is used rather
        // than GONE.
        if (maxPages == 1) {
            pageIndicator.setVisibility(INVISIBLE);
        }
    }

    public void setSmileListener(InputBarListener listener) {
        this.smileListener = listener;
    }

    private class SmilePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are prebuilt views that get reused: instantiateItem re-adds the same view and
            // destroyItem removes it again. isViewFromObject works by identity because the view
            // itself is the key.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
