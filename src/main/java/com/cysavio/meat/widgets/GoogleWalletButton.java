/*
 * Places a wallet buy button on the page. It builds a masked wallet request from the first
 * action's "google_wallet_info", attaches a wrapper holding the button container directly to
 * parent, and adds the wallet fragment into that container. A cover frame placed over the button
 * catches taps. A tap first requests the session status: success hides the cover and clicks every
 * view of the fragment, while an error shows a login message. The method adds its views itself and
 * returns null.
 */
package com.cysavio.meat.widgets;

import android.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.cysavio.meat.R;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.network.Projectile;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.CartPageActivity;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.utils.GoogleWalletUtils;
import com.cysavio.toolkit.util.BBProgressDialogManager;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;
import com.google.gson.JsonObject;

public class GoogleWalletButton extends WidgetHandler {
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, final ViewGroup parent, final JsonObject json) throws Exception {
             
        JsonObject googleInfo = null;
        
        // Path is action.actions[0].google_wallet_info; a missing key makes get return null and
        // the next call throws the caught NPE, leaving googleInfo null. A wrong type or an empty
        // actions array throws other exceptions that are not caught here.
        try {
            googleInfo = json.get("action").getAsJsonObject().get("actions").
                    getAsJsonArray().get(0).getAsJsonObject().get("google_wallet_info").getAsJsonObject();
        } catch (NullPointerException e) {
            BBLog.e("NPE when trying to retrieve google wallet info " + Log.getStackTraceString(e));
        }
                
        // Without wallet info nothing is added to parent.
        if (googleInfo != null) {
            // "total" is optional; without it null is passed as the estimated total.
            String estimatedTotal = null;
            
            if (googleInfo.has("total")) {
                estimatedTotal = googleInfo.get("total").getAsString();
            }
            
            MaskedWalletRequest.Builder maskedWalletRequestBuilder =
                    MaskedWalletRequest.newBuilder()
                        .setMerchantName("Sample Store") // TODO: Un-hard code
                        .setPhoneNumberRequired(true)
                        .setShippingAddressRequired(true)
                        .setCurrencyCode("USD") // TODO: Un-hard code
                        .setShouldRetrieveWalletObjects(true)
                        .setEstimatedTotalPrice(estimatedTotal);
            
            // The cart is built from the same wallet info object.
            Cart.Builder cartBuilder = GoogleWalletUtils.makeCart(googleInfo);
            
            maskedWalletRequestBuilder.setCart(cartBuilder.build());
            
            final MaskedWalletRequest maskedWalletRequest = maskedWalletRequestBuilder.build();
            
            final WalletFragmentStyle walletFragmentStyle = new WalletFragmentStyle()
                                                                .setBuyButtonText(1)
                                                                .setBuyButtonWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            
            final WalletFragmentOptions walletFragmentOptions = WalletFragmentOptions.newBuilder()
                                                            .setEnvironment(0)
                                                            .setFragmentStyle(walletFragmentStyle)
                                                            .setTheme(1)
                                                            .setMode(1)
                                                            .build();
            
            final SupportWalletFragment walletFragment = SupportWalletFragment.newInstance(walletFragmentOptions);                                                           
            
            final WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder()
                                                            .setMaskedWalletRequest(maskedWalletRequest)
                                                            .setMaskedWalletRequestCode(CartPageActivity.REQUEST_CODE_MASKED_WALLET)
                                                            .setAccountName("SampleStore");
            
            // The fragment is initialized with the request before the transaction adds it.
            walletFragment.initialize(startParamsBuilder.build());
            
            final FrameLayout wrapper = new FrameLayout(meat_activity);
            FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            wrapper.setLayoutParams(wrapperParams);
            wrapper.setBackgroundColor(meat_activity.getResources().getColor(R.color.google_wallet_button_background));
            // The wrapper is attached here rather than returned, which is why the method returns
            // null.
            parent.addView(wrapper);
            
            // Set up frame layout for the button itself.
            final FrameLayout container = new FrameLayout(meat_activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The same top margin is reused for the cover so it lines up with the button.
            final int margin = meat_activity.getResources().getDimensionPixelOffset(R.dimen.wallet_button_top_bottom_margin);
            params.setMargins(0, margin, 0, 0);
            container.setBackgroundColor(meat_activity.getResources().getColor(R.color.google_wallet_button_background));
            container.setLayoutParams(params);
            // The fragment transaction at the end targets this id, so the container must be
            // attached with it before the commit.
            container.setId(R.id.wallet_button_fragment_container);
            wrapper.addView(container);
            
            // Added to the wrapper after the container, so the cover is drawn on top and receives
            // touches first.
            final FrameLayout cover = new FrameLayout(meat_activity);
            
            // Returning true for every event keeps all touches away from the button beneath; only
            // ACTION_UP starts the status request.
            cover.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        BBProgressDialogManager.show(meat_activity);
                        
                        // The response body is not read; only success versus error decides what
                        // happens.
                        Projectile.draw(meat_activity).aim(RequestHandler.addBaseUrl(
                                meat_activity.getString(R.string.bbmeat_base_api_url),
                                "/session/status"))
                                .fire(new Projectile.Listeners.NetworkResponseListener() {
                                    @Override
                                    public void onResponse(NetworkResponse response) {
                                        BBProgressDialogManager.dismiss();
                                        // With the cover gone later taps reach the button
                                        // directly, and clickAllViews replays the tap the cover
                                        // absorbed.
                                        cover.setVisibility(View.GONE);
                                        clickAllViews(walletFragment.getView());
                                    }
                                    
                                    @Override
                                    public void onError(VolleyError error) {
                                        // On error the cover stays, so the next tap checks the
                                        // session again.
                                        if (meat_activity != null) {
                                            new AlertDialog.Builder(meat_activity)
                                            .setMessage(R.string.google_wallet_login_message)
                                            .setPositiveButton(R.string.bbmeat_ok, null)
                                            .show();
                                            
                                            BBProgressDialogManager.dismiss();
                                        }
                                    }
                                });
                    }
                    return true;
                }
            });
            
            // The cover can only copy the container's size once layout has run, so sizing waits
            // for a pre-draw pass.
            ViewTreeObserver observer = container.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning true lets the frame draw while the listener stays registered for
                    // the next pass.
                    if (container.getWidth() <= 0 || container.getHeight() <= 0) {
                        return true;
                    }
                    
                    if (container.getViewTreeObserver().isAlive()){
                        // Removed after the first real size, so the cover is sized once.
                        container.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    
                    // The cover gets the container's exact pixel size, top margin and gravity, so
                    // it sits exactly over the button.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(container.getWidth(), container.getHeight());
                    params.setMargins(0, margin, 0, 0);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    cover.setLayoutParams(params);
                    // Returning false cancels this draw, so the next pass draws with the cover
                    // resized.
                    return false;
                }
            });
            
            wrapper.addView(cover);
            
            // commitAllowingStateLoss still commits if the activity state has already been saved,
            // at the cost of that change possibly not being restored.
            meat_activity.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.wallet_button_fragment_container, walletFragment)
                .commitAllowingStateLoss();
        }
        return null;
    }
    
    /**
     * Calls performClick on the view, then recurses into each child in index order, so every
     * parent is clicked before its descendants; the view must not be null.
     */
    private final void clickAllViews(View view) {
        view.performClick();
        if (view instanceof ViewGroup) {
            for (int idx = 0; idx < ((ViewGroup) view).getChildCount(); idx++) {
                clickAllViews(((ViewGroup) view).getChildAt(idx));
            }
        }
    }
}
