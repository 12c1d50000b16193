/*
 * Drives the app end to end under Robolectric through AppDriver, which launches pages, follows
 * started activities and waits on conditions. The account, cart and checkout pages come from the
 * shop server. Login state lives in statics such as MainApplication.sIsUserLoggedIn and sCartCount
 * and carries across tests, so each test that needs an account signs in itself. The @After hook
 * clears the Facebook user that two tests install.
 */
package com.syleria;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.cysavio.meat.PageFactory;
import com.cysavio.meat.SessionManager;
import com.facebook.Session;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in and out from the drawer, the account page and its changes, Facebook login, and the push switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The device's Facebook user is the one a test sets. */
    @After
    public void signOutOfFacebook() {
        // Session is static, so without this reset a later test would still find a signed-in
        // Facebook user.
        Session.setUser(null);
    }

    @Test
    public void drawerRowsLogInThroughTheServerAndLogOut() {
        Activity home = AppDriver.launch();
        ((ViewGroup) home.findViewById(R.id.right_nav_buttons)).getChildAt(0).performClick();
        // The click above opened the right drawer, whose login row starts the login page.
        home.findViewById(R.id.loginRow).performClick();
        Activity login = AppDriver.follow(home);
        // A wrong password comes first: the server's refusal arrives as an alert, and no login
        // state is set.
        type(login, "logonId", "ann@example.com", "logonPassword", "wrong");
        AppDriver.tap(login, "loginButton");
        assertEquals("The email or password is not correct.", shadowOf(AppDriver.alert()).getMessage().toString());
        assertFalse(MainApplication.sIsUserLoggedIn);
        // Only the password is retyped; the email field keeps its text.
        type(login, "logonPassword", "secret123");
        AppDriver.tap(login, "loginButton");
        // Login completes asynchronously, so the test waits on the flag before checking labels.
        AppDriver.await(() -> MainApplication.sIsUserLoggedIn);
        // Both drawers' login entries and the account row change their labels once the user is
        // signed in.
        assertEquals(List.of("LOGOUT", "LOGOUT", "MY ACCOUNT"), labels(home));
        assertEquals("ann@example.com", SessionManager.getInstance(home).getEmail());

        // Two items go into the cart, so that logout's reset of sCartCount to "0" can be seen.
        AppDriver.start(PageFactory.createRequestPageIntent(home, "CartPage", "/cart/add?sku=201-White-S&qty=2"));
        assertEquals("2", MainApplication.sCartCount);
        // Signed in, loginButton acts as logout and opens the signed-out page.
        home.findViewById(R.id.loginButton).performClick();
        Activity out = AppDriver.follow(home);
        assertTrue(AppDriver.texts(out.getWindow().getDecorView()).contains("You are signed out"));
        assertFalse(MainApplication.sIsUserLoggedIn);
        assertEquals("0", MainApplication.sCartCount);
        assertEquals(List.of("LOGIN", "LOGIN", "CREATE ACCOUNT"), labels(home));
        // Signed out, the account row leads to the sign-in page instead of the account.
        home.findViewById(R.id.accountRow).performClick();
        assertTrue(AppDriver.texts(AppDriver.follow(home).getWindow().getDecorView()).contains("Sign in"));
    }

    @Test
    public void accountPageShowsTheAccountItsOrdersAndCreditAndSavesChanges() {
        Activity home = AppDriver.launch();
        AppDriver.signIn(home);
        // The order is placed first so that it appears among the account's orders.
        String order = placeOrder(home);
        home.findViewById(R.id.accountRow).performClick();
        Activity account = AppDriver.follow(home);
        List<String> texts = AppDriver.texts(account.getWindow().getDecorView());
        // Passing the text list as the message shows every text on failure.
        assertTrue(texts.toString(), texts.containsAll(List.of("Ann", "Lee", "ann@example.com", order, "$46.04", "Gift card", "$25.00", "Available")));

        ((EditText) account.findViewById(R.id.last_name)).setText("Lee-Park");
        account.findViewById(R.id.update).performClick();
        AppDriver.await(() -> "Successfully updated account information!".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening /account reloads it from the server, so the new name must have been saved and
        // not just left in the field.
        Activity again = AppDriver.push(home, "/account");
        assertEquals("Lee-Park", ((EditText) again.findViewById(R.id.last_name)).getText().toString());
    }

    @Test
    public void accountChangesAreRefusedWhenInvalidOrSignedOut() {
        Activity home = AppDriver.launch();
        AppDriver.signIn(home);
        Activity account = AppDriver.push(home, "/account");
        ((EditText) account.findViewById(R.id.email)).setText("ann-at-example");
        account.findViewById(R.id.update).performClick();
        // An invalid email makes the server refuse the update.
        AppDriver.await(() -> "Sorry, we cannot update your account at this time!".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) account.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) account.findViewById(R.id.first_name)).setText("Eve");
        // Logging out while the account page stays open makes the next update run without a
        // session.
        AppDriver.push(home, "/logout");
        // Clearing toasts keeps the earlier, identical refusal from satisfying the wait below.
        ShadowToast.reset();
        account.findViewById(R.id.update).performClick();
        AppDriver.await(() -> "Sorry, we cannot update your account at this time!".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.signIn(home); // with the name it had
    }

    @Test
    public void facebookLoginSignsTheFacebookUserIntoTheShop() {
        Session.setUser(Map.of("id", "1001", "first_name", "Ann", "last_name", "Lee", "email", "ann@example.com", "birthday", "04/12/1990", "gender", "female"));
        Activity login = AppDriver.push(AppDriver.launch(), "/login");
        AppDriver.tap(login, "facebookLogin");
        // The login page starts a Facebook activity, which in turn starts the account page.
        Activity facebook = AppDriver.follow(login);
        Activity account = AppDriver.follow(facebook);
        assertEquals("Facebook Login Successful!", ShadowToast.getTextOfLatestToast());
        assertTrue(MainApplication.sIsUserLoggedIn);
        assertTrue(AppDriver.texts(account.getWindow().getDecorView()).contains("Welcome back, Ann"));
        // The Facebook activity finishes itself once it has handed over to the account page.
        assertTrue(facebook.isFinishing());
    }

    @Test
    public void aFacebookUserNewToTheShopGetsAnAccountAndAccentsHashAlike() {
        // A user new to the shop, with non-ASCII names, checks both account creation and how
        // accents come through.
        Session.setUser(Map.of("id", "2002", "first_name", "Zoë", "last_name", "Ünal", "email", "zoe@example.com", "birthday", "01/30/1988", "gender", "female"));
        Activity login = AppDriver.push(AppDriver.launch(), "/login");
        AppDriver.tap(login, "facebookLogin");
        Activity account = AppDriver.follow(AppDriver.follow(login));
        List<String> texts = AppDriver.texts(account.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome back, Zoë", "Ünal", "zoe@example.com", "No orders yet.")));
    }

    @Test
    public void notificationsRowTurnsPushOffAndOn() {
        Activity home = AppDriver.launch();
        Switch push = home.findViewById(R.id.notifications_switch);
        // Push starts enabled; each click toggles the switch, and its listener updates the push
        // preferences.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(PushManager.shared().getPreferences().isPushEnabled());
        push.performClick();
        assertTrue(PushManager.shared().getPreferences().isPushEnabled());
    }

    /** Fills the cart, checks out with a new card (the signed-in account's saved address fills the rest) and returns the order number. */
    private static String placeOrder(Activity home) {
        Activity cart = AppDriver.start(PageFactory.createRequestPageIntent(home, "CartPage", "/cart/add?sku=201-White-S&qty=2"));
        Activity checkout = AppDriver.start(PageFactory.createRequestPageIntent(cart, "CheckoutPage", "/checkout"));
        // Only the card fields are typed, each found by its tag.
        type(checkout, "cc[number]", "4111111111111111", "cc[expire][month]", "08", "cc[expire][year]", "29", "cc[cvv]", "123");
        AppDriver.tap(checkout, "placeOrder");
        List<String> receipt = AppDriver.texts(AppDriver.follow(checkout).getWindow().getDecorView());
        // Takes a receipt line such as "Order #123 placed" and strips the non-digits, leaving
        // "123"; get() throws if no line matches.
        return receipt.stream().filter(t -> t.matches("Order #\\d+ placed")).findFirst().get().replaceAll("\\D", "");
    }

    /**
     * Arguments alternate tag and value, so ("logonId", "a", "logonPassword", "b") sets two fields
     * at i = 0 and 2; an odd count throws at the last i + 1.
     */
    private static void type(Activity page, String... idsAndValues) {
        for (int i = 0; i < idsAndValues.length; i += 2) {
            ((EditText) page.getWindow().getDecorView().findViewWithTag(idsAndValues[i])).setText(idsAndValues[i + 1]);
        }
    }

    /** The labels of the drawers' login row, login button and account row. */
    private static List<String> labels(Activity page) {
        return List.of(label(page, R.id.loginRow, R.id.bbmeat_row_title), label(page, R.id.loginButton, R.id.title), label(page, R.id.accountRow, R.id.bbmeat_row_title));
    }

    private static String label(Activity page, int widget, int text) {
        // Finds the widget first, then the text view inside it, because the login and account rows
        // use the same title id.
        return ((TextView) page.findViewById(widget).findViewById(text)).getText().toString();
    }
}
