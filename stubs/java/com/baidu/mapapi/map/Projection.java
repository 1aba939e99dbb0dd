// Stand-in for the Baidu map SDK (not served by any registry): turns points into positions from
// the map's centre and zoom (256 * 2^zoom pixels to 360 degrees, no Mercator stretch). Screen
// points are those of the activity's content area; view points those of the MapView.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import android.view.ViewParent;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;
    private int originX;
    private int originY;

    Projection(MapView mapView, MapStatus status) {
        this.status = status;
        this.width = mapView.getWidth();
        this.height = mapView.getHeight();
        View view = mapView;
        while (view.getId() != android.R.id.content) {
            originX += view.getLeft();
            originY += view.getTop();
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            view = (View) parent;
        }
    }

    public LatLng fromScreenLocation(Point point) {
        return fromViewPoint(point.x - originX, point.y - originY);
    }

    LatLng fromViewPoint(float x, float y) {
        double degrees = degreesPerPixel();
        return new LatLng(status.target.latitude - (y - height / 2.0) * degrees,
                status.target.longitude + (x - width / 2.0) * degrees);
    }

    Point toViewPoint(LatLng position) {
        double degrees = degreesPerPixel();
        return new Point((int) Math.round(width / 2.0 + (position.longitude - status.target.longitude) / degrees),
                (int) Math.round(height / 2.0 - (position.latitude - status.target.latitude) / degrees));
    }

    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, status.zoom));
    }
}
