/*
 * Runs the cart's wallet checkout against the local shop server. The wallet classes' static
 * setters decide which masked and full wallets the flow gets back. cartWith posts a cart line over
 * HTTP and opens the cart tab; tapWallet sends a down/up touch pair to the cover laid over the
 * Wallet button. The main test goes from cart to confirm page to placed order, then checks the
 * order the server recorded and the hits the analytics classes collected. @After clears both
 * static wallets so one test's wallets cannot leak into the next.
 */
package com.syleria;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.CartPageActivity;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.wallet.Address;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.ProxyCard;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletActivity;
import com.kahuna.sdk.KahunaAnalytics;
import com.syleria.server.ShopServer;
import com.syleria.server.WalletPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleWalletTest {

    @After
    public void unpaid() {
        WalletActivity.setMaskedWallet(null);
        WalletActivity.setFullWallet(null);
    }

    @Test
    public void payingWithWalletTurnsTheCartIntoTheConfirmPageAndPlacesTheOrder() throws Exception {
        Activity home = AppDriver.launch();
        AppDriver.signIn(home);
        // Signing in first matters: signed out, the first wallet tap only shows the login alert,
        // as the second test checks.
        Activity cart = cartWith(home, "sku=100-Red-S&qty=2");
        WalletActivity.setMaskedWallet(new MaskedWallet("gtx-7"));
        Address ship = new Address("Ann Lee", "12 W 31st St", "Apt 4", "New York", "NY", "10001", "US", "212-555-0147");
        // The full wallet repeats the masked wallet's transaction id and uses the same address for
        // shipping and billing.
        WalletActivity.setFullWallet(new FullWallet("gtx-7", new ProxyCard("5105105105105100", "737", 8, 2029), ship, ship));

        tapWallet(cart);
        // follow opens the activity the wallet tap started, and deliver returns it to the cart.
        // The cart is then expected to start the confirm page, which the next follow opens.
        AppDriver.deliver(cart, AppDriver.follow(cart));
        CartPageActivity confirm = (CartPageActivity) AppDriver.follow(cart);
        List<String> texts = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("CONFIRM ORDER") && texts.contains("Change") && texts.contains("Confirm Order"));
        // On the confirm page the Wallet button container must be hidden, leaving Change and
        // Confirm Order as the controls.
        assertEquals(View.GONE, confirm.findViewById(R.id.wallet_button_fragment_container).getVisibility());

        AppDriver.tapText(confirm, "Confirm Order");
        AppDriver.deliver(confirm, AppDriver.follow(confirm));
        AppDriver.await(() -> AppDriver.texts(confirm.getWindow().getDecorView()).contains("ORDER PLACED"));
        // The shared orders list may hold earlier tests' orders, so the last entry is taken as
        // this one.
        Map<String, String> order = WalletPages.orders.get(WalletPages.orders.size() - 1);
        assertEquals("5105105105105100", order.get("cc[number]"));
        assertEquals("New York", order.get("address[shipping][city]"));
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).toString().contains("Thank you! Order " + order.get("order") + " is placed."));
        // The status of the most recent payment notification must be 1.
        assertEquals(1, Wallet.Payments.notified.get(Wallet.Payments.notified.size() - 1).getStatus());
        // The receipt reports the sale: a GA transaction and page view, a Flurry event, a Kahuna engagement and a Nanigans purchase.
        assertTrue(Tracker.hits.stream().anyMatch(h -> "transaction".equals(h.get("&t")) && order.get("order").equals(h.get("&ti"))));
        // reduce keeps the last appview hit, so this checks the screen name sent most recently.
        assertEquals("Order confirmation", Tracker.hits.stream().filter(h -> "appview".equals(h.get("&t"))).reduce((x, y) -> y).get().get("&cd"));
        assertEquals(order.get("order"), FlurryAgent.eventParams.get("GoogleWallet_Checkout").get("orderNumber"));
        assertTrue(KahunaAnalytics.events.contains("EVENT_ORDER_PLACED"));
        // This is polled rather than asserted once, since the purchase ping may reach the server
        // after the receipt text appears. The title and quantity 2 must match the cart line added
        // above.
        AppDriver.await(() -> WalletPages.nanigans.stream().anyMatch(p -> "purchase".equals(p.get("type")) && "Red Wrap Dress".equals(p.get("sku")) && "2".equals(p.get("qty"))));
    }

    @Test
    public void signedOutTheFirstTapShowsTheLoginMessageAndWalletStaysClosed() throws Exception {
        Activity home = AppDriver.launch();
        Activity cart = cartWith(home, "sku=201-White-M&qty=1");
        tapWallet(cart);
        // With no sign-in, the tap must show the login message and start nothing.
        assertEquals(cart.getString(R.string.google_wallet_login_message), shadowOf(AppDriver.alert()).getMessage().toString());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void theConfirmActivityShowsTheReviewFragmentForTheMaskedWalletGiven() throws Exception {
        Activity home = AppDriver.launch();
        // The activity class is named by string, with its trailing underscore, and the masked
        // wallet is passed as the maskedWallet extra.
        Intent intent = new Intent().setClassName(home, "com.cysavio.meat.pagetypes.GoogleWalletConfirmActivity_").putExtra("maskedWallet", new MaskedWallet("gtx-9"));
        Activity confirm = AppDriver.start(intent);
        // The review fragment's only text must be the Change link.
        assertEquals("[Change]", AppDriver.texts(confirm.findViewById(R.id.masked_wallet_container)).toString());
        // Change runs the wallet flow again, so a masked wallet is set first. Its delivered result
        // must end in the Success! toast.
        WalletActivity.setMaskedWallet(new MaskedWallet("gtx-9"));
        AppDriver.tapText(confirm, "Change");
        AppDriver.deliver(confirm, AppDriver.follow(confirm));
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
    }

    /** Adds a line to the session's cart with the app's own cookie, then opens the cart from the tab bar. */
    private static Activity cartWith(Activity home, String line) throws IOException {
        // No Cookie header is set by hand. HttpURLConnection consults the process-wide default
        // CookieHandler, so the line lands in the same server session the app uses.
        HttpURLConnection c = (HttpURLConnection) new URL(ShopServer.BASE + "/cart/add").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(line.getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; anything other than 200 fails before the
        // cart is opened.
        assertEquals(200, c.getResponseCode());
        ((ViewGroup) home.findViewById(R.id.bbmeat_tabbar)).getChildAt(2).performClick();
        // The tab bar child at index 2 is clicked just before this to open the cart, whose
        // activity follow returns.
        return AppDriver.follow(home);
    }

    /** The user's tap lands on the cover laid over the Wallet button. */
    private static void tapWallet(Activity cart) {
        ViewGroup wrapper = (ViewGroup) cart.findViewById(R.id.wallet_button_fragment_container).getParent();
        // The cover is the wrapper's last child, so it is drawn above the button and receives the
        // touch.
        View cover = wrapper.getChildAt(wrapper.getChildCount() - 1);
        // Down and up at the same point count as one tap. The idle afterwards lets the work posted
        // by the click run.
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle(300);
    }
}
