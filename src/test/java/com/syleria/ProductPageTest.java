/*
 * Exercises the product page, both from the test server and built from inline JSON: choosing
 * colour and size, the add button following whether a full in-stock variation is chosen, the
 * quantity stepper's bounds, the stock check on adding, the saving badge, reviews, summary
 * colours, select layouts, the wishlist, and the app's select buttons with their option dialogs.
 * The helpers find views by tag or by predicate through AppDriver.first. disabled reads the tags
 * each select option carries. selectButton and pick drive the dialog selects, which the last two
 * tests use.
 */
package com.syleria;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavio.meat.PageFactory;
import com.syleria.pagetypes.NMRCartPageActivity;
import com.syleria.pagetypes.NMRProductPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product page: choosing a variation, the quantity stepper, adding to the cart or the wishlist. */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    /**
     * Opens a product page by request path from a freshly launched home page, so its content comes
     * from the server's /product/ route.
     */
    private static Activity product(String id) {
        Activity home = AppDriver.launch();
        return AppDriver.start(PageFactory.createRequestPageIntent(home, "ProductPage", "/product/" + id));
    }

    /**
     * Finds the option inside the select tagged selectId whose value tag equals value, and reports
     * whether its disabled tag is TRUE; a missing tag counts as enabled.
     */
    private static boolean disabled(Activity page, String selectId, String value) {
        View item = AppDriver.first(page.getWindow().getDecorView().findViewWithTag(selectId),
                v -> value.equals(v.getTag(com.cysavio.meat.R.id.widget_data_value)));
        return Boolean.TRUE.equals(item.getTag(com.cysavio.meat.R.id.bbmeat_widget_is_disabled));
    }

    /** A product page with the app's own select buttons: Red comes in S only, Navy in S and M. */
    private static Activity buttonSelects() {
        // Every variation is in stock, so only the combinations limit what can be chosen.
        String stock = ",\"availability\":{\"online\":{\"id\":\"IN_STOCK\",\"value\":\"In stock\",\"forms\":{}}}}";
        return AppDriver.open("ProductPage", "{\"selectors\":[{\"name\":\"color\",\"priority\":0},{\"name\":\"size\",\"priority\":1}],\"variations\":["
                + "{\"options\":{\"color\":\"Red\",\"size\":\"S\"}" + stock + ",{\"options\":{\"color\":\"Navy\",\"size\":\"S\"}" + stock
                + ",{\"options\":{\"color\":\"Navy\",\"size\":\"M\"}" + stock + "],\"sections\":[{\"rows\":[{\"type\":\"NMRSelect\",\"items\":["
                + "{\"title\":\"color\",\"items\":[{\"title\":\"Red\"},{\"title\":\"Navy\"}]},{\"title\":\"size\",\"items\":[{\"title\":\"S\"},{\"title\":\"M\"}]}]}]}],"
                + "\"anchors\":{\"bottom\":[{\"type\":\"Button\",\"id\":\"addToBagButton\",\"imageSource\":[{\"src\":\"/img/add.png\"}]}]}}");
    }

    private static Button selectButton(Activity page, String name) {
        // Matches on the label's prefix, Select a color or Select a size, so it still finds the
        // button after a choice changes the label's ending.
        return (Button) AppDriver.first(page.getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().toString().startsWith("Select a " + name));
    }

    /** Taps a select button and the option with this title in the dialog it opens. */
    private static void pick(Activity page, String name, String option) {
        selectButton(page, name).performClick();
        AppDriver.idle(200);
        // The option list is the first ListView in the latest dialog's window.
        ListView list = (ListView) AppDriver.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every item whose title matches, passing the position as the id.
            if (option.equals(list.getItemAtPosition(i))) list.performItemClick(list.getChildAt(i), i, i);
        }
        AppDriver.idle(200);
    }

    /** Whether the image shows (within PNG colour conversion) the solid colour the server painted it. */
    private static boolean shows(ImageView image, int rgb) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) return false;
        // Compares one pixel byte by byte, shifts 0, 8 and 16 picking blue, green and red and
        // leaving alpha aside; for 0xD7263D, red is 0xD7 = 215, so a red from 205 to 225 passes.
        int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 255) - (rgb >> shift & 255)) > 10) return false;
        }
        return true;
    }

    @Test
    public void tapInTheGridOpensTheProductAndAddsTheChosenVariation() {
        Activity home = AppDriver.launch();
        AppDriver.tapText(home, "Dresses");
        Activity shop = AppDriver.follow(home);
        AdapterView<?> grid = (AdapterView<?>) AppDriver.first(shop.getWindow().getDecorView(), v -> v instanceof AdapterView);
        // Builds the view for position 0 from the adapter instead of reading a laid-out child, and
        // clicks it with position and id 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity page = AppDriver.follow(shop);
        View root = page.getWindow().getDecorView();
        assertTrue(page instanceof NMRProductPageActivity);
        assertTrue(AppDriver.texts(root).containsAll(List.of("Red Wrap Dress", "$60.00", "$80.00", "4.0 / 5 based on 3 reviews", "Perfect fit")));
        View add = root.findViewWithTag("addToBagButton");
        ImageView image = root.findViewWithTag("productImage");
        // The image loads the red picture first, and the add button is off until a full variation
        // is chosen.
        AppDriver.await(() -> shows(image, 0xD7263D));
        assertFalse(add.isEnabled());

        // Navy alone keeps the button off; adding M completes an in-stock variation, turns the
        // button on and switches the image to navy.
        AppDriver.choose(page, "colorSelect", "Navy");
        assertFalse(add.isEnabled());
        AppDriver.choose(page, "sizeSelect", "M");
        assertTrue(add.isEnabled());
        AppDriver.await(() -> shows(image, 0x1F2A44));
        // One increment makes the quantity 2, so the cart shows Qty: 2 and $120.00, twice the
        // $60.00 sale price.
        root.findViewById(com.cysavio.meat.R.id.bbmeat_increment_button).performClick();
        AppDriver.tap(page, "addToBagButton");

        Activity cart = AppDriver.follow(page);
        assertTrue(cart instanceof NMRCartPageActivity);
        List<String> texts = AppDriver.texts(cart.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Red Wrap Dress", "Navy", "M", "Qty: 2", "$120.00")));
    }

    @Test
    public void theSavingBadgeReadsPricesWithAThousandsSeparatorAndSingleDigitPrices() {
        Activity page = AppDriver.open("ProductPage", "{\"sections\":[{\"rows\":["
                + "{\"type\":\"ProductTopBar\",\"title\":\"Wool Coat\",\"listPrice\":\"1,299.00\",\"salePrice\":\"999.00\"},"
                + "{\"type\":\"ProductTopBar\",\"title\":\"Socks\",\"listPrice\":\"9\",\"salePrice\":\"6\"}]}]}");
        List<String> texts = AppDriver.texts(page.getWindow().getDecorView());
        // (1299 − 999) / 1299 is about 23.1% and (9 − 6) / 9 about 33.3%, so the badges read 23%
        // and 33%; the comma must be read past and $9 keeps no decimals.
        assertTrue(texts.toString(), texts.containsAll(List.of("$1,299.00", "Save\n23%", "$9", "Save\n33%")));
    }

    @Test
    public void onlyInStockVariationsAreOfferedAndCanBeAdded() {
        Activity page = product("100");
        View add = page.getWindow().getDecorView().findViewWithTag("addToBagButton");
        AppDriver.choose(page, "colorSelect", "Red");
        // With Red chosen, M is disabled while S and L stay open.
        assertTrue(disabled(page, "sizeSelect", "M"));
        assertFalse(disabled(page, "sizeSelect", "S") || disabled(page, "sizeSelect", "L"));
        // Choosing the disabled M anyway leaves no variation to add, so the button stays off.
        AppDriver.choose(page, "sizeSelect", "M");
        assertFalse(add.isEnabled());
        AppDriver.choose(page, "sizeSelect", "L");
        assertTrue(add.isEnabled());
        // Navy comes in S and M only: with L chosen, Navy is out, and choosing it leaves no variation to add.
        assertTrue(disabled(page, "colorSelect", "Navy"));
        AppDriver.choose(page, "colorSelect", "Navy");
        assertFalse(add.isEnabled());
    }

    @Test
    public void aSoldOutOnlyVariationLeavesTheAddButtonOff() {
        Activity page = AppDriver.open("ProductPage", "{\"title\":\"Wool Scarf\",\"selectors\":[],\"variations\":[{\"options\":{},"
                + "\"availability\":{\"online\":{\"id\":\"OUT_OF_STOCK\",\"value\":\"Sold out\",\"forms\":{}}}}],"
                + "\"sections\":[{\"rows\":[{\"type\":\"Button\",\"id\":\"addToBagButton\",\"enabled\":false,"
                + "\"imageSource\":[{\"src\":\"/img/add.png\"}],\"action\":{\"type\":\"submit\",\"target\":\"add_to_cart\"}}]}]}");
        // The button's own enabled false holds when the only variation is out of stock.
        assertFalse(page.getWindow().getDecorView().findViewWithTag("addToBagButton").isEnabled());
    }

    @Test
    public void quantityStepsWithinItsBoundsAndTheServerRefusesMoreThanItsStock() {
        Activity page = product("100");
        View root = page.getWindow().getDecorView();
        View quantity = root.findViewWithTag("qty");
        TextView shown = quantity.findViewById(com.cysavio.meat.R.id.bbmeat_current_quantity);
        // Decrementing at 1 stays at 1, and twelve increments stop at 10, the stepper's bounds
        // here.
        quantity.findViewById(com.cysavio.meat.R.id.bbmeat_decrement_button).performClick();
        assertEquals("1", shown.getText().toString());
        for (int i = 0; i < 12; i++) quantity.findViewById(com.cysavio.meat.R.id.bbmeat_increment_button).performClick();
        assertEquals("10", shown.getText().toString());

        AppDriver.choose(page, "colorSelect", "Red");
        AppDriver.choose(page, "sizeSelect", "S");
        // A quantity of 10 is more than the 4 Red S items in stock, so the add is refused with an
        // alert and no cart page starts.
        AppDriver.tap(page, "addToBagButton");
        assertEquals("Sorry, only 4 left in stock.", shadowOf(AppDriver.alert()).getMessage().toString());
        assertNull(shadowOf(page.getApplication()).getNextStartedActivity());
    }

    @Test
    public void reviewsShowTheirScoreAndAuthorAsFormattedText() {
        List<String> texts = AppDriver.texts(product("100").getWindow().getDecorView());
        // Scores show one decimal out of 5, and the author and place are joined by a newline.
        assertTrue(texts.toString(), texts.containsAll(List.of("4.0 / 5 based on 3 reviews", "5.0 / 5", "Maya\nBoston, MA")));
    }

    @Test
    public void summaryTitleAndPricesTakeTheirOwnColours() {
        Activity page = AppDriver.open("Page", "{\"sections\":[{\"rows\":[{\"type\":\"ProductSummary\",\"title\":\"Red Wrap Dress\","
                + "\"listPrice\":\"$80.00\",\"salePrice\":\"$60.00\",\"colors\":{\"title\":\"#222222\",\"listPrice\":\"#777777\",\"salePrice\":\"#C8102E\"}}]}]}");
        View root = page.getWindow().getDecorView();
        // Each hex colour from the colors object is applied with full alpha, so #222222 reads as
        // 0xFF222222.
        assertEquals(0xFF222222, ((TextView) root.findViewById(com.cysavio.meat.R.id.bbmeat_product_title)).getCurrentTextColor());
        assertEquals(0xFF777777, ((TextView) root.findViewById(com.cysavio.meat.R.id.bbmeat_product_list_price)).getCurrentTextColor());
        assertEquals(0xFFC8102E, ((TextView) root.findViewById(com.cysavio.meat.R.id.bbmeat_product_sale_price)).getCurrentTextColor());
    }

    @Test
    public void aSelectorAfterAVerticalOneKeepsItsOwnLayout() {
        String items = "\"items\":[{\"title\":\"S\",\"value\":\"S\",\"widget\":{\"type\":\"Option\",\"title\":\"S\"}}]";
        // The first selector uses the SelectVertical asset; the second has none.
        Activity page = AppDriver.open("ProductPage", "{\"sections\":[{\"rows\":[{\"type\":\"ProductSelect\",\"id\":\"drawer\",\"asset\":\"SelectVertical\"," + items + "},"
                + "{\"type\":\"ProductSelect\",\"id\":\"row\",\"title\":\"Size\"," + items + "}]}]}");
        View row = page.getWindow().getDecorView().findViewWithTag("row");
        // The second selector must still fill the width and have no layout transition, so nothing
        // from the vertical one carried over to it.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, row.getLayoutParams().width);
        assertNull(((ViewGroup) row).getLayoutTransition());
    }

    @Test
    public void addToWishlistKeepsTheItemOutOfTheCart() {
        Activity page = product("201");
        // The wishlist add takes the chosen Grey M; the cart then shows an empty bag with the item
        // under Wishlist.
        AppDriver.choose(page, "colorSelect", "Grey");
        AppDriver.choose(page, "sizeSelect", "M");
        AppDriver.tap(page, "addToWishlistButton");
        Activity cart = AppDriver.follow(page);
        List<String> texts = AppDriver.texts(cart.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Your bag is empty", "Wishlist", "Cotton Tee", "Grey, M, $19.00")));
    }

    @Test
    public void aSelectButtonWithOneOptionOpensAgainWhenAChoiceAboveOffersMore() {
        Activity page = buttonSelects();
        Button size = selectButton(page, "size");
        // Size is off until a colour is chosen; Navy offers both S and M, so size turns on.
        assertFalse(size.isEnabled());
        pick(page, "color", "Navy");
        assertTrue(size.isEnabled());
        pick(page, "size", "M");
        assertTrue(page.getWindow().getDecorView().findViewWithTag("addToBagButton").isEnabled());
    }

    @Test
    public void aSelectDialogOpenWhenThePageIsRecreatedClosesAndTheRecreatedPageWorks() {
        Activity page = buttonSelects();
        // setup takes a new activity through create, start and resume, and the recreate below
        // repeats that with its dialog open, as a configuration change does.
        ActivityController<? extends Activity> turned = Robolectric.buildActivity(page.getClass(), page.getIntent()).setup();
        AppDriver.idle(300);
        selectButton(turned.get(), "color").performClick();
        AppDriver.idle(200);
        turned.recreate();
        AppDriver.idle(300);
        // The dialog opened before recreation must be closed, and the recreated page's buttons
        // must still open and apply a choice.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pick(turned.get(), "color", "Navy");
        assertTrue(selectButton(turned.get(), "color").getText().toString().endsWith("Navy"));
    }
}
