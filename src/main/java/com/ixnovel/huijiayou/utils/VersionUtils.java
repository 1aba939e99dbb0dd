/*
 * Asks the server for the latest version code and compares it with the installed package's
 * versionCode. It reports the result through a listener that has one method for each outcome. When
 * a dialog is passed, AQuery shows it as progress during the request. Network failures,
 * non-success codes and parse errors invoke neither listener method.
 */
package com.ixnovel.huijiayou.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnovel.utils.AppConfig;

import org.json.JSONObject;

public class VersionUtils {
    /**
     * The listener is only called when the request succeeds and the server's code equals
     * AppConfig.CODE.SUCCESS.
     */
    public static void checkUpdate(final Context context, AQuery aq, Dialog dialog, final OnCheckVersionListener mOnCheckVersionListener){
        AQuery q = dialog != null ? aq.progress(dialog) : aq;
        q.ajax(AppConfig.URLS.CHECKUPDATE, String.class, new AjaxCallback<String>(){
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                if (status != null && status.getCode() == 200) {
                    try {
                        JSONObject json = new JSONObject(object);
                        if (json.getInt(AppConfig.KEY.CODE) == AppConfig.CODE.SUCCESS) {
                            JSONObject data = json.getJSONObject(AppConfig.KEY.DATA);
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            int versionCode = data.getInt(AppConfig.KEY.VERSION_CODE);
                            if(mOnCheckVersionListener != null) {
                                // The check is a strict integer comparison. For example, server 12
                                // against installed 11 calls hasNewVersion with the server's name
                                // and download URL, while 11 against 11 calls isNewVersion.
                                if(versionCode > packageInfo.versionCode){
                                    mOnCheckVersionListener.hasNewVersion(packageInfo.versionName, data.getString(AppConfig.KEY.VERSION_NAME), data.getString(AppConfig.KEY.URL));
                                }else{
                                    mOnCheckVersionListener.isNewVersion(packageInfo.versionName);
                                }
                            }
                        }
                    } catch (final Exception e) {
                    }
                }
            }
        });
    }
    /**
     * Returns an empty string if the package lookup throws.
     */
    public static String getVersionName(Context context){
        String versionName = "";
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }catch (Exception e){
        }
        return versionName;
    }

    public interface OnCheckVersionListener{
        void hasNewVersion(String currentVersionName, String newVersionName, String url);
        void isNewVersion(String currentVersionName);
    }
}
