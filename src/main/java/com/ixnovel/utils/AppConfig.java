/*
 * Shared constants for the app, grouped into nested static classes: status codes, string key
 * names, server endpoint URLs and local storage settings. Callers read them by path, for example
 * AppConfig.URLS.LOGIN. Each nested class is initialised on its own first access, so URLS reads
 * its system properties and CONFIG reads external storage only when first touched.
 */
package com.ixnovel.utils;

import android.os.Environment;

public class AppConfig {

    /**
     * Charset name for encoding text; it is a name string, not a Charset object.
     */
    public static final String DefaultEncoding = "UTF-8";

    /**
     * Numeric status values; SUCCESS and ERROR differ by one, so compare exactly rather than by
     * range.
     */
    public static final class CODE {
        public final static int SUCCESS = 200;
        public final static int ERROR = 201;

    }

    /**
     * String key names; a constant's name does not always match its value, for example
     * GASOLINE_NAME is "type" and SITE_NAME is "gascompany", so match on the string value.
     */
    public static final class KEY {

        public final static String CODE = "code";
        public final static String DATA = "data";
        public final static String MSG = "msg";

        public final static String USER = "user";
        /**
         * 用户id
         */
        public final static String ID = "id";

        // 版本号
        public final static String VERSION_NAME = "versionName";
        public final static String VERSION_CODE = "versionCode";
        // 更新url
        public final static String URL = "url";
        // 设备码
        public final static String DEVICE_CODE = "devicecode";
        // sim码
        public final static String SIM_CODE = "simcode";
        // 手机系统
        public final static String PHONE_SYSTEM = "phonesystem";
        // 扩展码
        public final static String EXTENDCODE = "extendcode";
        // 页码
        public final static String PAGE = "page";
        public final static String LON = "lon";
        public final static String LAT = "lat";
        public final static String DISTANCE = "distance";
        // 汽油品种名字
        public final static String GASOLINE_NAME = "type";
        // 汽油品种信息
        public final static String GASOLINE_DATA = "gasolineData";
        // 站点名字
        public final static String SITE_NAME = "gascompany";
        // 站点信息
        public final static String SITE_DATA = "siteData";
        public final static String ZOOM = "zoom";
        /**
         * The eight corner keys give a lon and a lat for each of the four corners of a rectangle.
         */
        public final static String LEFTTOPLON = "leftTopLon";
        public final static String LEFTTOPLAT = "leftTopLat";
        public final static String RIGHTTOPLON = "rightTopLon";
        public final static String RIGHTTOPLAT = "rightTopLat";
        public final static String LEFTBOTTOMLON = "leftBottomLon";
        public final static String LEFTBOTTOMLAT = "leftBottomLat";
        public final static String RIGHTBOTTOMLON = "rightBottomLon";
        public final static String RIGHTBOTTOMLAT = "rightBottomLat";
        public final static String ROUTE_PLAN_NODE = "routePlanNode";
        public final static String ISFIRSTSHOW = "isFirstShow";
    }

    public final static class URLS {
        // 服务器地址,可用系统属性jiayouzhan.host / jiayouzhan.port指向别处
        private final static String HOST = System.getProperty("jiayouzhan.host", "203.0.113.10");
        private final static String PORT = System.getProperty("jiayouzhan.port", "8000");
        private final static String HTTP = "http://";
        private final static String ROOT = HTTP + HOST + ":" + PORT + "/jiayouzhan/";
        // 注册
        public final static String REGISTER = ROOT + "Register";

        // 登录
        public final static String LOGIN = ROOT + "Login";
        // 忘记 密码
        public final static String RESETPASS = ROOT + "ResetPass";

        // 周边加油站
        public final static String SEARCH = ROOT + "NearByGastation";
        // 检查更新
        public final static String CHECKUPDATE = ROOT + "CheckUpdate";
        // 获取站点类型
        public final static String GET_SITE_ARRAY = ROOT + "FindSyBrand";
        // 获取油品类型
        public final static String GET_GASOLINE_ARRAY = ROOT + "FindGasType";
        // 获取广告
        public final static String GET_AD = ROOT + "FindAds";
        // 设备信息
        public final static String DEVICE_INFO = ROOT + "DeviceInfo";

        // 推广
        public final static String SPREADURL = "http://promo.example/ma.php";
    }

    public final static class CONFIG {
        /**
         * Resolved once, when CONFIG is first accessed; the trailing slash lets file names be
         * appended directly.
         */
        public final static String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/huijiayou/";
        public final static String APPID = "YOUR_APP_ID";
    }
}
