/*
 * Shows the about screen from the activity_about layout and fills its version text view with a
 * fixed prefix followed by the installed version name.
 */
package com.ixnovel.huijiayou.activity;

import android.widget.TextView;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.utils.VersionUtils;
import com.ixnovel.utils.base.BaseActivity;

/**
 * 关于:应用名和版本
 */
public class Activity_About extends BaseActivity {
    @Override
    protected int getLayoutResID() {
        return R.layout.activity_about;
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.txt_version)).setText("版本 " + VersionUtils.getVersionName(this));
    }
}
