/*
 * Starts push once per process, after the base class has stored the application instance.
 */
package com.ixnovel.huijiayou;

import com.ixnovel.utils.base.BaseApplication;

import me.lanmelia.jpush_library.JPushUtils;

public class MyApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        JPushUtils.init(this);
    }
}
