/*
 * Wraps one location client bound to the application context; listeners registered here get
 * results after startOne.
 */
package com.ixnovel.maputils;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixnovel.utils.base.BaseApplication;

/**
 * 定位
 */
public class LocationUtils {
    /**
     * Needs BaseApplication.onCreate to have run first, since it reads the stored application.
     */
    private final LocationClient locationClient = new LocationClient(BaseApplication.getApplication());

    public void registerListener(BDLocationListener listener) {
        locationClient.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        locationClient.unRegisterLocationListener(listener);
    }

    /**
     * 发起一次定位,结果交给注册的监听
     */
    public void startOne() {
        locationClient.start();
    }
}
