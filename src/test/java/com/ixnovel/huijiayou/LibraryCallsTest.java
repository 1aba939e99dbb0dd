/*
 * Checks, under Robolectric, how the app's wrappers around push, the WechatUtils scan shortcut,
 * wheel pickers, adapters, login state and map math behave. Each test drives a wrapper directly
 * and asserts on observable results: stored preferences, started intents, toasts, view counts or
 * listener arguments. The wheel test waits on data loaded after TestSupport.server is called.
 */
package com.ixnovel.huijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.ixnovel.huijiayou.activity.Activity_Login;
import com.ixnovel.huijiayou.adapter.LaunchPagerAdapter;
import com.ixnovel.huijiayou.adapter.SiteAdapter;
import com.ixnovel.huijiayou.entity.GasolineType;
import com.ixnovel.huijiayou.entity.User;
import com.ixnovel.huijiayou.interfaces.IOnImageClickListener;
import com.ixnovel.huijiayou.utils.UserController;
import com.ixnovel.huijiayou.utils.VersionUtils;
import com.ixnovel.huijiayou.utils.WechatUtils;
import com.ixnovel.huijiayou.utils.WheelViewUtils;
import com.ixnovel.maputils.BaiduMapUtils;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import me.lanmelia.jpush_library.JPushUtils;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    /**
     * The Robolectric application for the current test, used as the Context throughout.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushKeepsTheRegistrationAndTheAlias() {
        // Registers id 7 with an alias, then checks that a registration id exists and that the
        // alias landed in the jpush preferences.
        JPushUtils.init(app, 7, "station_7");
        assertFalse(cn.jpush.android.api.JPushInterface.getRegistrationID(app).isEmpty());
        assertEquals("station_7", app.getSharedPreferences("jpush", 0).getString("alias", null));
        // Uninitialising the same id must remove the alias key entirely, not just blank it.
        JPushUtils.uninit(app, 7);
        assertFalse(app.getSharedPreferences("jpush", 0).contains("alias"));
    }

    @Test
    public void wechatScanOpensWechatOrSaysItIsMissing() {
        // Makes Robolectric throw when no activity resolves an intent, as on a device without the
        // app.
        shadowOf(app).checkActivities(true);
        // With nothing installed, the call returns false and shows the not-installed toast.
        assertFalse(WechatUtils.toWechatScan(app));
        assertEquals("无法跳转到微信，请检查您是否安装了微信！", ShadowToast.getTextOfLatestToast());

        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new android.content.pm.ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "Scan";
        // Registering a resolver for the scheme intent makes the app appear installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://")), wechat);
        // A real Activity is used so the started intent can be read back from its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(WechatUtils.toWechatScan(activity));
        assertEquals("weixin://", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSearchWheelsReportTheChosenFuelBrandAndDay() {
        TestSupport.server();
        GasolineType type = new Gson().fromJson("{\"id\":2,\"name\":\"95#\"}", GasolineType.class);
        // Listener results go into an array because the anonymous class cannot assign local
        // variables.
        final String[] chosen = new String[3];
        PopupWindow popup = new WheelViewUtils().getPopup(app, new ArrayList<GasolineType>(Arrays.asList(type)),
                new WheelViewUtils.OnWheelChoosedListener() {
                    public void onWheelChoosedCallback(GasolineType type, String site, String time) {
                        chosen[0] = type.name;
                        chosen[1] = site;
                        chosen[2] = time;
                    }
                });
        View layout = popup.getContentView();
        final WheelView<?> sites = (WheelView<?>) layout.findViewById(R.id.wheel_site);
        // The site wheel fills asynchronously; five entries are expected once loading ends.
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sites.getCount() == 5;
            }
        });
        ListView days = (ListView) layout.findViewById(R.id.wheel_time);
        // Seven day rows, with the all-brands entry selected by default.
        assertEquals(7, days.getCount());
        assertEquals("全部", sites.getSelectionItem());
        // Picks site row 2 and day row 1; search must then report the fuel name, that brand and
        // the next day.
        sites.performItemClick(null, 2, 2);
        days.performItemClick(null, 1, 1);
        layout.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("95#", "中石化", "明天"), Arrays.asList(chosen));
    }

    @Test
    public void siteAdapterEndsWithOther() {
        // One known brand gives two rows: the brand and a trailing catch-all row with the default
        // circle icon.
        HashMap<String, Integer> sites = new HashMap<String, Integer>();
        sites.put("中石油", R.drawable.icon_zsy);
        SiteAdapter adapter = new SiteAdapter(app, sites);
        assertEquals(2, adapter.getCount());
        assertEquals(Arrays.asList("其他"), TestSupport.texts(adapter.getView(1, null, null)));
        assertEquals(R.drawable.circle_default, adapter.getItem(1).resid);
    }

    @Test
    public void launchPagesShowDotsAndReportTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pager and dots are built by hand around LaunchPagerAdapter, and the pager is set as
        // content so it gets laid out.
        ViewPager pager = new ViewPager(activity);
        FixedIndicatorView dots = new FixedIndicatorView(activity, null);
        activity.setContentView(pager);
        LaunchPagerAdapter adapter = new LaunchPagerAdapter(activity, new int[]{R.drawable.welcome1, R.drawable.welcome2});
        new IndicatorViewPager(dots, pager).setAdapter(adapter);
        TestSupport.idleFor(10);
        // One dot per image, and each dot is the adapter's tab view for that index.
        assertEquals(2, dots.getChildCount());
        assertEquals(adapter.getTabView(1), dots.getChildAt(1));
        // Records resid and position from the click callback.
        final int[] tapped = new int[2];
        adapter.setOnImageClickListener(new IOnImageClickListener() {
            public void OnImageClickListener(View view, int resid, int position) {
                tapped[0] = resid;
                tapped[1] = position;
            }
        });
        pager.setCurrentItem(1);
        TestSupport.idleFor(10);
        // Clicks the pager's second child and expects the second image with position 1.
        pager.getChildAt(1).performClick();
        assertTrue(Arrays.equals(new int[]{R.drawable.welcome2, 1}, tapped));
    }

    @Test
    public void aLoginLastsUntilItsTokenExpiresOrIsTakenOut() {
        // A far-future expiry counts as logged in until setTokenOut; a past expiry never does.
        UserController.saveUser(new Gson().fromJson("{\"token\":\"t\",\"expireTime\":\"2099-01-01T00:00:00Z\"}", User.class));
        assertTrue(UserController.isLogined());
        UserController.setTokenOut();
        assertFalse(UserController.isLogined());
        UserController.saveUser(new Gson().fromJson("{\"token\":\"t\",\"expireTime\":\"2000-01-01T00:00:00Z\"}", User.class));
        assertFalse(UserController.isLogined());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no valid login, checkAndJump must start Activity_Login as the root of a new task
        // and finish the current activity.
        UserController.checkAndJump(activity);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void distanceFollowsTheZoomAndTheVersionIsTheManifests() {
        // Zoom 14.4 maps to 5000 and zoom 21 to 25 in getDistance; the version name must be 1.0.
        assertEquals(5000, BaiduMapUtils.getDistance(14.4f));
        assertEquals(25, BaiduMapUtils.getDistance(21f));
        assertEquals("1.0", VersionUtils.getVersionName(app));
    }
}
