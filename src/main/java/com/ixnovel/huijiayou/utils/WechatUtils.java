package com.ixnovel.huijiayou.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixnovel.utils.ToastManager;

public class WechatUtils {

    public static boolean toWechatScan(Context context) {
        String url = "weixin://";
        boolean successed = true;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception while launching, such as no activity handling the scheme, makes the
            // method return false.
            successed = false;
            ToastManager.showText("无法跳转到微信，请检查您是否安装了微信！");
        }
        return successed;
    }
}
