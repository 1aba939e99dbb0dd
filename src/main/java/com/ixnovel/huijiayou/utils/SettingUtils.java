/*
 * Persists the app's display switches and default fuel type in ACache, and loads the fuel-type and
 * site lists cache-first. The three show flags are stored as the text "true" or "false" and read
 * back with absent values counting as shown. getGasolineArray and getSiteArray return the cached
 * JSON array when one is stored. Otherwise they fetch it over HTTP with AQuery and cache the
 * server's data array, so later calls skip the network. The caller's listener is invoked
 * synchronously on a cache hit and from the AQuery callback after a fetch.
 */
package com.ixnovel.huijiayou.utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnovel.huijiayou.entity.GasolineType;
import com.ixnovel.huijiayou.entity.SiteEntity;
import com.ixnovel.utils.ACache;
import com.ixnovel.utils.AppConfig;
import com.ixnovel.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingUtils {
    /**
     * ACache keys for the three display switches and the JSON-serialized default fuel type.
     */
    private static final String SHOW_CARD = "showCard";
    private static final String SHOW_MONEY = "showMoney";
    private static final String SHOW_SITE = "showSite";
    private static final String DEFAULT_GASOLINE = "defaultGasoline";

    /**
     * A missing or empty value counts as shown, so each switch defaults to on. For example, never
     * set gives null and true, while after setShowCard(false) the stored "false" gives false.
     */
    public static boolean showCard(){
        String isshow = ACache.get().getAsString(SHOW_CARD);
        return "true".equals(isshow) || Utils.isNullOrEmpty(isshow);
    }
    public static boolean showMoney(){
        String isshow = ACache.get().getAsString(SHOW_MONEY);
        return "true".equals(isshow) || Utils.isNullOrEmpty(isshow);
    }
    public static boolean showSite(){
        String isshow = ACache.get().getAsString(SHOW_SITE);
        return "true".equals(isshow) || Utils.isNullOrEmpty(isshow);
    }

    /**
     * Writes the same "true"/"false" text that the show getters compare against.
     */
    public static void setShowCard(boolean show){
        ACache.get().put(SHOW_CARD, show ? "true" : "false");
    }
    public static void setShowSite(boolean show){
        ACache.get().put(SHOW_SITE, show ? "true" : "false");
    }
    public static void setShowMoney(boolean show){
        ACache.get().put(SHOW_MONEY, show ? "true" : "false");
    }

    /**
     * Returns null when nothing is stored; otherwise the stored JSON is turned back into a
     * GasolineType with Gson.
     */
    public static GasolineType getDefaultGasoline(){
        String str = ACache.get().getAsString(DEFAULT_GASOLINE);
        return Utils.isNullOrEmpty(str) ? null : new Gson().fromJson(str, GasolineType.class);
    }
    /**
     * Stores the whole object as Gson JSON, which getDefaultGasoline reads back.
     */
    public static void setDefaultGasoline(GasolineType defaultGasoline){
        ACache.get().put(DEFAULT_GASOLINE, new Gson().toJson(defaultGasoline));
    }
    /**
     * Only goes to the network when the cache key holds nothing. Once a successful response has
     * been cached, this method keeps serving the cached copy. A null listener is allowed; the
     * fetch still runs and still fills the cache.
     */
    public static final void getGasolineArray(AQuery aq, final OnGasolineArrayCallback mOnGasolineArrayCallback){
        String gasolineData = ACache.get().getAsString(AppConfig.KEY.GASOLINE_DATA);
        if(Utils.isNullOrEmpty(gasolineData)){
            aq.ajax(AppConfig.URLS.GET_GASOLINE_ARRAY, String.class, new AjaxCallback<String>(){
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    // A null status or any HTTP code other than 200 is reported with
                    // AppConfig.CODE.ERROR and a network-error message.
                    if (status != null && status.getCode() == 200) {
                        try {
                            JSONObject json = new JSONObject(object);
                            // A server-side failure passes the server's own code and its msg text
                            // to the listener, and caches nothing.
                            if(json.getInt(AppConfig.KEY.CODE) != AppConfig.CODE.SUCCESS){
                                if(mOnGasolineArrayCallback!= null){
                                    mOnGasolineArrayCallback.onGasolineArrayCallback(json.getInt(AppConfig.KEY.CODE), null, json.optString(AppConfig.KEY.MSG));
                                }
                                return;
                            }
                            // The data array is re-serialized and cached before the listener runs,
                            // so a cached copy exists even if parsing into the list fails below.
                            String jsonStr = json.getJSONArray(AppConfig.KEY.DATA).toString();
                            ACache.get().put(AppConfig.KEY.GASOLINE_DATA, jsonStr);

                            if(mOnGasolineArrayCallback!= null){
                                ArrayList<GasolineType> list = new Gson().fromJson(jsonStr, new TypeToken<ArrayList<GasolineType>>() {}.getType());
                                mOnGasolineArrayCallback.onGasolineArrayCallback(AppConfig.CODE.SUCCESS, list, null);
                            }
                        }catch (Exception e){
                            if(mOnGasolineArrayCallback!= null){
                                mOnGasolineArrayCallback.onGasolineArrayCallback(AppConfig.CODE.ERROR, null, "解析错误");
                            }
                        }
                    } else if(mOnGasolineArrayCallback!= null){
                        mOnGasolineArrayCallback.onGasolineArrayCallback(AppConfig.CODE.ERROR, null, "网络错误");
                    }
                    super.callback(url, object, status);
                }
            });
        }else {
            // On a cache hit the list is parsed only when a listener is present, and it is
            // reported with AppConfig.CODE.SUCCESS.
            if(mOnGasolineArrayCallback!= null){
                ArrayList<GasolineType> list = new Gson().fromJson(gasolineData, new TypeToken<ArrayList<GasolineType>>() {}.getType());
                mOnGasolineArrayCallback.onGasolineArrayCallback(AppConfig.CODE.SUCCESS, list, null);
            }
        }
    }
    /**
     * Follows the same cache-first flow as getGasolineArray, but uses the site cache key and URL
     * and builds SiteEntity lists.
     */
    public static final void getSiteArray(AQuery aq, final OnSiteArrayCallback mOnSiteArrayCallback){
        String siteData = ACache.get().getAsString(AppConfig.KEY.SITE_DATA);
        if(Utils.isNullOrEmpty(siteData)){
            aq.ajax(AppConfig.URLS.GET_SITE_ARRAY, String.class, new AjaxCallback<String>(){
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    if (status != null && status.getCode() == 200) {
                        try {
                            JSONObject json = new JSONObject(object);
                            if(json.getInt(AppConfig.KEY.CODE) != AppConfig.CODE.SUCCESS){
                                if(mOnSiteArrayCallback != null){
                                    mOnSiteArrayCallback.onSiteArrayCallback(json.getInt(AppConfig.KEY.CODE), null, json.optString(AppConfig.KEY.MSG));
                                }
                                return;
                            }
                            String jsonStr = json.getJSONArray(AppConfig.KEY.DATA).toString();
                            ACache.get().put(AppConfig.KEY.SITE_DATA, jsonStr);
                            if(mOnSiteArrayCallback != null){
                                ArrayList<SiteEntity> list = new Gson().fromJson(jsonStr, new TypeToken<ArrayList<SiteEntity>>() {}.getType());
                                mOnSiteArrayCallback.onSiteArrayCallback(AppConfig.CODE.SUCCESS, list, null);
                            }
                        }catch (Exception e){
                            if(mOnSiteArrayCallback != null){
                                mOnSiteArrayCallback.onSiteArrayCallback(AppConfig.CODE.ERROR, null, "解析错误");
                            }
                        }
                    } else if(mOnSiteArrayCallback != null){
                        mOnSiteArrayCallback.onSiteArrayCallback(AppConfig.CODE.ERROR, null, "网络错误");
                    }
                    super.callback(url, object, status);
                }
            });
        }else {
            // Unlike the fuel-type branch, the cached sites are parsed even when no listener is
            // given.
            ArrayList<SiteEntity> list = new Gson().fromJson(siteData, new TypeToken<ArrayList<SiteEntity>>() {}.getType());
            if(mOnSiteArrayCallback != null){
                mOnSiteArrayCallback.onSiteArrayCallback(AppConfig.CODE.SUCCESS, list, null);
            }
        }
    }

    /**
     * On success the list is set and msg is null; on failure the list is null and msg carries the
     * reason.
     */
    public interface OnGasolineArrayCallback{
        public void onGasolineArrayCallback(int code, ArrayList<GasolineType> gasolineData, String msg);
    }
    public interface OnSiteArrayCallback{
        public void onSiteArrayCallback(int code, ArrayList<SiteEntity> siteData, String msg);
    }
}
