// Stand-in for the Baidu map SDK (not served by any registry): a marker's picture, kept as the
// view or the drawable it is made from.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class BitmapDescriptor {
    private final View view;
    private final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }

    View createView(Context context) {
        if (view != null) {
            return view;
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resourceId);
        return imageView;
    }
}
