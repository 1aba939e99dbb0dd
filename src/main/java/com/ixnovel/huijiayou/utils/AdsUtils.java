/*
 * Drives the home banner: start fetches the ad list, and on a success code show builds a
 * BannerComponent over the given ViewPager and indicator that advances every three seconds. Each
 * page is an image loaded by AQuery from the ad's image field, and a tap opens the ad's link in
 * Activity_WebView. stop halts auto-play and does nothing if no banner was built yet.
 */
package com.ixnovel.huijiayou.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.activity.Activity_WebView;
import com.ixnovel.utils.AppConfig;
import com.shizhefei.view.indicator.BannerComponent;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页广告轮播:图片来自服务器,点击打开广告链接
 */
public class AdsUtils {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final long AUTO_PLAY_TIME = 3000;

    private final Activity activity;
    private final ViewPager viewPager;
    private final FixedIndicatorView indicatorView;
    private final AQuery aq;
    /**
     * Null until a successful response reaches show; stop checks for that.
     */
    private BannerComponent bannerComponent;

    public AdsUtils(Activity activity, ViewPager viewPager, FixedIndicatorView indicatorView) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.indicatorView = indicatorView;
        this.aq = new AQuery(activity);
    }

    public void start() {
        aq.ajax(AppConfig.URLS.GET_AD, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                // The response can arrive after the screen is closing, so building views on it is
                // skipped.
                if (activity.isFinishing()) {
                    return;
                }
                // Any parse error or missing code or data field is swallowed, leaving no banner; a
                // non-success code does the same silently.
                try {
                    JSONObject json = new JSONObject(object);
                    if (json.getInt(AppConfig.KEY.CODE) == AppConfig.CODE.SUCCESS) {
                        show(json.getJSONArray(AppConfig.KEY.DATA));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void stop() {
        if (bannerComponent != null) {
            bannerComponent.stopAutoPlay();
        }
    }

    private void show(final JSONArray ads) {
        // A new component is built on each call, wired to the same indicator and pager.
        bannerComponent = new BannerComponent(indicatorView, viewPager);
        bannerComponent.setAdapter(new IndicatorViewPager.IndicatorViewPagerAdapter() {
            @Override
            public int getCount() {
                return ads.length();
            }

            @Override
            public View getViewForTab(int position, View convertView, ViewGroup container) {
                // Tab views are the indicator dots; one is inflated only when no view is handed
                // back for reuse.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.circlelayout, container, false);
                }
                return convertView;
            }

            @Override
            public View getViewForPage(int position, View convertView, ViewGroup container) {
                // A reused page view is rebound below; a new one stretches its image to fill the
                // page.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // The ad is final so the click listener reads this same entry; optString gives an
                // empty string for a missing key.
                final JSONObject ad = ads.optJSONObject(position);
                aq.id(imageView).image(ad.optString("image"));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, Activity_WebView.class);
                        intent.putExtra(Activity_WebView.KEY_URL, ad.optString("link"));
                        activity.startActivity(intent);
                    }
                });
                return imageView;
            }
        });
        bannerComponent.setAutoPlayTime(AUTO_PLAY_TIME);
        bannerComponent.startAutoPlay();
    }
}
