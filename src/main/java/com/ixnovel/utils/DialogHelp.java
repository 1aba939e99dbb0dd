/*
 * Factories for common dialogs. All but the progress dialog return an AlertDialog.Builder, so
 * callers can add settings before calling show or create.
 */
package com.ixnovel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixnovel.utils.dialog.MyProgressDialog;

public class DialogHelp {

    /**
     * 带数字的横向进度条
     */
    public static MyProgressDialog getNumDialog(Context context, String message) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        // Horizontal style shows a bar with numeric progress instead of a spinner.
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(message);
        // Outside taps do not close it, but back still cancels unless the caller also makes it not
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String message, DialogInterface.OnClickListener onOkClickListener) {
        // Cancel has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", onOkClickListener)
                .setNegativeButton("取消", null);
    }

    public static AlertDialog.Builder getSingleChoiceDialog(Context context, String[] items, int selectedPosition, DialogInterface.OnClickListener onClickListener) {
        // A selectedPosition of -1 checks nothing; each tap calls the listener with the row index
        // and leaves the dialog open.
        return new AlertDialog.Builder(context).setSingleChoiceItems(items, selectedPosition, onClickListener);
    }

    public static AlertDialog.Builder getPopupDialog(Context context, String[] items, DialogInterface.OnClickListener onClickListener) {
        // A tap reports the row index and closes the dialog.
        return new AlertDialog.Builder(context).setItems(items, onClickListener);
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(message);
    }

    public static AlertDialog.Builder getDialog(Context context, String message,
                                                String positiveText, DialogInterface.OnClickListener positiveListener,
                                                String negativeText, DialogInterface.OnClickListener negativeListener,
                                                String neutralText, DialogInterface.OnClickListener neutralListener) {
        // A button whose text is null is left out, so one method covers one, two or three buttons.
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setNeutralButton(neutralText, neutralListener);
    }
}
