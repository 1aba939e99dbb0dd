// Stand-in for the Baidu map SDK (not served by any registry): what a marker shows and where.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Markers are stacked in the order they are added.
     */
    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    @Override
    Marker addTo(BaiduMap map) {
        return map.addMarker(position, icon, title);
    }
}
