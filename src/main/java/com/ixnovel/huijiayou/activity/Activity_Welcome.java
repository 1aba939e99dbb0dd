/*
 * Splash screen that waits 2000 ms, then shows the three-page guide banner on a first run or goes
 * straight to Activity_Main otherwise. A run counts as first when the ISFIRSTSHOW cache value is
 * null or empty. toMainActivity sets that value to "false", and Activity_Settings clears it after
 * launching an update install. During the delay, the device id, system version and subscriber id
 * are posted to the device-info URL, and the reply is not used.
 */
package com.ixnovel.huijiayou.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import cn.bingoogolapple.bgabanner.BGABanner;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnovel.huijiayou.R;
import com.ixnovel.utils.ACache;
import com.ixnovel.utils.AppConfig;
import com.ixnovel.utils.DeviceUtils;
import com.ixnovel.utils.Utils;
import com.ixnovel.utils.base.BaseActivity;
import com.shizhefei.view.indicator.BannerComponent;

import java.util.HashMap;

public class Activity_Welcome extends BaseActivity {
    private BGABanner mBackgroundBanner;
    BannerComponent component;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_guide;
    }

    @Override
    protected void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue2));
        }

        mBackgroundBanner = (BGABanner) findViewById(R.id.banner_guide_background);
        // Read once here, before the delay, so the flag's value at launch decides which path the
        // delayed task takes.
        final boolean isFirst = Utils.isNullOrEmpty(ACache.get().getAsString(AppConfig.KEY.ISFIRSTSHOW));
        Utils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFirst) {
                    showViewPager();
                } else {
                    toMainActivity();
                }
            }
        }, 2000);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(AppConfig.KEY.DEVICE_CODE, DeviceUtils.getDeviceId(this));
        hashMap.put(AppConfig.KEY.PHONE_SYSTEM, DeviceUtils.getSystemVersion());
        hashMap.put(AppConfig.KEY.SIM_CODE, DeviceUtils.getSubscriberId(this));
        // Fire-and-forget report; the callback only runs the base handling and the result is not
        // used.
        aq.ajax(AppConfig.URLS.DEVICE_INFO, hashMap, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
            }
        });
    }

    private void showViewPager() {

        mBackgroundBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, 0, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {


                toMainActivity();
            }
        });
        mBackgroundBanner.setData(new int[]{R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3});
        Button bt = (Button) findViewById(R.id.btn_guide_enter);
        // The splash image is hidden so the guide pages show instead.
        findViewById(R.id.image).setVisibility(View.GONE);
        // Gives the enter button a 1-pixel rectangular border in the join colour in place of its
        // default background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(1, getResources().getColor(R.color.join));//边框粗细及颜色
        bt.setBackgroundDrawable(drawable);

    }

    /**
     * Permissions returned to the base activity's getPermissions hook: coarse and fine location,
     * external storage read and write, and phone state.
     */
    @Override
    protected String[] getPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
    }

    private void toMainActivity() {
        // Any non-empty value marks the guide as seen, so later launches skip it; finish keeps the
        // splash off the back stack.
        ACache.get().put(AppConfig.KEY.ISFIRSTSHOW, "false");
        Intent intent = new Intent(this, Activity_Main.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
