/*
 * Robolectric tests that open the product page for /product/100 and check each way of sharing it:
 * the email chooser, a Facebook feed post, a Twitter post behind an OAuth login, and a Pinterest
 * pin intent. Facebook runs on stub classes whose static user decides whether sign-in succeeds, so
 * each test clears that user and the recorded Graph requests first. The Twitter tests do the web
 * view's part by hand: one fetches the authorize URL and feeds its redirect target to the web view
 * client, the other feeds a callback without a verifier. Every expected link is built from LINK.
 */
package com.syleria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.cysavio.meat.PageFactory;
import com.facebook.Request;
import com.facebook.Session;
import com.syleria.activity.FacebookLink;
import com.syleria.activity.TwitterLoginActivity;
import com.syleria.util.BasicUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a product page by email, Facebook, Twitter and Pinterest. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    private static final String LINK = "http://localhost:" + Integer.getInteger("shop.port", 8642) + "/product/100";
    private Activity product;

    @Before
    public void openProduct() {
        // Session's user and Request.executed are static, so a user or request left over from an
        // earlier test would change what the Facebook share does and what index 0 holds.
        Session.setUser(null);
        Request.executed.clear();
        // The launcher activity starts first, and the ProductPage intent for /product/100 is built
        // from it; every test taps on this activity.
        product = AppDriver.start(PageFactory.createRequestPageIntent(AppDriver.launch(), "ProductPage", "/product/100"));
    }

    /** The device's Facebook user is the one a test sets. */
    @After
    public void signOutOfFacebook() {
        Session.setUser(null);
    }

    @Test
    public void emailInviteOpensTheSendChooserWithTheProduct() {
        AppDriver.tap(product, "share-email");
        // getNextStartedActivity takes the next intent the app started, which here is the chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT, so the subject and body are read
        // from the inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Red Wrap Dress", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Check out this product:\nRed Wrap Dress\n\nLink:\n" + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookInvitePostsTheLinkOnceTheUserSignsIn() {
        AppDriver.tap(product, "share-facebook");
        // With no user set, the stub session fails to open, so the followed activity finishes and
        // no Graph request is recorded.
        Activity refused = AppDriver.follow(product);
        assertTrue(refused.isFinishing());
        assertTrue(Request.executed.isEmpty());

        // Setting a user makes the same tap succeed; the map supplies the fields a me-request
        // returns.
        Session.setUser(Map.of("id", "1001", "first_name", "Ann", "last_name", "Lee", "email", "ann@example.com", "birthday", "04/12/1990", "gender", "female"));
        AppDriver.tap(product, "share-facebook");
        Activity link = AppDriver.follow(product);
        assertEquals(FacebookLink.class, link.getClass());
        assertEquals("Facebook post successful!", ShadowToast.getTextOfLatestToast());
        // The only recorded request is the feed post, carrying the product link and its title as
        // description.
        assertEquals("me/feed", Request.executed.get(0).getGraphPath());
        assertEquals(LINK, Request.executed.get(0).getParameters().getString("link"));
        assertEquals("Red Wrap Dress", Request.executed.get(0).getParameters().getString("description"));
        assertTrue(link.isFinishing());
    }

    @Test
    public void twitterInviteLogsInThroughOAuthAndThenPosts() throws Exception {
        AppDriver.tap(product, "share-twitter");
        Activity login = AppDriver.follow(product);
        assertEquals(TwitterLoginActivity.class, login.getClass());
        // The login activity creates its WebView asynchronously, and the first URL it loads is the
        // service's authorize page.
        WebView web = (WebView) AppDriver.awaitFirst(login.getWindow().getDecorView(), v -> v instanceof WebView);
        AppDriver.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The web view's part: the service's authorize page sends the browser on to the app's callback
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are turned off so the Location header of the authorize page's redirect can be
        // read; that URL is the app callback the web view client must intercept.
        authorize.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().onPageStarted(web, authorize.getHeaderField("Location"), null);
        AppDriver.await(login::isFinishing);
        assertTrue(BasicUtil.hasTwitterAccountCredentials(product));

        // The credentials stored by the login let this tap post at once without opening the login
        // again.
        AppDriver.tap(product, "share-twitter");
        AppDriver.await(() -> "Twitter upload successful!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTwitterLoginThatIsNotAuthorizedStoresNoCredentials() {
        AppDriver.tap(product, "share-twitter");
        Activity login = AppDriver.follow(product);
        WebView web = (WebView) AppDriver.awaitFirst(login.getWindow().getDecorView(), v -> v instanceof WebView);
        AppDriver.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The callback comes back without the verifier the service gives when the user allows the app
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.callback-host.example/twitter-callback", null);
        // The neutral button closes the error dialog and ends the login with RESULT_CANCELED.
        AlertDialog refused = AppDriver.alert();
        assertEquals("The application couldn't communicate with Twitter. Please try again later.", shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(BasicUtil.hasTwitterAccountCredentials(product));
    }

    @Test
    public void aTwitterPostIsRefusedWithoutAValidLogin() {
        // Stored credentials the service will not accept make the tap try to post directly; it
        // fails with a toast, and no login activity is started.
        BasicUtil.storeUserTwitterAccountCredentials(product, "revoked-token", "revoked-secret");
        AppDriver.tap(product, "share-twitter");
        AppDriver.await(() -> "There was an issue uploading to Twitter. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pinterestButtonPinsTheProductsTitleImageAndLink() {
        // The pin button is clicked by its view id rather than through AppDriver.tap.
        product.findViewById(R.id.pin_it).performClick();
        Intent pin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Red Wrap Dress", pin.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(LINK, pin.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(LINK.replace("product/100", "img/p100.png"), pin.getStringExtra("com.pinterest.EXTRA_IMAGE"));
    }
}
