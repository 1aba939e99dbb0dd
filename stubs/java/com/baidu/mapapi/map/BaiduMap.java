// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): keeps the map's status
// (starting at Beijing's centre, zoom 12), its markers and the my-location data, and tells the
// listeners when the status really changes.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapStatusChangeListener onMapStatusChangeListener;
    private OnMapRenderCallback onMapRenderCallback;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private Marker myLocationMarker;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /**
     * In this stub the three listener calls come at once on the caller's thread, only when the
     * status really changes, and the overload with a reason is never called, unlike the Baidu SDK,
     * whose map reports changes as it moves.
     */
    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.applyTo(mapStatus);
        if (next.equals(mapStatus)) {
            return;
        }
        mapStatus = next;
        mapView.requestLayout();
        if (onMapStatusChangeListener != null) {
            onMapStatusChangeListener.onMapStatusChangeStart(next);
            onMapStatusChangeListener.onMapStatusChange(next);
            onMapStatusChangeListener.onMapStatusChangeFinish(next);
        }
    }

    public Projection getProjection() {
        return new Projection(mapView, mapStatus);
    }

    public Marker addOverlay(OverlayOptions options) {
        final Marker marker = options.addTo(this);
        marker.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        return marker;
    }

    Marker addMarker(LatLng position, BitmapDescriptor icon, String title) {
        Marker marker = new Marker(this, position, icon.createView(mapView.getContext()));
        marker.view.setContentDescription(title);
        markers.add(marker);
        mapView.addMarkerView(marker.view);
        return marker;
    }

    void removeMarker(Marker marker) {
        markers.remove(marker);
        mapView.removeView(marker.view);
    }

    void requestLayout() {
        mapView.requestLayout();
    }

    List<Marker> markers() {
        return markers;
    }

    void onRendered() {
        if (onMapRenderCallback != null) {
            onMapRenderCallback.onMapRenderFinished();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    public void setOnMapRenderCallbadk(OnMapRenderCallback callback) {
        onMapRenderCallback = callback;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showMyLocation();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        showMyLocation();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        showMyLocation();
    }

    /**
     * Here a my-location marker appears only when the configuration has a custom marker, whereas
     * the Baidu SDK draws its own default icon when none is given.
     */
    private void showMyLocation() {
        if (myLocationMarker != null) {
            myLocationMarker.remove();
            myLocationMarker = null;
        }
        if (myLocationEnabled && locationData != null && locationConfiguration != null
                && locationConfiguration.customMarker != null) {
            myLocationMarker = addMarker(new LatLng(locationData.latitude, locationData.longitude),
                    locationConfiguration.customMarker, "我的位置");
        }
    }
}
