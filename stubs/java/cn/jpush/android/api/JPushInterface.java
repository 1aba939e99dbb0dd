// Stand-in for the push service's client (the service, a server that commands devices, is not
// rebuilt): keeps a registration id and the alias on the device, and receives nothing.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String REGISTRATION_ID = "registrationId";
    private static final String ALIAS = "alias";

    public static void init(Context context) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains(REGISTRATION_ID)) {
            preferences.edit().putString(REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        preferences(context).edit().putString(ALIAS, alias).commit();
    }

    public static void deleteAlias(Context context, int sequence) {
        preferences(context).edit().remove(ALIAS).commit();
    }

    public static String getRegistrationID(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
