/*
 * Tests the launch screen: the splash image, the first-run guide and its entry button, the
 * later-run jump straight to the main screen, the device codes posted to the server, and the
 * settings dialog after a refused permission. TestSupport.idleFor advances time by hand so the
 * splash delay passes at once. deviceInfo builds the screen and waits until the stub server has
 * recorded the DeviceInfo request, then returns its fields.
 */
package com.ixnovel.huijiayou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;
import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.TestSupport;
import com.ixnovel.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    /**
     * Kept from setUp so deviceInfo can read the requests the screen sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @Test
    public void theFirstRunShowsTheGuideWhoseButtonEntersMain() {
        TestSupport.grantPermissions();
        Activity_Welcome welcome = Robolectric.buildActivity(Activity_Welcome.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.image).getVisibility());
        // After 2100 ms of idle time on a first run, the image must be hidden for the guide and no
        // activity started yet.
        TestSupport.idleFor(2100);
        assertEquals(View.GONE, welcome.findViewById(R.id.image).getVisibility());
        assertNull(shadowOf(welcome).peekNextStartedActivity());

        // the guide pages, in order
        BGABanner banner = (BGABanner) welcome.findViewById(R.id.banner_guide_background);
        int[] pages = new int[banner.getItemCount()];
        for (int i = 0; i < pages.length; i++) {
            // Reads the resource each page's bitmap was made from, so the order check does not
            // depend on pixels.
            pages[i] = shadowOf(((BitmapDrawable) banner.getItemImageView(i).getDrawable()).getBitmap()).getCreatedFromResId();
        }
        assertTrue(Arrays.equals(new int[]{R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3}, pages));

        welcome.findViewById(R.id.btn_guide_enter).performClick();
        TestSupport.startNext(welcome, Activity_Main.class);
        // Entering saves isFirstShow as the string false, the same value the later-run test stores
        // to skip the guide.
        assertEquals("false", ACache.get().getAsString("isFirstShow"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aLaterRunGoesToMainWithoutTheGuide() {
        TestSupport.grantPermissions();
        ACache.get().put("isFirstShow", "false");
        Activity_Welcome welcome = Robolectric.buildActivity(Activity_Welcome.class).setup().get();
        TestSupport.idleFor(2100);
        // On a later run the image stays visible and the main screen starts straight from the
        // splash.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.image).getVisibility());
        TestSupport.startNext(welcome, Activity_Main.class);
        assertTrue(welcome.isFinishing());
    }

    private Map<String, String> deviceInfo() {
        // Building the activity is enough to send the request; the activity itself is not kept.
        Robolectric.buildActivity(Activity_Welcome.class).setup();
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastRequest("DeviceInfo") != null;
            }
        });
        return server.lastRequest("DeviceInfo");
    }

    @Test
    public void theDevicesCodesArePosted() {
        TestSupport.grantPermissions();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The ids set on the shadow telephony manager must come back unchanged in the posted
        // fields, next to the OS release.
        shadowOf(telephony).setDeviceId("860000000000001");
        shadowOf(telephony).setSubscriberId("460001234567890");
        Map<String, String> request = deviceInfo();
        assertEquals("860000000000001", request.get("devicecode"));
        assertEquals("460001234567890", request.get("simcode"));
        assertEquals(Build.VERSION.RELEASE, request.get("phonesystem"));
    }

    @Test
    public void withoutThePhoneStatePermissionTheCodesAreEmptyButStillPosted() {
        // No permissions are granted here, so the ids cannot be read; the request must still go
        // out, with empty strings.
        Map<String, String> request = deviceInfo();
        assertEquals("", request.get("devicecode"));
        assertEquals("", request.get("simcode"));
    }

    @Test
    public void aPermissionDeniedForGoodShowsTheSettingsDialog() {
        Activity_Welcome welcome = Robolectric.buildActivity(Activity_Welcome.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // Every requested permission is answered as denied, to reach the dialog for a refusal.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The permission request also appears as a started activity; taking it off the queue lets
        // the later read find the settings intent.
        shadowOf(welcome).getNextStartedActivity(); // the system's permission request
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("权限提示"));
        dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // A short idle lets the click's work run before the started intent is read.
        TestSupport.idleFor(10);
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must point at this app's details page through its package URI.
        assertEquals("package:com.ixnovel.huijiayou", settings.getDataString());
    }
}
