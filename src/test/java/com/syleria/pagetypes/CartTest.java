/*
 * Robolectric tests of the cart page against the shop server. Each test adds items with
 * AppDriver.addToCart, which returns the cart activity, and then asserts on the texts of its
 * window. The edit and setQuantity helpers find a line by its title and drive that line's edit
 * dialog. The expected amounts follow the server's pricing: 5.00 shipping below a 100.00 subtotal
 * and 8 % tax. The last test builds the cart activity with a controller so it can pause and resume
 * it around its 30-second reload rule.
 */
package com.syleria.pagetypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysavio.meat.PageFactory;
import com.syleria.AppDriver;
import com.syleria.MainApplication;
import com.syleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Cart page: lines and totals from the server, editing, removing, moving to the wishlist, the badge, the reload on return. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Gathers the texts of every view in the window; the tests check them with contains, so their
     * order does not matter.
     */
    private static List<String> texts(Activity page) {
        return AppDriver.texts(page.getWindow().getDecorView());
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the Edit link of the cart line with this title and returns the dialog it opens. */
    private static AlertDialog edit(Activity cart, String title) {
        // The search starts at the TextView whose text equals the title exactly, then climbs
        // through its parents until one holds the line's edit button. An unknown title has no such
        // view to start from.
        View line = AppDriver.first(cart.getWindow().getDecorView(), v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
        while (line.findViewById(com.cysavio.meat.R.id.bbmeat_cartitem_edit) == null) line = (View) line.getParent();
        line.findViewById(com.cysavio.meat.R.id.bbmeat_cartitem_edit).performClick();
        // The 200 ms idle lets the dialog show before getLatestDialog reads it.
        AppDriver.idle(200);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog setQuantity(Activity cart, String title, String qty) {
        AlertDialog dialog = edit(cart, title);
        ((EditText) AppDriver.first(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(qty);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 300 ms gives the quantity request time to go out; callers that need the server's answer
        // still await it. The dialog is returned so a caller can check that no later dialog
        // replaced it.
        AppDriver.idle(300);
        return dialog;
    }

    @Test
    public void editedQuantityGivesTheServersLineAndTotals() {
        Activity cart = AppDriver.addToCart(AppDriver.launch(), "100", "Red", "S");
        cart = AppDriver.addToCart(cart, "201", "Grey", "M");
        // 60.00 + 19.00, shipping 5.00 under 100.00, tax 8 %
        assertTrue(texts(cart).containsAll(List.of("$79.00", "$5.00", "$6.32", "$90.32")));

        setQuantity(cart, "Red Wrap Dress", "3");
        Activity page = cart;
        // page is an effectively final copy for the lambda, because cart was reassigned above.
        AppDriver.await(() -> texts(page).contains("Qty: 3"));
        // At quantity 3 the dress line is 3 × 60.00 = 180.00, so the subtotal is 180.00 + 19.00 =
        // 199.00 and shipping drops to 0.00. Tax is 199.00 × 8 % = 15.92 and the total is 214.92.
        assertTrue(texts(cart).containsAll(List.of("$180.00", "$19.00")));
        assertEquals("$199.00", text(cart, com.cysavio.meat.R.id.bbmeat_subtotal_value));
        assertEquals("$0.00", text(cart, com.cysavio.meat.R.id.bbmeat_shipping_value));
        assertEquals("$15.92", text(cart, com.cysavio.meat.R.id.bbmeat_tax_value));
        assertEquals("$214.92", text(cart, com.cysavio.meat.R.id.bbmeat_total_value));
        // The screen's own total view and the static MainApplication.CartData.total must both
        // agree with the cart's total.
        assertEquals("$214.92", text(cart, R.id.total));
        assertEquals(214.92f, MainApplication.CartData.total, 0.001f);
    }

    @Test
    public void quantityOutsideItsBoundsIsRefusedWithItsMessage() {
        Activity cart = AppDriver.addToCart(AppDriver.launch(), "100", "Red", "S");
        AlertDialog dialog = null;
        // The allowed range is 1 to 4: "5" is above it, "0" is below it, and "" is not a number,
        // and each is refused on the device with the same toast.
        for (String qty : new String[]{"5", "0", ""}) {
            dialog = setQuantity(cart, "Red Wrap Dress", qty);
            assertEquals("Please enter a quantity between 1 and 4", ShadowToast.getTextOfLatestToast());
        }
        AppDriver.idle(1000);
        // No request went out: the server would have answered 5 with an error alert and 0 by removing the line.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // The line keeps quantity 1, and 60.00 + 5.00 shipping + 4.80 tax = 69.80.
        assertTrue(texts(cart).containsAll(List.of("Qty: 1", "$69.80")));
    }

    @Test
    public void removingTheLastItemShowsTheEmptyCart() {
        Activity cart = AppDriver.addToCart(AppDriver.launch(), "100", "Red", "S");
        // The dialog's negative button removes the line.
        edit(cart, "Red Wrap Dress").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.await(() -> texts(cart).contains("Your bag is empty"));
        assertFalse(texts(cart).contains("Red Wrap Dress"));
        assertEquals("$0.00", text(cart, R.id.total));
        // With no items, the checkout button is dimmed to an alpha below 1.
        assertTrue(cart.findViewById(R.id.checkout).getAlpha() < 1);
    }

    @Test
    public void movingAnItemToTheWishlistTakesItOutOfTheTotals() {
        Activity cart = AppDriver.addToCart(AppDriver.launch(), "100", "Red", "S");
        Activity page = AppDriver.addToCart(cart, "201", "Grey", "M");
        // The key carries product 201, Grey and M, the same values passed to addToCart.
        AppDriver.tap(page, "moveToWishlist_201-Grey-M");
        AppDriver.await(() -> texts(page).contains("Wishlist"));
        List<String> texts = texts(page);
        // Only the dress is left in the totals, 60.00 and 69.80, while the tee is listed under
        // Wishlist with its colour, size and price; the list is also the failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("Cotton Tee", "Grey, M, $19.00", "$60.00", "$69.80")));
        assertFalse(texts.contains("201-Grey-M"));
    }

    @Test
    public void badgeCountFollowsTheCart() {
        Activity home = AppDriver.launch();
        TextView badge = home.findViewById(R.id.badge);
        // The badge stays hidden while the cart is empty. It shows units, not lines: 1 after one
        // add and 3 once the quantity is raised.
        assertEquals(View.GONE, badge.getVisibility());
        Activity cart = AppDriver.addToCart(home, "100", "Red", "S");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        setQuantity(cart, "Red Wrap Dress", "3");
        AppDriver.await(() -> badge.getText().toString().equals("3"));
    }

    @Test
    public void cartReloadsWhenShownAgainAfterThirtySecondsAway() {
        Activity home = AppDriver.launch();
        // A controller is used instead of AppDriver so the test can pause and resume this cart
        // activity itself.
        ActivityController<NMRCartPageActivity> controller = Robolectric.buildActivity(NMRCartPageActivity.class,
                PageFactory.createRequestPageIntent(home, "CartPage", "/checkout/cart")).setup();
        NMRCartPageActivity cart = controller.get();
        AppDriver.await(() -> texts(cart).contains("Your bag is empty"));
        // The item is added from home, so the open cart page shows stale content until it reloads.
        AppDriver.addToCart(home, "100", "Red", "S");

        // 29 s since the last request is under the 30 s limit, so resuming keeps the empty page;
        // at 31 s the resume reloads it and the dress appears.
        cart.lastRequest = System.currentTimeMillis() - 29000;
        controller.pause().resume();
        AppDriver.idle(1000);
        assertTrue(texts(cart).contains("Your bag is empty"));
        cart.lastRequest = System.currentTimeMillis() - 31000;
        controller.pause().resume();
        AppDriver.await(() -> texts(cart).contains("Red Wrap Dress"));
        assertFalse(texts(cart).contains("Your bag is empty"));
    }
}
