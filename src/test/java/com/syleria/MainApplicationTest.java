/*
 * Checks what MainApplication, which Robolectric starts from the manifest, puts into
 * HandlerRegistry: widget handlers, page types, custom actions and a phone validator, but no email
 * validator. It then runs custom actions directly. cartUpdate and loggedOut are checked against
 * the static cart count and its shared preference. nanigans is checked on how it turns a JSON cart
 * into the indexed parameters the local server records.
 */
package com.syleria;

import android.content.Context;
import android.os.Bundle;

import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.cysavio.meat.widgets.TextBlock;
import com.syleria.pagetypes.NMRCartPageActivity;
import com.syleria.pagetypes.NMRCheckoutPageActivity;
import com.syleria.pagetypes.NMRProductPageActivity;
import com.syleria.widgets.CustomCartItem;
import com.syleria.widgets.CustomCartTotal;
import com.syleria.widgets.CustomMenuRow;
import com.syleria.widgets.CustomerServiceWidget;
import com.syleria.widgets.DrawerButton;
import com.syleria.widgets.EmailButton;
import com.syleria.widgets.EmailMenuRow;
import com.syleria.widgets.EventBanner;
import com.syleria.widgets.EventRow;
import com.syleria.widgets.NMRCarousel;
import com.syleria.server.WalletPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsThroughTheManifestAndFillsTheRegistries() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Object[][] widgets = {
            {"TextBlock", TextBlock.class}, {"MenuRow", CustomMenuRow.class}, {"CartItem", CustomCartItem.class},
            {"CartTotal", CustomCartTotal.class}, {"Carousel", NMRCarousel.class}, {"DrawerButton", DrawerButton.class},
            {"EmailButton", EmailButton.class}, {"EmailMenuRow", EmailMenuRow.class}, {"EventRow", EventRow.class},
            {"EventBanner", EventBanner.class}, {"CustomerServiceWidget", CustomerServiceWidget.class},
        };
        for (Object[] w : widgets) {
            // Compares each handler's runtime class, using the widget name as the failure message.
            assertEquals(w[0].toString(), w[1], HandlerRegistry.getWidgetHandler((String) w[0]).getClass());
        }
        assertEquals(NMRCartPageActivity.class, HandlerRegistry.getPageType("CartPage"));
        assertEquals(NMRProductPageActivity.class, HandlerRegistry.getPageType("ProductPage"));
        assertEquals(NMRCheckoutPageActivity.class, HandlerRegistry.getPageType("CheckoutPage"));
        assertEquals(FormPageActivity.class, HandlerRegistry.getPageType("Page"));
        for (String action : new String[]{"clearFields", "loggedIn", "loggedOut", "cartUpdate", "emailInvite", "facebookInvite",
                "twitterInvite", "orderInfo", "paypalSubmit", "facebookLogin", "facebookLoginCheckout", "nanigans", "paymentAdded", "paypalSelected"}) {
            assertNotNull(action, HandlerRegistry.getCustomActionMethod(action));
        }
        assertNotNull(HandlerRegistry.getValidationMethod("phone"));
        // email must be absent here. Only BBApplication registers it, and the form tests remove it
        // after their run.
        assertNull(HandlerRegistry.getValidationMethod("email"));
    }

    @Test
    public void phoneValidationAcceptsDigitsWithSeparatorsAndRefusesTheRest() {
        RuntimeEnvironment.getApplication();
        assertTrue(HandlerRegistry.getValidationMethod("phone").validate("(555) 555-5555").isValid());
        assertFalse(HandlerRegistry.getValidationMethod("phone").validate("").isValid());
        assertFalse(HandlerRegistry.getValidationMethod("phone").validate("call me maybe").isValid());
        // An extension suffix with a leading plus is refused, as are empty text and words.
        assertFalse(HandlerRegistry.getValidationMethod("phone").validate("+1 (555) 555-5555 x1").isValid());
    }

    @Test
    public void cartUpdateStoresTheCountAndLoggedOutResetsIt() {
        BasePageActivity home = (BasePageActivity) AppDriver.launch();
        Bundle count = new Bundle();
        count.putString("value", "3");
        // The count is passed as the string "3" and must appear both in the static field and in
        // the preference file.
        HandlerRegistry.performCustomActionMethod("cartUpdate", home, count);
        assertEquals("3", MainApplication.sCartCount);
        assertEquals("3", home.getSharedPreferences(MainApplication.PREF_FILE, Context.MODE_PRIVATE).getString(MainApplication.PREF_CART_COUNT, null));
        HandlerRegistry.performCustomActionMethod("loggedOut", home, new Bundle());
        assertEquals("0", MainApplication.sCartCount);
        assertEquals("0", home.getSharedPreferences(MainApplication.PREF_FILE, Context.MODE_PRIVATE).getString(MainApplication.PREF_CART_COUNT, null));
        // loggedOut must reset the count to "0" in both places and clear the logged-in flag.
        assertFalse(MainApplication.sIsUserLoggedIn);
    }

    @Test
    public void nanigansCartItemsBecomeParallelQuantityValueAndSkuLists() {
        BasePageActivity home = (BasePageActivity) AppDriver.launch();
        Bundle opts = new Bundle();
        opts.putString("eventType", "purchase");
        // A nanoTime suffix gives the event a name no earlier test used, so its ping can be picked
        // out of the shared list.
        opts.putString("eventName", "cart-" + System.nanoTime());
        opts.putString("cartItems", "[{\"title\":\"Red Dress\",\"quantity\":2,\"price\":{\"per_item\":12.5}},\"skip\",{\"title\":\"Bag\"}]");
        HandlerRegistry.performCustomActionMethod("nanigans", home, opts);
        // A one-element array lets the await lambda record the matching ping.
        Map<String, String>[] ping = new Map[1];
        AppDriver.await(() -> {
            for (Map<String, String> p : WalletPages.nanigans) if (opts.getString("eventName").equals(p.get("name"))) ping[0] = p;
            return ping[0] != null;
        });
        assertEquals("2", ping[0].get("qty[0]"));
        // The per-item price 12.5 becomes 1250.0, which is 12.5 times 100 and not times the
        // quantity of 2.
        assertEquals("1250.0", ping[0].get("value[0]"));
        assertEquals("Red Dress", ping[0].get("sku[0]"));
        // The string "skip" is not an object and takes no index, so Bag is item 1. With no
        // quantity it counts as 1, and with no price its value is 0.0.
        assertEquals("1", ping[0].get("qty[1]"));
        assertEquals("0.0", ping[0].get("value[1]"));
        assertEquals("Bag", ping[0].get("sku[1]"));
        // Only two items are sent, so no index 2 exists.
        assertNull(ping[0].get("sku[2]"));
    }
}
