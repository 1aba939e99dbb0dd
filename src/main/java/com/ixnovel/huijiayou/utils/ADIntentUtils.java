/*
 * Decides, for a WebView URL, whether to hand it to another app instead of loading it; the
 * activity given at construction starts those intents.
 */
package com.ixnovel.huijiayou.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 网页里不是http/https的链接(应用自己的scheme、tel:、intent:)交给能打开它的应用
 */
public class ADIntentUtils {
    private final Activity activity;

    public ADIntentUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 已由应用处理返回true,留给WebView加载返回false
     */
    public boolean shouldOverrideUrlLoadingByApp(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // intent: URLs carry a whole serialized Intent, so they are parsed; other schemes
            // become a plain VIEW intent.
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component drops any explicit target named in a parsed URL, so the
            // system picks among browsable handlers.
            intent.setComponent(null);
            activity.startActivity(intent);
        } catch (Exception e) {
            // 没有应用能打开,WebView也加载不了,一样算处理过
        }
        return true;
    }
}
