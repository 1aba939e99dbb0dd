/*
 * Drives the app end to end inside Robolectric rather than asserting much: main runs the nested
 * Run class through JUnit, prints any failure traces and exits with 0 on success or 1 otherwise.
 * Run starts the stub server, gets past the welcome screen, waits for the main screen's map to
 * gain markers and prints the text of each screen and marker.
 */
package com.ixnovel.huijiayou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.ixnovel.huijiayou.activity.Activity_Main;
import com.ixnovel.huijiayou.activity.Activity_Welcome;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The start (not a test): runs the app in Robolectric, its host here, with the stub server
 * in-process, and prints each screen it reaches. mvn -B test-compile exec:exec
 */
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            // The port comes from the jiayouzhan.port system property.
            StubServer.startOnce(Integer.getInteger("jiayouzhan.port"));
            // the user allows what the app asks for
            TestSupport.grantPermissions();
            Activity_Welcome welcome = Robolectric.buildActivity(Activity_Welcome.class).setup().get();
            print(welcome);
            TestSupport.idleFor(2100);
            // No started activity after the delay means the guide is showing, so it is tapped
            // through; otherwise the welcome screen moved on by itself.
            if (shadowOf(welcome).peekNextStartedActivity() == null) {
                BGABanner guide = (BGABanner) welcome.findViewById(R.id.banner_guide_background);
                System.out.println("  guide: " + guide.getItemCount() + " pages, then enter");
                welcome.findViewById(R.id.btn_guide_enter).performClick();
            }
            Activity_Main main = TestSupport.startNext(welcome, Activity_Main.class);
            final ViewGroup mapView = (ViewGroup) main.findViewById(R.id.mapView);
            // Markers appear asynchronously, so printing waits until the map view has children.
            TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return mapView.getChildCount() > 0;
                }
            });
            print(main);
            for (int i = 0; i < mapView.getChildCount(); i++) {
                View marker = mapView.getChildAt(i);
                System.out.println("  marker: " + marker.getContentDescription() + " " + TestSupport.texts(marker));
            }
        }

        /**
         * Prints the activity's class name and the texts found in its whole window.
         */
        private static void print(Activity activity) {
            System.out.println(activity.getClass().getSimpleName() + ": " + TestSupport.texts(activity.getWindow().getDecorView()));
        }
    }
}
