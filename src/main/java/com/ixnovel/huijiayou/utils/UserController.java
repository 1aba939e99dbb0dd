/*
 * Tracks the signed-in user, both as an ACache-backed JSON record and as an in-memory copy, and
 * decides from its token and expiry whether the user counts as logged in. getUser loads the cached
 * record once and reuses it. saveUser updates both copies. checkAndJump sends an unauthenticated
 * user to the login screen as a fresh task.
 */
package com.ixnovel.huijiayou.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.ixnovel.huijiayou.activity.Activity_Login;
import com.ixnovel.huijiayou.entity.User;
import com.ixnovel.utils.ACache;
import com.ixnovel.utils.AppConfig;
import com.ixnovel.utils.Utils;

import java.util.Date;

public class UserController {
    /**
     * In-memory copy that getUser fills lazily and saveUser keeps in step with the cache.
     */
    private static User user;

    public static User getUser(){
        if(user != null){
            return user;
        }else {
            String json = ACache.get().getAsString(AppConfig.KEY.USER);
            if(Utils.isNullOrEmpty(json)){
                return user = null;
            }else {
                return user = new Gson().fromJson(json, User.class);
            }
        }
    }

    /**
     * Saving null stores an empty string, so later getUser calls return null.
     */
    public static void saveUser(User user){
        UserController.user = user;
        ACache.get().put(AppConfig.KEY.USER, user == null ? "" : new Gson().toJson(user));
    }

    /**
     * Counts as expired when there is no user, no token or no expiry time. A token whose expiry
     * equals the current millisecond also counts as expired.
     */
    private static boolean tokenIsOut(){
        User user = UserController.getUser();
        if(user == null){
            return true;
        }
        String token = user.getToken();
        if(Utils.isNullOrEmpty(token)){
            return true;
        }

        Date expireTime = user.getExpireTime();
        if(expireTime == null){
            return true;
        }

        if(System.currentTimeMillis() >= expireTime.getTime()){
            return true;
        }

        return false;
    }

    /**
     * Blanks only the token and keeps the other user fields, which makes isLogined false from then
     * on.
     */
    public static void setTokenOut(){
        User user = UserController.getUser();
        user.setToken("");
        UserController.saveUser(user);
    }

    public static boolean isLogined(){
        return !UserController.tokenIsOut();
    }

    /**
     * The two flags make the login screen the only task. The calling Activity, if it is one, is
     * also finished.
     */
    public static void checkAndJump(Context context){
        if(!isLogined()){
            Intent intent = new Intent(context, Activity_Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            if(context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public interface IOnPriceCallback{
        void callback(double price);
    }
}
