/*
 * Exercises the map screen under Robolectric against the stub server: the station search,
 * location, markers and their popup, the filter menus, back handling, the ads banner, the update
 * download and the top bar. Most tests start the screen with startMain, which waits until the
 * first search has drawn markers. They then act and wait again with search, which ends once the
 * screen has replaced its marker list. The checks read the requests the stub recorded and the map
 * view's children, which are found by their content descriptions. setUp resets the server, sets
 * its version and grants permissions before any screen is built.
 */
package com.ixnovel.huijiayou.activity;

import static com.ixnovel.huijiayou.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.TestSupport;
import com.ixnovel.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // The baseline version. The update test raises it to 2, "1.1", to get the update prompt.
        server.setVersion(1, "1.0");
        // Grants the location, storage and phone-state permissions listed in TestSupport before a
        // screen is built.
        TestSupport.grantPermissions();
    }

    private static void setPosition(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only a last known GPS location is set. Tests that skip this start with no position,
        // which withoutAFixItSaysLocatingFailed relies on.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Main, once the search has put its station markers on the map. */
    private Activity_Main startMain() {
        // setup runs create through resume and makes the screen visible, so the map has a size and
        // the first search can send its corners; aRefusedSearchShowsTheServersMessage leaves this
        // out on purpose.
        final Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !main.markers.isEmpty();
            }
        });
        return main;
    }

    /** The marker views on the map, by station name. */
    private static List<View> markerViews(Activity_Main main, String nameStart) {
        ViewGroup mapView = (ViewGroup) main.findViewById(R.id.mapView);
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            // String.valueOf turns a missing description into the text "null", so an empty prefix
            // matches every child of the map view.
            if (String.valueOf(child.getContentDescription()).startsWith(nameStart)) {
                views.add(child);
            }
        }
        return views;
    }

    /** Runs until the next search has come back and drawn its markers. */
    private static void search(final Activity_Main main, Runnable action) {
        // Keeps the list reference, not a copy. The wait compares identity, so it ends only when a
        // search answer installs a new list; a list changed in place would not end it.
        final List<?> before = main.markers;
        action.run();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.markers != before;
            }
        });
    }

    private static Runnable click(final Activity_Main main, final int id) {
        return new Runnable() {
            public void run() {
                main.findViewById(id).performClick();
            }
        };
    }

    @Test
    public void myLocationCentresTheMapAndShowsItsMarker() throws InterruptedException {
        // a fix far from where the map starts: the stations around it, not those of the start, stay shown
        setPosition(31.2304, 121.4737);
        final Activity_Main main = startMain();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the map is centred on the position set above, compared exactly, and
                // shows the four stations around it.
                return main.baiduMap.getMapStatus().target.latitude == 31.2304 && main.markers.size() == 4;
            }
        });
        for (int i = 0; i < 10; i++) { // an older search's answer may still come
            // Real sleeps give the stub server's answers time to arrive, while the idles run the
            // looper, 500 ms in all; a late answer would replace the markers before the check.
            Thread.sleep(50);
            TestSupport.idleFor(50);
        }
        assertEquals(4, main.markers.size());
        // One station is found by name, and there is one marker for the user's own position.
        assertEquals(1, markerViews(main, "中石化人民广场").size());
        assertEquals(1, markerViews(main, "我的位置").size());

        // back from another screen, the button still locates
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // A pause and resume, as when coming back from another screen; the button must still
        // locate and search afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // A new position, set after resume, that the button must pick up.
        setPosition(39.92, 116.41);
        search(main, click(main, R.id.img_mylocation));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.baiduMap.getMapStatus().target.latitude == 39.92;
            }
        });
        // The location dot moves as well; its longitude is checked to within 1e-9.
        assertEquals(116.41, main.baiduMap.getLocationData().longitude, 1e-9);
        assertEquals(1, markerViews(main, "我的位置").size());
    }

    @Test
    public void withoutAFixItSaysLocatingFailed() {
        Activity_Main main = startMain();
        // No position was set, so the startup locate fails with this toast, yet the search still
        // drew markers.
        assertEquals("定位失败，请检查权限是否开启", ShadowToast.getTextOfLatestToast());
        // navigating from a station needs the fix too
        markerViews(main, "壳牌").get(0).performClick();
        main.popupWindow_MarkerInfo.getContentView().findViewById(R.id.btn_navigation).performClick();
        // A second toast shows that the navigate button refused, and no navigation activity was
        // started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchSendsPositionCornersAndZoomAndDrawsTheStationsInside() {
        Activity_Main main = startMain();
        // The search sends the brand 全部, the zoom as a decimal string and the four corners of the
        // visible map.
        Map<String, String> request = server.lastRequest("NearByGastation");
        assertEquals("全部", request.get("gascompany"));
        assertEquals("12.0", request.get("zoom"));
        double top = Double.parseDouble(request.get("leftTopLat"));
        double bottom = Double.parseDouble(request.get("leftBottomLat"));
        double left = Double.parseDouble(request.get("leftTopLon"));
        double right = Double.parseDouble(request.get("rightTopLon"));
        // With no position set, the corners must enclose the point 39.915, 116.404: the top lies
        // above it, the bottom below, the left edge west and the right edge east.
        assertTrue(top > 39.915 && bottom < 39.915 && left < 116.404 && right > 116.404);
        // All eight stations fall inside, and the map view then holds exactly eight children.
        assertEquals(8, main.markers.size());
        assertEquals(8, markerViews(main, "").size());

        // dragging the map far east: the search follows the new centre, and no station is left there
        final View mapView = main.findViewById(R.id.mapView);
        // A 300-pixel swipe from x 300 to x 0 within 100 ms drags the map left, which moves the
        // centre east; the up event ends the gesture, and the screen searches again.
        search(main, new Runnable() {
            public void run() {
                long now = SystemClock.uptimeMillis();
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, 100, 0));
            }
        });
        // The new centre lies east of 116.49, where the stub has no stations.
        assertTrue(Double.parseDouble(server.lastRequest("NearByGastation").get("lon")) > 116.49);
        assertEquals(0, main.markers.size());
    }

    @Test
    public void aRefusedSearchShowsTheServersMessage() {
        // no layout, so no map corners yet, and no fix: the search has no position
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).create().start().resume().get();
        // Lets the startup work run. With no layout, the map corners are unknown.
        TestSupport.idleFor(100);
        // This icon starts a search that the server refuses; the wait ends when a dialog shows its
        // message.
        main.findViewById(R.id.icon_qp).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && TestSupport.texts(dialog.getWindow().getDecorView()).contains("无法获取当前位置");
            }
        });
        assertTrue(main.markers.isEmpty());
    }

    @Test
    public void tappingAMarkerOpensThePopupThatCallsAndNavigates() {
        // The position is the point the first search is centred on, so the route origin below is
        // exactly these numbers.
        setPosition(39.915, 116.404);
        final Activity_Main main = startMain();
        // The popup's navigation needs location data on the map, so the test waits for it first.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.baiduMap.getLocationData() != null;
            }
        });
        markerViews(main, "中石化前门").get(0).performClick();
        View popup = main.popupWindow_MarkerInfo.getContentView();
        assertTrue(main.popupWindow_MarkerInfo.isShowing());
        // Texts in view order: name, brand, phone, address, then the two button labels.
        assertEquals(Arrays.asList("中石化前门加油站", "中石化", "95105", "北京市东城区前门东大街12号", "拨打电话", "导航"),
                TestSupport.texts(popup));
        assertNotNull(((ImageView) popup.findViewById(R.id.icon_type)).getDrawable());

        popup.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:95105", shadowOf(main).getNextStartedActivity().getDataString());
        popup.findViewById(R.id.btn_navigation).performClick();
        String route = shadowOf(main).getNextStartedActivity().getDataString();
        // The route goes by car from the position set above to the station's coordinates, in
        // bd09ll coordinates for the Baidu map; on failure the message is the actual route.
        assertTrue(route, route.startsWith("baidumap://map/direction?mode=driving&origin=39.915,116.404&destination=39.9036,116.3978&coord_type=bd09ll"));
    }

    @Test
    public void aBrandIconFiltersByItsBrandAndIsMarked() {
        Activity_Main main = startMain();
        // Only the two stations of that brand are returned and drawn.
        search(main, click(main, R.id.icon_zsh));
        assertEquals("中石化", server.lastRequest("NearByGastation").get("gascompany"));
        assertEquals(2, main.markers.size());
        assertEquals(2, markerViews(main, "中石化").size());
        // The chosen icon gets a solid background in the cheng colour, while another brand icon's
        // background stays null.
        assertEquals(main.getResources().getColor(R.color.cheng),
                ((ColorDrawable) main.findViewById(R.id.icon_zsh).getBackground()).getColor());
        assertNull(main.findViewById(R.id.icon_zsy).getBackground());
    }

    private static ListView openMenu(final Activity_Main main, int id) {
        main.findViewById(id).performClick();
        // The menu is created on the click and may show later, so the test waits until it exists
        // and is showing; its content view is the list.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.popupMenu != null && main.popupMenu.isShowing();
            }
        });
        return (ListView) main.popupMenu.getContentView();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, and its first shown text is the row's
            // label.
            rows.add(TestSupport.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    private static void choose(Activity_Main main, final ListView list, final int position) {
        // Clearing the field makes the next openMenu wait for a menu that is set after this
        // choice, instead of matching the old one.
        main.popupMenu = null;
        search(main, new Runnable() {
            public void run() {
                // Calls the list's item click handling for that row, with no view and the position
                // as the id.
                list.performItemClick(null, position, position);
            }
        });
    }

    @Test
    public void theMenusFilterByBrandAndFuelAndSwitchCardAndCash() {
        Activity_Main main = startMain();
        ListView brands = openMenu(main, R.id.layout_menu1);
        assertEquals(Arrays.asList("全部", "中石油", "中石化", "中海油", "壳牌"), rows(brands));
        // Row 3 of the brand list must carry a brand image.
        View row = brands.getAdapter().getView(3, null, brands);
        assertNotNull(((ImageView) row.findViewById(R.id.img)).getDrawable());
        // Choosing row 3 searches by its brand, draws two stations and gives the matching brand
        // icon a colour background.
        choose(main, brands, 3);
        assertEquals("中海油", server.lastRequest("NearByGastation").get("gascompany"));
        assertEquals(2, main.markers.size());
        assertTrue(main.findViewById(R.id.icon_zhy).getBackground() instanceof ColorDrawable);

        ListView fuels = openMenu(main, R.id.layout_menu2);
        assertEquals(Arrays.asList("全部", "92#", "95#", "98#", "0#柴油"), rows(fuels));
        // Row 2 of the fuel list sends type 95# and switches the marker prices to that fuel.
        choose(main, fuels, 2);
        assertEquals("95#", server.lastRequest("NearByGastation").get("type"));
        // 中海油西单: 95# cash 7.50, card 7.36
        assertEquals("7.50", ((TextView) markerViews(main, "中海油西单").get(0).findViewById(R.id.txt_site)).getText().toString());

        // The third menu toggles between cash and card without a new search, and the marker's
        // price switches to the card value at once.
        main.findViewById(R.id.layout_menu3).performClick();
        assertEquals("持卡", ((TextView) main.findViewById(R.id.txt_menu3)).getText().toString());
        assertEquals("7.36", ((TextView) markerViews(main, "中海油西单").get(0).findViewById(R.id.txt_site)).getText().toString());
    }

    @Test
    public void backClosesThePopupThenAsksThenLeaves() {
        Activity_Main main = startMain();
        // A popup is opened first, so the first back press has something to close.
        markerViews(main, "壳牌").get(0).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly: the first press only closes the popup, the second shows a
        // toast and stays, and the third finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.popupWindow_MarkerInfo.isShowing());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAdsBannerShowsTheServersAdsTurnsAndOpensTheLink() {
        Activity_Main main = startMain();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        final ViewGroup dots = (ViewGroup) main.findViewById(R.id.indicatorView);
        // Waits for the ads to load and for the first page's image to be set.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && ((ImageView) pager.getChildAt(0)).getDrawable() != null;
            }
        });
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // After 3000 ms of looper time the banner has turned to the second page and moved the
        // selection to its dot.
        TestSupport.idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

        // Tapping the second page opens the web view on that ad's link.
        pager.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_WebView.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(Activity_WebView.KEY_URL).endsWith("/jiayouzhan/ad/2.html"));
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        // Version 2 is newer than the baseline, so the screen asks to update at startup and names
        // version 1.1.
        server.setVersion(2, "1.1");
        final Activity_Main main = startMain();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(confirm.getWindow().getDecorView()).contains("检测到最新版1.1,是否更新?"));
        ((android.support.v7.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The download is not finished on the looper at once; the wait ends when the installer
        // intent has been started.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is offered through the app's file provider under its external path, named
        // after the version.
        assertTrue(install.getDataString().startsWith("content://com.ixnovel.huijiayou.fileProvider/external/1.1"));
        assertEquals("正在跳转到安装界面", ShadowToast.getTextOfLatestToast());
        assertEquals("", ACache.get().getAsString("isFirstShow"));
    }

    @Test
    public void theTopBarOpensSettingsShareAndMe() {
        Activity_Main main = startMain();
        // Each click is followed by startNext, which consumes that start, so the three checks see
        // the three starts in order.
        main.findViewById(R.id.img_others).performClick();
        TestSupport.startNext(main, Activity_Settings.class);
        main.findViewById(R.id.img_myself).performClick();
        TestSupport.startNext(main, Activity_Myself.class);
        main.findViewById(R.id.img_share).performClick();
        Activity_Share share = TestSupport.startNext(main, Activity_Share.class);
        // The share screen's shown texts, in view order, under its content root.
        assertEquals(Arrays.asList("返回", "分享", "附近加油站"), TestSupport.texts(share.findViewById(android.R.id.content)));
    }
}
