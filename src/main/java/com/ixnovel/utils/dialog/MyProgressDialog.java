/*
 * A ProgressDialog that shows progress as megabytes instead of a percentage. It uses reflection on
 * ProgressDialog's private fields to capture the percent TextView and the progress bar, and swaps
 * the internal view-update Handler for one that writes "x.xxMB/y.yyMB". init runs 20 ms after
 * construction and again in onCreate. If any reflective step throws, the exception is printed and
 * the stock display stays.
 */
package com.ixnovel.utils.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnovel.utils.Utils;

import java.lang.reflect.Field;

/**
 * 自定义progressdialog
 *
 */
@SuppressWarnings("rawtypes")
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        // A theme of -1 is passed straight to the ProgressDialog constructor.
        this(context, -1);
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);

        // 等待对话框内部控件创建完成后再替换
        Utils.postDelayed(new Runnable() {

            @Override
            public void run() {
                init();
            }
        }, 20);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate makes the dialog's own handler: replace it again whenever the dialog is created
        init();
    }

    /**
     * Fixed to ProgressDialog.class because getDeclaredField finds only fields declared on that
     * exact class, not ones inherited from it.
     */
    @SuppressWarnings("unchecked")
    Class cls_pd = ProgressDialog.class;
    TextView mProgressPercent2;
    ProgressBar mProgressbar2;
    Handler handler;

    public void init() {
        try {
            //private TextView mProgressPercent;
            Field field_tv = cls_pd.getDeclaredField("mProgressPercent");
            // getDeclaredField throws NoSuchFieldException rather than returning null, so a
            // missing field jumps to the catch and skips all later steps.
            if (field_tv != null) {
                field_tv.setAccessible(true);
                Object _mProgressPercent = field_tv.get(this);
                if (_mProgressPercent != null && _mProgressPercent instanceof TextView) {
                    mProgressPercent2 = (TextView) _mProgressPercent;
                }
            }
            //private ProgressBar mProgress;
            Field field_pb = cls_pd.getDeclaredField("mProgress");
            if (field_pb != null) {
                field_pb.setAccessible(true);
                Object _mPb = field_pb.get(this);
                if (_mPb != null && _mPb instanceof ProgressBar) {
                    mProgressbar2 = (ProgressBar) _mPb;
                }
            }

            // 以MB显示进度,替换原来的百分比
            handler = new Handler() {

                public void handleMessage(Message msg) {
                    // Progress and max are treated as byte counts: progress 5242880 with max
                    // 10485760 displays "5.00MB/10.00MB" in bold.
                    int progress = mProgressbar2.getProgress();
                    int max = mProgressbar2.getMax();
                    // When max is 0, or the percent view was not found, nothing is written.
                    if (max != 0 && mProgressPercent2 != null) {
                        SpannableString tmp = new SpannableString(String.format("%.2fMB/%.2fMB",
                                progress / 1024d / 1024d, max / 1024d / 1024d));
                        tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mProgressPercent2.setText(tmp);
                        mProgressPercent2.invalidate();
                    }
                }
            };

            Field field_handler = cls_pd.getDeclaredField("mViewUpdateHandler");
            if (field_handler != null) {
                field_handler.setAccessible(true);
                // From here on, ProgressDialog's own progress updates go to this handler, so the
                // percent text shows megabytes.
                field_handler.set(this, handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
