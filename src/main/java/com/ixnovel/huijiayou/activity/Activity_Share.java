/*
 * Shows the share layout and does no setup of its own, since init is empty.
 */
package com.ixnovel.huijiayou.activity;

import com.ixnovel.huijiayou.R;
import com.ixnovel.utils.base.BaseActivity;

public class Activity_Share extends BaseActivity {
    @Override
    protected int getLayoutResID() {
        return R.layout.layout_share;
    }

    @Override
    protected void init() {
    }
}
