/*
 * Reads phone identifiers and the OS release string, turning null identifiers and a missing
 * permission into empty strings.
 */
package com.ixnovel.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static String getDeviceId(Context context) {
        try {
            return orEmpty(telephony(context).getDeviceId());
        } catch (SecurityException e) {
            // 没有READ_PHONE_STATE权限
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Same empty-string rule as getDeviceId for a null value or a SecurityException.
     */
    public static String getSubscriberId(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Null becomes an empty string, so callers can concatenate without checks.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
