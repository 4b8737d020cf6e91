/*
 * A vertical layout with a row of indicator views above a ViewPager that fills the rest of the
 * height. setup must run before addPager, because addPager calls adapter.notifyDataSetChanged and
 * adapter stays null until setup. Each addPager appends the fragment to the list the adapter reads
 * and adds its indicator as an equal-width cell. Clicking that cell selects the page at the
 * fragment's index.
 */
package com.android.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments under a row of tab indicators; tapping an indicator shows its page.
 */
public class FragmentPagerHost extends LinearLayout {

    private final LinearLayout pagerWidget;
    private final ViewPager viewPager;
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter adapter;

    public FragmentPagerHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pagerWidget = new LinearLayout(context);
        addView(pagerWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(context);
        // FragmentPagerAdapter uses the pager's id when it adds and finds its fragments, so the
        // pager must have one; generateViewId gives an id that does not clash with generated
        // layout ids.
        viewPager.setId(View.generateViewId());
        // Height 0 with weight 1 gives the pager all the height left below the indicator row.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    void setup(FragmentManager manager) {
        // Later calls return early, so the first manager passed stays bound for the life of this
        // view.
        if (adapter != null) {
            return;
        }
        adapter = new FragmentPagerAdapter(manager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
    }

    public ViewGroup getPagerWidget() {
        return pagerWidget;
    }

    /**
     * Returns an empty spec; both setIndicator and setContent must be called before addPager,
     * which uses both values.
     */
    public PagerSpec newPagerSpec(String tag) {
        return new PagerSpec();
    }

    public void addPager(PagerSpec spec) {
        // Taken before the add, so it equals the new fragment's index; e.g. the third page added
        // gets 2, and its indicator selects item 2.
        final int position = fragments.size();
        fragments.add(spec.content);
        // Width 0 and weight 1 split the row evenly among all indicators.
        pagerWidget.addView(spec.indicator, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        spec.indicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        adapter.notifyDataSetChanged();
    }

    public static class PagerSpec {
        private View indicator;
        private Fragment content;

        public PagerSpec setIndicator(View indicator) {
            this.indicator = indicator;
            return this;
        }

        public PagerSpec setContent(Fragment content) {
            this.content = content;
            return this;
        }
    }
}
