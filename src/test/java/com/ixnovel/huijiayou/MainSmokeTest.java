package com.ixnovel.huijiayou;

import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.MapView;
import com.ixnovel.huijiayou.activity.Activity_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainSmokeTest {
    @Test
    public void start() {
        TestSupport.server();
        TestSupport.grantPermissions();
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        final MapView mapView = (MapView) main.findViewById(R.id.mapView);
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return mapView.getChildCount() > 0;
            }
        });
        System.out.println(TestSupport.texts(main.getWindow().getDecorView()));
        for (int i = 0; i < mapView.getChildCount(); i++) System.out.println(mapView.getChildAt(i).getContentDescription());
        assertTrue(mapView.getChildCount() > 0);
    }
}
