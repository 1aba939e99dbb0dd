/*
 * Opens driving directions between two points in a map app through the baidumap URI scheme, or
 * shows a toast when nothing can handle it.
 */
package com.ixnovel.maputils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.ixnovel.utils.ToastManager;

import java.util.Locale;

/**
 * 导航:把路线交给百度地图应用的驾车路线
 */
public class BaiduMapNavigator {
    private final Activity activity;

    public BaiduMapNavigator(Activity activity) {
        this.activity = activity;
    }

    public void routeplanToNavi(BNRoutePlanNode.CoordinateType coordinateType, LatLng from, LatLng to) {
        // Coordinates go in as latitude,longitude; the enum name is lowercased with Locale.US so
        // the result does not depend on the device language.
        Uri uri = Uri.parse("baidumap://map/direction?mode=driving"
                + "&origin=" + from.latitude + "," + from.longitude
                + "&destination=" + to.latitude + "," + to.longitude
                + "&coord_type=" + coordinateType.name().toLowerCase(Locale.US)
                + "&src=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            ToastManager.showText("未找到可以导航的地图应用");
        }
    }
}
