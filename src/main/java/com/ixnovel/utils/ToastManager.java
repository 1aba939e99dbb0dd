/*
 * Shows short toasts centred on screen through one shared Toast built from the application
 * context. Because the Toast is reused, each new message replaces the current text instead of
 * queuing another toast.
 */
package com.ixnovel.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.ixnovel.utils.base.BaseApplication;

/**
 * Toast 管理类
 *
 */
public class ToastManager {
    private Toast mToast;

    private ToastManager(Context cxt) {
        // Created with no text; showText fills it in before each show.
        mToast = Toast.makeText(cxt, null, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER,0,0);
    }

    private static synchronized ToastManager getInstance() {

        return ToastManagerHolder.instance;
    }

    /**
     * The holder class builds the instance on the first getInstance call, so
     * BaseApplication.getApplication() must return a usable context by then.
     */
    private static class ToastManagerHolder {
        private static ToastManager instance = new ToastManager(BaseApplication.getApplication());
    }

    public static void showText(String msg) {
        ToastManager manager = getInstance();

        manager.mToast.setText(msg);
        manager.mToast.show();

    }

    public static void showText(int msgid) {
        ToastManager manager = getInstance();

        manager.mToast.setText(msgid);
        manager.mToast.show();

    }
}
