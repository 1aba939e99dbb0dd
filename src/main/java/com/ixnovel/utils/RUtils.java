/*
 * Looks up a resource id by type and name in this app's package.
 */
package com.ixnovel.utils;

import android.content.Context;

public class RUtils {
    /**
     * 按名字取资源id,没有时返回0
     */
    public static int getValueByName(String type, String name, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
