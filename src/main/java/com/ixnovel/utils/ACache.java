/*
 * Persists string pairs in a private SharedPreferences file named ACache, reachable without a
 * Context through the stored application.
 */
package com.ixnovel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnovel.utils.base.BaseApplication;

/**
 * 保存在设备上的键值,重启后仍在
 */
public class ACache {
    private final SharedPreferences preferences;

    private ACache(Context context) {
        preferences = context.getSharedPreferences("ACache", Context.MODE_PRIVATE);
    }

    public static ACache get() {
        return new ACache(BaseApplication.getApplication());
    }

    public void put(String key, String value) {
        // commit blocks until the write finishes, on whatever thread calls put.
        preferences.edit().putString(key, value).commit();
    }

    public String getAsString(String key) {
        // A key never stored gives null.
        return preferences.getString(key, null);
    }
}
