package com.ixnovel.huijiayou.BGA;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 引导页轮播,功能都在cn.bingoogolapple.bgabanner.BGABanner
 */
public class BGABanner extends cn.bingoogolapple.bgabanner.BGABanner {
    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
