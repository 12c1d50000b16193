/*
 * Starts the real splash activity against the local shop server. On success the splash finishes
 * and the home page opens as root. On failure it must close on an error alert and start nothing:
 * when the server is down, when every request redirects with no Location, and when the launch
 * config is not JSON. OtherConfigLaunch answers the config URL string resource from a static
 * field, so a test can point the splash at another config path.
 */
package com.syleria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysavio.meat.LaunchActivity;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.syleria.server.ShopServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLoadsTheConfigAndOpensTheHomePage() {
        ShopServer.start();
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The splash icon is reached as the first child of the first child of the content view.
        ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.app_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        BasePageActivity home = (BasePageActivity) AppDriver.follow(splash);
        assertTrue(splash.isFinishing());
        // The page opened from the splash must carry the isRoot flag.
        assertTrue(home.isRoot);
        List<String> texts = AppDriver.texts(home.getPageLayout());
        assertTrue(texts.toString(), texts.contains("Home") && texts.contains("New arrivals") && texts.contains("Shop by category"));
        assertTrue(((ViewGroup) home.findViewById(R.id.bbmeat_tabbar)).getChildCount() > 0);
    }

    @Test
    public void homePageThatDoesNotAnswerOrOnlyRedirectsClosesTheSplashWithTheError() throws IOException {
        // Starting and then stopping the shop server leaves nothing listening on its port for the
        // first case.
        ShopServer.start().stop();
        HttpServer redirects = null;
        try {
            splashClosesWithTheError();
            // A server that answers each request with a 302 and no Location: the app follows it to the base URL, which redirects again
            redirects = HttpServer.create(new InetSocketAddress("localhost", ShopServer.PORT), 0);
            redirects.createContext("/", ex -> { ex.sendResponseHeaders(302, -1); ex.close(); });
            redirects.start();
            splashClosesWithTheError();
        } finally {
            // The finally block always frees the port and restarts the shop server, even if an
            // assertion failed, so later tests find it running.
            if (redirects != null) redirects.stop(0);
            ShopServer.start();
        }
    }

    /** Starts the app and checks that its splash closes on the error alert, opening no page; the alert is then dismissed. */
    private static void splashClosesWithTheError() {
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waits until the splash starts finishing, then inspects the latest alert.
        AppDriver.await(splash::isFinishing);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Sorry, there was an error.  Please try again.", shadowOf(alert).getMessage());
        // A null next started activity means no page was opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        alert.dismiss();
    }

    @Test
    public void splashWithNoLaunchConfigUrlOpensTheHomePage() {
        ShopServer.start();
        // The static field must be set before the activity is built, because getResources reads it
        // when the config URL string is asked for. The value stays in place for later uses of this
        // class.
        OtherConfigLaunch.configUrl = "";
        Activity splash = Robolectric.buildActivity(OtherConfigLaunch.class).setup().get();
        BasePageActivity home = (BasePageActivity) AppDriver.follow(splash);
        assertTrue(splash.isFinishing());
        assertTrue(AppDriver.texts(home.getPageLayout()).contains("Home"));
    }

    @Test
    public void launchConfigThatIsNotJsonClosesTheSplash() {
        ShopServer.start();
        OtherConfigLaunch.configUrl = "/html";
        Activity splash = Robolectric.buildActivity(OtherConfigLaunch.class).setup().get();
        AppDriver.await(splash::isFinishing);
        // Idling lets any posted work run, so a page started late would still show up in the check
        // below.
        AppDriver.idle(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The splash of an app built with another launch config URL. */
    public static class OtherConfigLaunch extends LaunchActivity {
        static String configUrl;
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Built lazily on the first call and then cached, so every later call returns the same
            // wrapped Resources, made from the base assets, metrics and configuration.
            if (resources == null) resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // Only the config URL id is answered from configUrl; every other string comes
                    // from the base resources.
                    return id == R.string.bbmeat_app_config_url ? configUrl : super.getString(id);
                }
            };
            return resources;
        }
    }
}
