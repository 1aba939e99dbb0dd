/*
 * Stores the running application in a static field during onCreate; getApplication returns null
 * before that point.
 */
package com.ixnovel.utils.base;

import android.app.Application;

/**
 * 全局Application,供没有Context的地方使用
 */
public class BaseApplication extends Application {
    private static BaseApplication application;

    public static BaseApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
