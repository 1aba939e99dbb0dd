/*
 * Static wrappers over JPushInterface that initialise push, optionally set an alias and query the
 * registration ID, and delete an alias.
 */
package me.lanmelia.jpush_library;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JPushUtils {
    public static void init(Context context) {
        JPushInterface.init(context);
    }

    /**
     * The int alias goes in as setAlias's numeric argument and topic as its string; uninit passes
     * the same int to deleteAlias.
     */
    public static void init(Context context, int alias, String topic) {
        JPushInterface.init(context);
        JPushInterface.setAlias(context, alias, topic);
        JPushInterface.getRegistrationID(context);
    }

    public static void uninit(Context context, int alias) {
        JPushInterface.deleteAlias(context, alias);
    }
}
