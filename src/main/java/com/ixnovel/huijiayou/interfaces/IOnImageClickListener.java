/*
 * Callback for a tapped image, passing its view, drawable resource id and position.
 */
package com.ixnovel.huijiayou.interfaces;

import android.view.View;

public interface IOnImageClickListener {
    void OnImageClickListener(View view, int resid, int position);
}
