/*
 * Covers the app's hooks into outside services under Robolectric. Scanning goes through a scan
 * activity whose result is handed back to the page. Push and analytics are checked through static
 * state that the test resets first. Pings are read from the shop server's record in
 * WalletPages.nanigans, and MainApplication.onCreate is called directly to replay app start with
 * chosen preferences.
 */
package com.syleria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.cysavio.meat.AppConstants;
import com.cysavio.meat.LaunchActivity;
import com.ebay.redlasersdk.RedLaserScanActivity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.kahuna.sdk.KahunaAnalytics;
import com.syleria.pagetypes.CustomActivity;
import com.syleria.pagetypes.NMRProductPageActivity;
import com.syleria.server.ShopServer;
import com.syleria.server.WalletPages;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Barcode scan, push, analytics and the tab action. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @After
    public void nothingToScan() {
        // The scan activity's barcode is static; clearing it keeps one test's scan out of the
        // next.
        RedLaserScanActivity.setBarcode(null);
    }

    // No action of the app starts the scan (no ActionMethodType names one), so the test starts it as that action would.
    private static void scan(Activity page, String barcode) {
        RedLaserScanActivity.setBarcode(barcode);
        page.startActivityForResult(new Intent(page, RedLaserScanActivity.class), AppConstants.SCAN_RESULT);
        // deliver passes the scan activity's result back to the page, as a return from it would,
        // so the page handles the barcode.
        AppDriver.deliver(page, AppDriver.follow(page));
    }

    @Test
    public void aScannedBarcodeOpensTheProductItBelongsTo() {
        Activity home = AppDriver.launch();
        scan(home, "0840012310007");
        Activity product = AppDriver.follow(home);
        assertEquals(NMRProductPageActivity.class, product.getClass());
        assertTrue(AppDriver.texts(product.getWindow().getDecorView()).contains("Red Wrap Dress"));
    }

    @Test
    public void anUnknownBarcodeShowsTheServersMessage() {
        Activity home = AppDriver.launch();
        scan(home, "0000000000000");
        assertEquals("Sorry, no product has the barcode 0000000000000.", shadowOf(AppDriver.alert()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void openedNotificationsOpenTheAppAtLaunchAndPushIsEnabledOnTheFirstLaunchOnly() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Push is turned off while preferences already exist, and onCreate leaves it off.
        PushManager.disablePush();
        app.onCreate();
        assertFalse(PushManager.shared().getPreferences().isPushEnabled());
        // Clearing the preferences file makes the next onCreate behave as a first launch, which
        // enables push.
        app.getSharedPreferences(MainApplication.PREF_FILE, Context.MODE_PRIVATE).edit().clear().commit();
        app.onCreate();
        assertTrue(PushManager.shared().getPreferences().isPushEnabled());

        Intent launch = null;
        // Each opened-notification broadcast must bring up LaunchActivity in a new task, clearing
        // any activities above it.
        for (String opened : new String[]{"com.urbanairship.push.NOTIFICATION_OPENED", "com.kahuna.sdk.push.clicked"}) {
            app.sendBroadcast(new Intent(opened));
            // idle(100) gives the receiver time to run before the started intent is read.
            AppDriver.idle(100);
            launch = shadowOf(app).getNextStartedActivity();
            assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags());
        }
        // The server is started before the launch intent is followed, since the launch page loads
        // home from it.
        ShopServer.start();
        Activity home = AppDriver.follow(AppDriver.start(launch));
        assertTrue(AppDriver.texts(home.getWindow().getDecorView()).contains("Home"));
    }

    @Test
    public void analyticsReachTheOptedInPlatformsAndNanigansPingsReachTheServer() {
        // The analytics counters are static, so they are zeroed to count only this launch.
        EasyTracker.activities.clear();
        FlurryAgent.pageViews = FlurryAgent.openSessions = 0;
        KahunaAnalytics.started = false;
        Activity home = AppDriver.launch();
        assertTrue(EasyTracker.activities.contains(home.getClass().getName()));
        assertTrue(FlurryAgent.openSessions > 0 && FlurryAgent.pageViews > 0);
        assertTrue(KahunaAnalytics.started);

        // A device id unique to this run keeps pings from other tests out of the counts.
        String device = "device-" + System.nanoTime();
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // Clearing this file makes the app treat the next start as an install.
        home.getSharedPreferences("com.syleria.NANIGANS", Context.MODE_PRIVATE).edit().clear().commit();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        AppDriver.signIn(home);
        // The install, daily-visit and new-user pings arrive asynchronously, each exactly once.
        AppDriver.await(() -> pings(device, "install", "main") == 1 && pings(device, "visit", "dau") == 1 && pings(device, "user", "newuser") == 1);
        // A second start adds a visit but no second install.
        app.onCreate();
        AppDriver.await(() -> pings(device, "visit", "dau") == 2);
        assertEquals(1, pings(device, "install", "main"));
    }

    /**
     * Counts recorded pings whose nan_aid, type and name all match.
     */
    private static int pings(String device, String type, String name) {
        int n = 0;
        for (Map<String, String> p : WalletPages.nanigans) {
            if (device.equals(p.get("nan_aid")) && type.equals(p.get("type")) && name.equals(p.get("name"))) n++;
        }
        return n;
    }

    @Test
    public void theMoreTabRunsMyTabActionWhichOpensCustomActivity() {
        Activity home = AppDriver.launch();
        ((ViewGroup) home.findViewById(R.id.bbmeat_tabbar)).getChildAt(4).performClick();
        Activity custom = AppDriver.follow(home);
        assertEquals(CustomActivity.class, custom.getClass());
        assertTrue(AppDriver.texts(custom.getWindow().getDecorView()).contains("I did some stuff!"));
    }
}
