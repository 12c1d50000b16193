package com.syleria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cysavio.meat.PageFactory;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.syleria.widgets.SavedCCOptions;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * Tag and value pairs read two at a time by `fill`. An odd length makes `fill` throw on the
     * missing value.
     */
    private static final String[] BILLING = {"address[billing][name][first]", "Ann", "address[billing][name][last]", "Lee",
            "address[billing][line][0]", "1 Main St", "address[billing][phone]", "(212) 555-0101", "address[billing][zip]", "10001",
            "address[billing][city]", "New York", "address[billing][state]", "NY", "email", "ann@example.com"};
    private static final String[] CARD = {"cc[number]", "4111111111111111", "cc[expire][month]", "08", "cc[expire][year]", "29", "cc[cvv]", "123"};

    @Test
    public void cardCheckoutPlacesTheOrderEmptiesTheCartAndShowsTheReceipt() {
        Activity page = checkout(false);
        fill(page, BILLING);
        fill(page, CARD);
        // Ticking the newsletter box is what adds the "new arrivals" sentence to the receipt
        // checked below.
        AppDriver.first(page.getWindow().getDecorView().findViewWithTag("newsletter"), v -> v instanceof CompoundButton).performClick();
        AppDriver.tap(page, "placeOrder");
        Activity receipt = AppDriver.follow(page);
        List<String> texts = AppDriver.texts(receipt.getWindow().getDecorView());
        // `get` throws if no "Order #N placed" line exists. The digits alone must also appear
        // elsewhere on the receipt.
        String number = texts.stream().filter(t -> t.matches("Order #\\d+ placed")).findFirst().get().replaceAll("\\D", "");
        // The card shows masked down to its last four digits, and the total is for the quantity of
        // 2 placed in the cart by `checkout`.
        assertTrue(texts.toString(), texts.containsAll(List.of(number, "$129.60", "Ann Lee", "New York, NY 10001", "Visa", "XXXX-XXXX-XXXX-1111",
                "A confirmation was sent to ann@example.com. We will email you about new arrivals.")));
        // `sCartCount` holds the count as a string.
        assertEquals("0", MainApplication.sCartCount);
        // Placing the order removes the card-in-progress flag that filling the form sets.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(receipt).contains(SavedCCOptions.PREF_BEGAN_ADDING_CC));
        // A freshly requested cart must come back empty, not just the cached badge count.
        Activity cart = AppDriver.start(PageFactory.createRequestPageIntent(receipt, "CartPage", "/checkout/cart"));
        assertTrue(AppDriver.texts(cart.getWindow().getDecorView()).contains("Your bag is empty"));

        receipt.onBackPressed();
        // Back on a receipt asks first instead of returning to the paid checkout. The positive
        // button leads to the home page.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Checkout Already Completed", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.texts(AppDriver.follow(receipt).getWindow().getDecorView()).contains("Shop by category"));
    }

    @Test
    public void backOnALaterCheckoutLeavesIt() {
        Activity page = checkout(false);
        fill(page, BILLING);
        fill(page, CARD);
        AppDriver.tap(page, "placeOrder");
        AppDriver.follow(page);

        Activity later = checkout(false);
        // A checkout opened after an earlier order was placed must not ask the "already completed"
        // question: back finishes it at once.
        later.onBackPressed();
        assertTrue(later.isFinishing());
    }

    @Test
    public void theDeliveryPickerShowsAndHandsOnTheValueTheServerSelected() {
        Activity page = AppDriver.open("CheckoutPage", "{\"sections\":[{\"rows\":[{\"type\":\"Picker\",\"id\":\"shipping_method\",\"title\":\"Delivery\","
                + "\"selectedValue\":\"express\",\"items\":[{\"type\":\"SelectItem\",\"title\":\"Standard\",\"value\":\"standard\"},"
                + "{\"type\":\"SelectItem\",\"title\":\"Express\",\"value\":\"express\"}]}]}]}");
        View picker = page.getWindow().getDecorView().findViewWithTag("shipping_method");
        // Position 1 is "express", the server's `selectedValue`, not the first item.
        assertEquals(1, ((Spinner) AppDriver.first(picker, v -> v instanceof Spinner)).getSelectedItemPosition());
        // This tag carries the value the form hands on.
        assertEquals("express", picker.getTag(R.id.widget_data_value));
    }

    @Test
    public void savedAddressAndCardDialogsOpenWhenThePageIsRecreatedCloseAndTheRecreatedPageWorks() {
        Activity page = checkout(true);
        // A second activity built from the same intent is the page the dialogs are opened on and
        // recreated.
        ActivityController<? extends Activity> turned = Robolectric.buildActivity(page.getClass(), page.getIntent()).setup();
        AppDriver.idle(300);
        for (String options : new String[]{"addressOptions", "one_click_credit_card_id"}) {
            AppDriver.first(turned.get().getWindow().getDecorView().findViewWithTag(options), v -> v instanceof Button).performClick();
            AppDriver.idle(200);
            // Recreating the page while its options dialog is open must leave no dialog showing
            // afterwards.
            turned.recreate();
            AppDriver.idle(300);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        AppDriver.first(turned.get().getWindow().getDecorView().findViewWithTag("addressOptions"), v -> v instanceof Button).performClick();
        AppDriver.idle(200);
        ListView list = (ListView) AppDriver.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // Item 1 of the address dialog must put "12 W 31st St" into the billing line on the
        // recreated page, so its handlers still work.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppDriver.idle(300);
        assertEquals("12 W 31st St", text(turned.get(), "address[billing][line][0]"));
    }

    @Test
    public void invalidFieldsShowTheirMessagesAndNothingIsSent() {
        Activity page = checkout(false);
        fill(page, BILLING);
        fill(page, CARD);
        // After a valid fill, three fields are broken on purpose: an empty last name, a four-digit
        // zip and a phone with no digits. The first name stays valid, so it must carry no error.
        fill(page, "address[billing][name][last]", "", "address[billing][zip]", "1000", "address[billing][phone]", "call me");
        AppDriver.tap(page, "placeOrder");
        assertEquals("This field is required.", error(page, "address[billing][name][last]"));
        assertEquals("Must be at least 5 characters long.", error(page, "address[billing][zip]"));
        assertEquals("Phone numbers must be 10 digits: area code, prefix, and line number.", error(page, "address[billing][phone]"));
        assertNull(error(page, "address[billing][name][first]"));
        assertEquals("Please go back and fix the errors in your form.", ShadowToast.getTextOfLatestToast());
        // Time is given for any request to go out, then no new page may have started.
        AppDriver.idle(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void zipLookupFillsCityAndStateAndAnUnknownZipLeavesThem() {
        Activity page = checkout(false);
        fill(page, "address[billing][zip]", "11201");
        // The zip lookup answers asynchronously, so the test waits for the city.
        AppDriver.await(() -> "Brooklyn".equals(text(page, "address[billing][city]")));
        assertEquals("NY", text(page, "address[billing][state]"));
        fill(page, "address[billing][zip]", "99999");
        AppDriver.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not determine city and state from zip, please manually enter.", ShadowToast.getTextOfLatestToast());
        // An unknown zip shows the toast and keeps the city from the previous lookup.
        assertEquals("Brooklyn", text(page, "address[billing][city]"));
    }

    @Test
    public void aRefusedCardShowsTheServersMessageAndKeepsTheForm() {
        Activity page = checkout(false);
        fill(page, BILLING);
        fill(page, CARD);
        // The number differs from the valid one only in its last digit.
        fill(page, "cc[number]", "4111111111111112");
        AppDriver.tap(page, "placeOrder");
        // The alert carries the server's own message. The page stays open with the entered number
        // intact.
        assertEquals("Your card was declined. Please check the card number.", shadowOf(AppDriver.alert()).getMessage().toString());
        assertFalse(page.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("4111111111111112", text(page, "cc[number]"));
    }

    @Test
    public void aPaymentSummaryShowsACardNumberOfFewerThanFourDigitsWhole() {
        // Only three digits are given. They follow the mask whole instead of being cut to a last
        // four.
        Activity page = AppDriver.open("Page", "{\"forms\":[{\"id\":\"pay\",\"fields\":[{\"id\":\"cc[number]\"}]}],\"sections\":[{\"rows\":["
                + "{\"type\":\"PaymentSummary\",\"formID\":\"pay\",\"title\":\"Payment\",\"creditCard\":{\"type\":\"VC\",\"number\":\"411\"}}]}]}");
        List<String> texts = AppDriver.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Visa", "XXXX-XXXX-XXXX-411")));
    }

    @Test
    public void theCardTypeFollowsTheNumberAsItIsTyped() {
        Activity page = checkout(false);
        View type = page.getWindow().getDecorView().findViewWithTag("cc[type]");
        // Each case is a typed number and the expected type. "56", "6012" and an empty number
        // match no prefix and give "".
        String[][] cases = {{"4", "VC"}, {"5105", "MC"}, {"34", "AM"}, {"37", "AM"}, {"6011", "DC"}, {"65", "DC"}, {"56", ""}, {"6012", ""}, {"", ""}};
        for (String[] c : cases) {
            fill(page, "cc[number]", c[0]);
            // c[0] names the failing case in the assertion message.
            assertEquals(c[0], c[1], type.getTag(R.id.widget_data_value));
        }
    }

    @Test
    public void aScannedCardFillsTheCardFields() {
        Activity page = checkout(false);
        // The scanner returns whatever card is set here. `finally` clears it so no other test
        // receives it.
        CardIOActivity.setCard(new CreditCard("5555555555554444", 3, 2031, "321"));
        try {
            AppDriver.tap(page, "scanCard");
            AppDriver.deliver(page, AppDriver.follow(page));
        } finally {
            CardIOActivity.setCard(null);
        }
        assertEquals("5555555555554444", text(page, "cc[number]"));
        assertEquals("03", text(page, "cc[expire][month]"));
        // Month 3 is padded to "03", and year 2031 keeps its last two digits, "31".
        assertEquals("31", text(page, "cc[expire][year]"));
        assertEquals("321", text(page, "cc[cvv]"));
    }

    @Test
    public void aCancelledPaypalPaymentLeavesThePage() {
        Activity page = checkout(false);
        fill(page, BILLING);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(page);
        // Filling the billing form alone sets the card-in-progress flag.
        assertTrue(prefs.getBoolean(SavedCCOptions.PREF_BEGAN_ADDING_CC, false));
        // Cleared first, so "New York" afterwards shows that the tap copied the city from the
        // form.
        MainApplication.PaypalOrderData.billing_address_city = null;
        AppDriver.tap(page, "payWithPaypal");
        Activity paypal = AppDriver.follow(page);
        assertEquals(PaymentActivity.class, paypal.getClass());
        // With no confirmation set, PayPal returns a cancelled result. The flag goes, the page
        // stays, and nothing new starts.
        AppDriver.deliver(page, paypal);
        assertFalse(prefs.contains(SavedCCOptions.PREF_BEGAN_ADDING_CC));
        assertEquals("New York", MainApplication.PaypalOrderData.billing_address_city);
        assertFalse(page.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPaypalPaymentPlacesTheOrderOfTheSignedInAccount() {
        Activity page = checkout(true);
        assertEquals("12 W 31st St", text(page, "address[billing][line][0]"));
        // `finally` clears this static so later tests get a cancelled PayPal result again.
        PaymentActivity.setConfirmation(new PaymentConfirmation("AP-7XK20391"));
        try {
            AppDriver.tap(page, "payWithPaypal");
            AppDriver.deliver(page, AppDriver.follow(page));
        } finally {
            PaymentActivity.setConfirmation(null);
        }
        AlertDialog done = AppDriver.alert();
        assertTrue(shadowOf(done).getMessage().toString(), shadowOf(done).getMessage().toString().matches("Your order \\d+ has been placed."));
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.follow(page);
        assertEquals("0", MainApplication.sCartCount);
    }

    /** Signs in if asked, fills the cart with two dresses and opens checkout through the cart's checkout button. */
    private static Activity checkout(boolean signedIn) {
        Activity home = AppDriver.launch();
        if (signedIn) AppDriver.signIn(home);
        // Adds sku 100-Red-S with qty=2, giving the two dresses in every checkout here.
        Activity cart = AppDriver.start(PageFactory.createRequestPageIntent(home, "CartPage", "/cart/add?sku=100-Red-S&qty=2"));
        // The click listener may sit on an ancestor of the checkout view, so the loop climbs until
        // one has it.
        View button = cart.findViewById(R.id.checkout);
        while (!button.hasOnClickListeners()) button = (View) button.getParent();
        button.performClick();
        return AppDriver.follow(cart);
    }

    private static void fill(Activity page, String... idsAndValues) {
        // Values are set in pairs. A tag with no matching view gives null and fails at `setText`.
        for (int i = 0; i < idsAndValues.length; i += 2) field(page, idsAndValues[i]).setText(idsAndValues[i + 1]);
        // Gives the reactions to the new text, such as the zip lookup and the card type, time to
        // run.
        AppDriver.idle(300);
    }

    private static EditText field(Activity page, String id) {
        return (EditText) page.getWindow().getDecorView().findViewWithTag(id);
    }

    private static String text(Activity page, String id) {
        return field(page, id).getText().toString();
    }

    private static String error(Activity page, String id) {
        CharSequence error = field(page, id).getError();
        // A field with no error gives null, not an empty string.
        return error == null ? null : error.toString();
    }
}
