package com.syleria.pagetypes;

import android.os.Bundle;
import android.view.View;

import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.CustomScrollView;
import com.cysavio.meat.pagetypes.CartPageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.syleria.R;

/**
 * Shopping Cart Page activity that extends CartPageActivity with NMR-specific handling
 */
public class NMRCartPageActivity extends CartPageActivity {

    // Timeout before reloading the cart page on resume if there is no non-null masked wallet
    private static long LAST_REQUEST_TIMEOUT = 30 * 1000;

    /**
     * Millisecond timestamp of the last cart load; zero until onCreate sets it.
     */
    long lastRequest = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset the lastRequest time to the time that the customer reached the cart page
        lastRequest = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload the cart page if there is no masked wallet and the timeout has passed
        if (getMaskedWallet() == null && System.currentTimeMillis() > lastRequest + LAST_REQUEST_TIMEOUT) {
            // Stamp the time before reloading so repeated resumes within 30 seconds do not trigger
            // another reload.
            lastRequest = System.currentTimeMillis();
            final JsonObject nextViewAction = new JsonObject();
            nextViewAction.addProperty("type", "navigation");
            nextViewAction.addProperty("method", "reload");
            nextViewAction.addProperty("target", "/checkout/cart");

            // processAction wires the action to a view's click, so a throwaway view is clicked to
            // run it at once.
            final View fakeView = new View(this);
            StandardWidgetsHandler.processAction(this, fakeView, nextViewAction);
            fakeView.performClick();
        }
    }

    @Override
    protected void handleAction(final Bundle action_opts) {
        super.handleAction(action_opts);
        if(action_opts != null) {
            final String bundleTarget = action_opts.getString("target");
            final String rawJson = action_opts.getString("rawJson");
            // Both the bundle target and the raw JSON target must be confirmCheckout before the
            // page scrolls.
            if (bundleTarget != null && bundleTarget.equals("confirmCheckout") && rawJson != null) {

                try {
                    final JsonObject obj = new JsonParser().parse(rawJson).getAsJsonObject();

                    if (obj.has("target") && obj.get("target").getAsString().equals("confirmCheckout")) {
                        final CustomScrollView pageScrollView = (CustomScrollView) findViewById(R.id.bbmeat_custom_scroll_view);
                        if (pageScrollView != null) {
                            pageScrollView.scrollTo(0, 0);
                        }
                    }
                } catch (JsonParseException e) {
                    // Malformed JSON is only logged; the base handling has already run.
                    BBLog.e("ERROR PARSING ACTION HANDLING JSON: " + e.getMessage());
                }
            }
        }

    }
}
