/*
 * A plain ProgressDialog that can only be built through getDialog, which sets its message and
 * cancel behaviour in one call.
 */
package com.ixnovel.utils.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 等待对话框
 */
public class CustomProgress extends ProgressDialog {

    private CustomProgress(Context context) {
        super(context);
    }

    public static CustomProgress getDialog(Context context, String message, boolean cancelable,
                                           DialogInterface.OnCancelListener cancelListener, boolean canceledOnTouchOutside) {
        CustomProgress dialog = new CustomProgress(context);
        dialog.setMessage(message);
        // cancelable governs back presses, canceledOnTouchOutside outside taps; cancelListener
        // runs on either kind of cancel.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
