/*
 * Base for screens: the final onCreate runs a fixed sequence of hooks, layout inflation, the
 * permission request, AQuery creation, title bar wiring and finally init. Subclasses supply the
 * layout id and init, and may override getPermissions and the before/after hooks. Two lazily built
 * progress dialogs are cached per activity until dismissDialog clears them. The activity passes
 * itself to CustomProgress as the cancel listener, so cancelling the default dialog aborts the
 * pending AjaxCallback. Permission results are forwarded to EasyPermissions, which calls back
 * onPermissionsGranted or onPermissionsDenied.
 */
package com.ixnovel.utils.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.ixnovel.utils.DialogHelp;
import com.ixnovel.utils.RUtils;
import com.ixnovel.utils.Utils;
import com.ixnovel.utils.dialog.CustomProgress;
import com.ixnovel.utils.dialog.MyProgressDialog;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity implements DialogInterface.OnCancelListener,
        EasyPermissions.PermissionCallbacks {
    protected AQuery aq;
    /**
     * 请求权限
     */
    private static final int REQUESTCODE_PERMISSIONS_LOCATION = 101;
    protected AjaxCallback callback;

    /**
     * Subclasses cannot override this, so the step order is fixed. Any exception is rethrown
     * unchecked rather than leaving a half-initialised screen.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        try {
            // Runs before super.onCreate, so the content view and aq do not exist yet.
            beforeOnCreate();

            super.onCreate(savedInstanceState);

            afterOnCreate();
            setContentView(getLayoutResID());

            requestPermissions();
            // aq is assigned before initActionBar and init, so both may use it; in the
            // before/after hooks it is still null.
            aq = new AQuery(this);

            initActionBar();

            init();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    protected abstract int getLayoutResID();

    protected abstract void init();


    protected void beforeOnCreate() {

    }

    protected void afterOnCreate() {

    }

    /**
     * 初始化Actionbar
     */
    protected void initActionBar() {

        // Ids are resolved by name, so a layout without img_back or txt_title still works; the
        // code treats a value of zero or less as not found.
        int backimg_id = RUtils.getValueByName("id", "img_back", this);
        int title_id = RUtils.getValueByName("id", "txt_title", this);
        if (backimg_id > 0) {
            View view = findViewById(backimg_id);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }

        if (title_id > 0) {
            TextView title = (TextView) findViewById(title_id);
            if (title != null) {
                title.setText(getTitle());
            }
        }
    }

    /**
     * 当点击手机back键时走
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first cancels a visible number dialog and consumes the event; only otherwise does
        // the default back handling run.
        boolean isKill = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (numdialog != null && numdialog.isShowing()) {
                numdialog.cancel();
                isKill = true;
            }
        }
        if (!isKill) {
            isKill = super.onKeyDown(keyCode, event);
        }
        return isKill;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 转发到EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shows the settings dialog only when some permission is permanently denied; an ordinary
        // denial does nothing here and the request is not repeated.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限提示")
                    .setRationale("还有权限未打开,请到安全中心打开权限,否则程序无法正常运行")
                    .build().show();

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The default of null means no permissions are requested; requestPermissions skips null or
     * empty arrays.
     */
    protected String[] getPermissions() {
        return null;
    }

    /**
     * 权限申请
     */
    protected void requestPermissions() {

        String[] perms = getPermissions();
        if (!Utils.isNullOrEmpty(perms)) {
            if (!EasyPermissions.hasPermissions(this, perms)) {
                // Every subclass uses the same request code, whatever permissions it asks for.
                EasyPermissions.requestPermissions(this, "请打开权限",
                        REQUESTCODE_PERMISSIONS_LOCATION, perms);
            }
        }
    }


    @Override
    public void onCancel(DialogInterface mDialogInterface) {
        // Aborts the in-flight request, then drops the reference so a later cancel does not abort
        // it again.
        if (callback != null) {
            callback.abort();
        }
        callback = null;
    }

    /**
     * 默认的进度条
     */
    private Dialog dialog;

    /**
     * 数字进度条
     */
    private MyProgressDialog numdialog;

    public Dialog getDialog() {
        return getDialog("请稍后...");
    }

    /**
     * 进度条
     *
     * @param msg
     * @return
     */
    public Dialog getDialog(String msg) {
        // The message is used only when the dialog is first built; later calls with another
        // message return the cached dialog unchanged until dismissDialog resets it.
        if (dialog == null) {
            dialog = CustomProgress.getDialog(this, msg, false, this, false);
        }
        return dialog;
    }

    public ProgressDialog getNumDialog() {
        if (numdialog == null) {
            numdialog = DialogHelp.getNumDialog(this, "请稍后...");
        }
        return numdialog;
    }

    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Cleared so the next getDialog or getNumDialog builds a fresh dialog, which picks up a
        // new message.
        dialog = null;

        if (numdialog != null) {
            if (numdialog.isShowing()) {
                numdialog.dismiss();
            }
        }
        numdialog = null;
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
