// Stand-in for the shizhefei indicator library (not served by any registry): binds an indicator
// and a ViewPager to one adapter that gives each position a tab and a page.
package com.shizhefei.view.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
    protected final FixedIndicatorView indicatorView;
    protected final ViewPager viewPager;

    public IndicatorViewPager(FixedIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                IndicatorViewPager.this.indicatorView.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(final IndicatorViewPagerAdapter adapter) {
        indicatorView.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // In this stub convertView is always null, for tabs and for pages, so no view is
            // reused; the library may pass back an earlier view for reuse.
            View tab = adapter.getViewForTab(i, null, indicatorView);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            indicatorView.addView(tab);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = adapter.getViewForPage(position, null, container);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    public static abstract class IndicatorViewPagerAdapter {
        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);
    }
}
