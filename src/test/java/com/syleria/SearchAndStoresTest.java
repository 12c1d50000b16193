/*
 * Drives the home page's SearchView and the store finder against the test server. The search tests
 * check the results page type and texts, and that a blank query starts nothing. The store test
 * checks that stores come back sorted by distance with their detail one tap away. Every test
 * starts with AppDriver.launch, and search submits through the SearchView and returns the page it
 * opened.
 */
package com.syleria;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;

import com.cysavio.meat.pagetypes.SearchPageActivity;
import com.cysavio.meat.pagetypes.StorePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching the catalogue from the home page's search field, and finding a store by ZIP code. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndStoresTest {

    @Test
    public void searchOpensTheProductsMatchingEveryWord() {
        Activity home = AppDriver.launch();
        // Only products matching both red and dress count, so the floral dress is left out.
        Activity results = search(home, "red dress");
        assertEquals(SearchPageActivity.class, results.getClass());
        List<String> texts = AppDriver.texts(results.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("1 results for \"red dress\"", "Red Wrap Dress", "$60.00")));
        assertFalse(texts.contains("Floral Midi Dress"));
    }

    @Test
    public void aSearchWithoutMatchShowsNoProductsAndAnEmptyQueryIsNotSent() {
        Activity home = AppDriver.launch();
        List<String> texts = AppDriver.texts(search(home, "raincoat").getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("0 results for \"raincoat\""));
        // No text starting with $ means no product price was drawn.
        assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("$")));

        ((SearchView) AppDriver.first(home.getWindow().getDecorView(), v -> v instanceof SearchView)).setQuery("  ", true);
        // A query of only spaces is submitted yet starts no activity; idling first gives any start
        // time to happen.
        AppDriver.idle(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void storesForAZipAreListedNearestFirstAndOpenTheirDetail() {
        Activity home = AppDriver.launch();
        ((ViewGroup) home.findViewById(R.id.left_nav_buttons)).getChildAt(0).performClick();
        // The first left-nav button is clicked just above so that FIND A STORE can be tapped by
        // its text.
        AppDriver.tapText(home, "FIND A STORE");
        Activity stores = AppDriver.follow(home);
        assertEquals(StorePageActivity.class, stores.getClass());
        ((EditText) stores.getWindow().getDecorView().findViewWithTag("zip")).setText("11201");
        AppDriver.tap(stores, "findStores");
        // Stores load after the tap, so the test waits for the nearest store's 0.0 mi.
        AppDriver.await(() -> AppDriver.texts(stores.getWindow().getDecorView()).contains("0.0 mi"));
        List<String> texts = AppDriver.texts(stores.getWindow().getDecorView());
        int brooklyn = texts.indexOf("Brooklyn Heights"), jersey = texts.indexOf("Jersey City"), midtown = texts.indexOf("Midtown");
        // Text order follows screen order, so rising indexes show the nearest store first.
        assertTrue(texts.toString(), brooklyn >= 0 && brooklyn < jersey && jersey < midtown);
        // Each store's distance is the text right after its city line, in miles with one decimal.
        assertEquals("0.0 mi", texts.get(texts.indexOf("Brooklyn, NY 11201") + 1));
        assertEquals("3.3 mi", texts.get(texts.indexOf("Jersey City, NJ 07302") + 1));

        // Tapping a store's name opens its detail page with street, city line and phone.
        AppDriver.tapText(stores, "Jersey City");
        List<String> detail = AppDriver.texts(AppDriver.follow(stores).getWindow().getDecorView());
        assertTrue(detail.toString(), detail.containsAll(List.of("Jersey City", "30 Mall Dr W", "Jersey City, NJ 07302", "201-555-0192")));
    }

    /** Types the words into the home page's search field and submits them, as the keyboard's search key does. */
    private static Activity search(Activity home, String words) {
        ((SearchView) AppDriver.first(home.getWindow().getDecorView(), v -> v instanceof SearchView)).setQuery(words, true);
        // The submit opens the results page, which follow hands back.
        return AppDriver.follow(home);
    }
}
