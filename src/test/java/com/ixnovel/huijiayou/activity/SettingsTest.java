/*
 * Drives the settings screen against the stub server. It covers the switches and their saved
 * settings, the default-fuel chooser filled from the server's list, the contact, about and spread
 * rows, and both outcomes of the version row. setUp gives each test a server and granted
 * permissions before start() builds a fresh screen. waitForDialog and TestSupport.idleUntil let
 * background work finish before anything is asserted.
 */
package com.ixnovel.huijiayou.activity;

import static com.ixnovel.huijiayou.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.TestSupport;
import com.ixnovel.huijiayou.utils.SettingUtils;
import com.ixnovel.utils.AppConfig;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept from setUp so a test can set the version the server reports before the screen starts.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.grantPermissions();
    }

    /**
     * Runs the full lifecycle, so the views exist and their listeners are set when this returns.
     */
    private static Activity_Settings start() {
        return Robolectric.buildActivity(Activity_Settings.class).setup().get();
    }

    /**
     * Checking isShowing as well keeps an earlier, already dismissed dialog from satisfying the
     * wait.
     */
    private static AlertDialog waitForDialog() {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSwitchesShowAndSaveTheirSettings() {
        // Stored as false first so the card switch starts off whatever an earlier test left
        // behind; money and site are expected to start on without being set.
        SettingUtils.setShowCard(false);
        Activity_Settings settings = start();
        assertEquals(Arrays.asList("返回", "设置"), TestSupport.texts(settings.findViewById(R.id.txt_title).getRootView()).subList(0, 2));
        SwitchButton card = (SwitchButton) settings.findViewById(R.id.switch_card);
        SwitchButton money = (SwitchButton) settings.findViewById(R.id.switch_money);
        assertFalse(card.isChecked());
        assertTrue(money.isChecked());
        assertTrue(((SwitchButton) settings.findViewById(R.id.switch_site)).isChecked());

        // Each click must write its setting at once: the card becomes shown and the money hidden.
        card.performClick();
        money.performClick();
        assertTrue(SettingUtils.showCard());
        assertFalse(SettingUtils.showMoney());
    }

    @Test
    public void theDefaultFuelIsChosenFromTheServersList() {
        Activity_Settings settings = start();
        TextView gasoline = (TextView) settings.findViewById(R.id.txt__default_gasoline);
        assertEquals("点击设置默认油品", gasoline.getText().toString());
        gasoline.performClick();
        // The server's list gives four entries with 95# at position 1; with no default saved yet,
        // position 0 is the checked one.
        ListView list = waitForDialog().getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("95#", list.getAdapter().getItem(1));
        assertEquals(0, list.getCheckedItemPosition());
        // Picking position 1 must update the row text and the saved default together.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("95#", gasoline.getText().toString());
        assertEquals("95#", SettingUtils.getDefaultGasoline().name);

        // shown again on the next visit, and checked in the list
        settings = start();
        gasoline = (TextView) settings.findViewById(R.id.txt__default_gasoline);
        assertEquals("95#", gasoline.getText().toString());
        gasoline.performClick();
        assertEquals(1, waitForDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void contactAboutAndSpreadOpenTheirTargets() {
        Activity_Settings settings = start();
        settings.findViewById(R.id.layout_contact).performClick();
        // The contact row starts a dial intent built from the tel string resource.
        assertEquals("tel:" + settings.getString(R.string.tel), shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.layout_about).performClick();
        Activity_About about = TestSupport.startNext(settings, Activity_About.class);
        assertEquals(Arrays.asList("返回", "关于", "附近加油站", "版本 1.0"), TestSupport.texts(about.findViewById(android.R.id.content)));

        settings.findViewById(R.id.layout_spread).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(Activity_WebView.class.getName(), web.getComponent().getClassName());
        // The spread row opens the in-app web view on the configured URL, passed under KEY_URL.
        assertEquals(AppConfig.URLS.SPREADURL, web.getStringExtra(Activity_WebView.KEY_URL));
    }

    @Test
    public void theVersionRowSaysWhenTheAppIsUpToDate() {
        // Version code 1 named 1.0 counts as current, so no dialog comes; the result appears in
        // the version text, which is waited on until it becomes visible.
        server.setVersion(1, "1.0");
        Activity_Settings settings = start();
        settings.findViewById(R.id.layout_version).performClick();
        final TextView version = (TextView) settings.findViewById(R.id.txt_version);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return version.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("已是最新版本1.0", version.getText().toString());
    }

    @Test
    public void aDownloadThatFailsTheSignatureCheckIsDeleted() {
        // Code 2 is newer, so a confirm dialog asks about 1.1; confirming starts the download,
        // which this test expects to fail the signature check and end in the failure toast.
        server.setVersion(2, "1.1");
        Activity_Settings settings = start();
        settings.findViewById(R.id.layout_version).performClick();
        AlertDialog confirm = waitForDialog();
        assertTrue(TestSupport.texts(confirm.getWindow().getDecorView()).contains("检测到最新版1.1,是否更新?"));
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "更新失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No .apk may be left in external storage; listFiles gives null when the folder is
        // missing, which is treated as empty.
        File[] left = Environment.getExternalStorageDirectory().listFiles();
        for (File file : left == null ? new File[0] : left) {
            assertFalse(file.getName(), file.getName().endsWith(".apk"));
        }
        // A download that failed the check must not lead to any started activity, such as an
        // installer.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }
}
