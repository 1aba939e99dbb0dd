// Stand-in for the Baidu map SDK (not served by any registry): a marker shown as a view of the
// MapView.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final BaiduMap map;
    final LatLng position;
    final View view;
    float anchorX = 0.5f;
    float anchorY = 1.0f;
    private Bundle extraInfo;

    Marker(BaiduMap map, LatLng position, View view) {
        this.map = map;
        this.position = position;
        this.view = view;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        map.requestLayout();
    }

    public void remove() {
        map.removeMarker(this);
    }
}
