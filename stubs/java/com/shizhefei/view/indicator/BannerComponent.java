// Stand-in for the shizhefei indicator library (not served by any registry): an IndicatorViewPager
// whose pages turn by themselves, back to the first after the last.
package com.shizhefei.view.indicator;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class BannerComponent extends IndicatorViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long autoPlayTime = 3000;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, autoPlayTime);
        }
    };

    public BannerComponent(FixedIndicatorView indicatorView, ViewPager viewPager) {
        super(indicatorView, viewPager);
    }

    public void setAutoPlayTime(long autoPlayTime) {
        this.autoPlayTime = autoPlayTime;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, autoPlayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(turn);
    }
}
