package com.syleria;

import com.cysavio.meat.HandlerRegistry;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertNull(HandlerRegistry.getValidationMethod("email"));
    }

    @Test
    public void phoneValidationAcceptsDigitsWithSeparatorsAndRefusesTheRest() {
        RuntimeEnvironment.getApplication();
        assertTrue(HandlerRegistry.getValidationMethod("phone").validate("(555) 555-5555").isValid());
        assertFalse(HandlerRegistry.getValidationMethod("phone").validate("").isValid());
        assertFalse(HandlerRegistry.getValidationMethod("phone").validate("call me maybe").isValid());
        assertFalse(HandlerRegistry.getValidationMethod("phone").validate("+1 (555) 555-5555 x1").isValid());
    }
}
