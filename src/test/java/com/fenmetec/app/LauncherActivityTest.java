/*
 * Launches the app through its launch intent with both location permissions already granted, then
 * checks the hand-off: after one second of main-looper time, LauncherActivity has started
 * HZActivity and is finishing. The main screen built from that intent must show three bottom tabs,
 * the first 首页 and the last 我的.
 */
package com.fenmetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.app.activity.LauncherActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void firstLaunchOpensMainScreenWithThreeTabs() {
        // The permissions are granted before launch, so the request path is not exercised here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        // Runs the main-looper tasks due within one second, which must include the start of the
        // main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LauncherActivity launcher = controller.get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HZActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // HZActivity is built from the captured intent, so it receives whatever extras the
        // launcher set.
        HZActivity main = Robolectric.buildActivity(HZActivity.class, next).setup().get();
        LinearLayout tabs = main.findViewById(R.id.hz_tab);
        assertEquals(3, tabs.getChildCount());
        assertEquals("首页", ((TextView) tabs.getChildAt(0).findViewById(R.id.tabName)).getText().toString());
        assertEquals("我的", ((TextView) tabs.getChildAt(2).findViewById(R.id.tabName)).getText().toString());
    }
}
