package com.syleria.pagetypes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.CustomScrollView;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.pagetypes.CheckoutPageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.iovation.mobile.android.DevicePrint;
import com.syleria.MainApplication;
import com.syleria.R;

/**
 * Checkout Page activity with some further customization for NMR-specific needs
 */
public class NMRCheckoutPageActivity extends CheckoutPageActivity {

    /**
     * Set once this page shows the receipt; each later checkout opens a new page with it false.
     */
    private boolean isReceiptPage = false;
    private static final String CART_ID = "_bb_cart_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // small asynchronous request to get the cart id in order to send proper info to PayPal Wallet
        final String cart_url = RequestHandler.addBaseUrl(getString(R.string.bbmeat_base_api_url),
                "/checkout/cart");
        // The cart id is fetched as soon as the page opens so it is ready before a PayPal payment.
        final RequestHandler.BBRequest getRequest = new RequestHandler.BBRequest(Request.Method.GET, cart_url, null, null,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // Decodes the body with the platform default charset. A body that is
                            // not a JSON object throws IllegalStateException, caught below.
                            final JsonObject responseJson = new JsonParser().parse(new String(response.data)).getAsJsonObject();
                            if(responseJson.has(CART_ID)) {
                                // Stored in a static field on the application class, so every
                                // screen sees the last id fetched.
                                MainApplication.sCartId = responseJson.get(CART_ID).getAsString();
                                BBLog.d("CheckoutPageActivity: Successfully retrieved cart id: " + MainApplication.sCartId);
                            } else {
                                // A missing cart id does not stop checkout; it is only logged.
                                BBLog.e("CheckoutPageActivity: Failure to retrieve cart id from the call /checkout/cart - PayPal payment cannot be processed as a consequence");
                            }
                        } catch (JsonParseException | IllegalStateException jpe) {
                            BBLog.e("CheckoutPageActivity: Failure to retrieve cart id from the call /checkout/cart - PayPal payment cannot be processed as a consequence: " + jpe.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BBLog.e("CheckoutPageActivity: /checkout/cart - " + error.getMessage());
            }
        }, Request.Priority.NORMAL);

        // Queued on the shared session queue; the response may arrive after this activity has
        // closed.
        AppSession.getInstance(this).mRequestQueue.add(getRequest);
    }

    @Override
    protected void handleAction(final Bundle action_opts) {
        super.handleAction(action_opts);
        if(action_opts != null) {
            final String bundleTarget = action_opts.getString("target");
            final String rawJson = action_opts.getString("rawJson");
            // Check to see if the hook passed was confirmCheckout, if so scroll to top of the page and set the appropriate receipt page flag to true,
            // otherwise proceed with default case
            if (bundleTarget != null && bundleTarget.equals("confirmCheckout") && rawJson != null) {

                try {
                    final JsonObject obj = new JsonParser().parse(rawJson).getAsJsonObject();

                    // Setting the flag here changes what back does from now on.
                    if (obj.has("target") && obj.get("target").getAsString().equals("confirmCheckout")) {
                        isReceiptPage = true;

                        // The scroll view may be missing from the layout, so the null check avoids
                        // a crash.
                        final CustomScrollView pageScrollView = (CustomScrollView) findViewById(R.id.bbmeat_custom_scroll_view);
                        if (pageScrollView != null) {
                            pageScrollView.scrollTo(0, 0);
                        }
                    }
                } catch (JsonParseException e) {
                    BBLog.e("ERROR PARSING ACTION HANDLING JSON: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // if back is hit on the receipt page, ask the customer to confirm that they would like to
        // continue shopping and navigate to the home/landing page if so, otherwise return to the
        // receipt page and present nothing as the user ought to use the hooks on the receipt page
        // if the intention is to navigate the user into shopping for more things
        if (isReceiptPage) {
            // On the receipt page back never leaves by default; only choosing Yes navigates away.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Checkout Already Completed")
                .setMessage("Checkout has already been completed.  Would you like to continue shopping?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final JsonObject nextViewAction = new JsonObject();
                        nextViewAction.addProperty("type", "navigation");
                        nextViewAction.addProperty("method", "push");
                        nextViewAction.addProperty("target", "/");
                        // The home page push clears the stack so back cannot return to the
                        // finished checkout.
                        nextViewAction.addProperty("clearStack", true); // any interim widget pages are of no use

                        // A throwaway view runs the navigation action by clicking it, the same way
                        // as on the cart page.
                        final View fakeView = new View(NMRCheckoutPageActivity.this);
                        StandardWidgetsHandler.processAction(NMRCheckoutPageActivity.this, fakeView, nextViewAction);
                        fakeView.performClick();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true);

            final AlertDialog clearAlert = builder.create();
            clearAlert.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void handleFormSubmit(final Form form, final Bundle values, final String variation) {
        // Only a non-empty action is compared, so forms with no action skip the fraud data.
        if (form != null && !TextUtils.isEmpty(form.getAction())) {
            if (form.getAction().equals("/checkout/confirm")) {
                // create fraud blackbox and send it with the form values
                values.putString("ioBB", DevicePrint.ioBegin(getApplicationContext()));
            }
        }
        // The ioBB value must be in the bundle before the base submit sends the form values.
        super.handleFormSubmit(form, values, variation);
    }
}
