// Stand-in for the Baidu map SDK's MapView (not served by any registry). No map tiles are drawn:
// markers and the my-location icon are child views placed at their projected positions, a drag
// moves the map's centre, a tap on a marker reaches BaiduMap's OnMarkerClickListener, and the
// render callback fires after each layout.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Runnable rendered = new Runnable() {
        @Override
        public void run() {
            map.onRendered();
        }
    };
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, while in the SDK it resumes the map's drawing with the activity.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeCallbacks(rendered);
        removeAllViews();
    }

    void addMarkerView(View view) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Projection projection = map.getProjection();
        for (Marker marker : map.markers()) {
            View view = marker.view;
            Point point = projection.toViewPoint(marker.position);
            int x = point.x - Math.round(marker.anchorX * view.getMeasuredWidth());
            int y = point.y - Math.round(marker.anchorY * view.getMeasuredHeight());
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
        if (getWidth() > 0 && getHeight() > 0) {
            removeCallbacks(rendered);
            post(rendered);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a drag is handled here, and only when the finger lifts; the SDK moves the map
        // during the drag and also zooms by pinch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                LatLng target = map.getProjection().fromViewPoint(getWidth() / 2f - dx, getHeight() / 2f - dy);
                map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(target).build()));
            }
        }
        return true;
    }
}
