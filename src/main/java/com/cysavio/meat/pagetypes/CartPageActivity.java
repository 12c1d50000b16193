/*
 * Cart page that adds a wallet checkout on top of the form page. A masked wallet arrives through
 * the intent extra or an activity result; while one is held, it is forwarded on every started
 * intent, the page is rebuilt as a confirm page, and form submits get placeholder card data. A
 * confirm click loads the full wallet, and its card and addresses fill the confirm-order form read
 * from the page's JSON tag. That form goes first to /checkout/cc and, on the next server response,
 * to /checkout/google_confirm, after which the transaction status is reported to the wallet API.
 */
package com.cysavio.meat.pagetypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.cysavio.meat.R;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.utils.GoogleWalletUtils;
import com.cysavio.meat.utils.MeatUtils;
import com.cysavio.toolkit.util.BBProgressDialogManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.NotifyTransactionStatusRequest;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartPageActivity extends FormPageActivity {
    public static final String MASKED_WALLET_EXTRA_KEY = "com.cysavio.meat.pagetypes.MASKED_WALLET_EXTRA";
    /**
     * The three request codes route results in onActivityResult; any other code goes to the
     * superclass.
     */
    public static final int REQUEST_CODE_MASKED_WALLET = 1;
    public static final int CONFIRM_WALLET_REQUEST_CODE = 2;
    public static final int REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET = 3;

    /**
     * Created only when a masked wallet is present at doCreate; loadFullWallet and
     * notifyTransactionStatus both use it.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Null means normal cart mode. It is set from the intent or an activity result, and cleared
     * once the full wallet is processed.
     */
    private MaskedWallet mMaskedWallet = null;
    private FullWallet mFullWallet;
    /**
     * Set after the first payment submit and never cleared here, so every later response that
     * reaches the final branch of handleServerResponse reports a transaction status.
     */
    private boolean mSubmittedPaymentFlag = false;
    /**
     * Kept in lower case because the server content is lowercased before it is compared.
     */
    private final String CREDIT_CARD_ERROR_VALIDATION_STRING = "incorrect credit card information";
    /**
     * The pending second-stage submit: the filled confirm form and its field bundle, kept between
     * the /checkout/cc post and the response that triggers the google_confirm post.
     */
    private Form mCheckoutForm;
    private Bundle mCheckoutBundle;

    @Override
    public void handleFormSubmit(Form form,
                                 Bundle fields,
                                 String variation) {
        // with a masked wallet, fill the card fields with placeholder data
        if (mMaskedWallet != null) {
            // The real card values are written only later, in processGoogleWalletPayment, after
            // the masked wallet has been cleared.
            addFakeCreditCardData(form);
        }
        super.handleFormSubmit(form, fields, variation);
    }


    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // A page started from another instance of this class gets this extra through the
        // overridden startActivity methods.
        mMaskedWallet = getIntent().getParcelableExtra(MASKED_WALLET_EXTRA_KEY);

        if (mMaskedWallet != null) {
            BBProgressDialogManager.getInstance().show(this);
            setupGoogleApiClient();
            // This bare view is never shown; it is handed to addOnPageBuiltEvent, and its click
            // listener carries the work of building the confirm page and dismissing the progress
            // dialog shown above.
            View view = new View(this);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time because processGoogleWalletPayment may have
                    // cleared the wallet since registration.
                    if (mMaskedWallet != null) {
                        setupGoogleWalletConfirmPage();
                    }
                    BBProgressDialogManager.getInstance().remove();
                }
            });
            addOnPageBuiltEvent(view);
        }
        super.doCreate(savedInstanceState);
    }

    private void setupGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(0)
                        .setTheme(1)
                        .build())
                .build();
        // Connection is asynchronous; the client is used only later, on confirm clicks and after
        // server responses.
        mGoogleApiClient.connect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MASKED_WALLET) {
            // -1 stands for a result intent with no error-code extra, or no intent at all;
            // handleError shows it as is.
            int errorCode = -1;
            if (data != null) {
                errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
            }
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Retrieve the parcelable object from the intent extras
                    MaskedWallet maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
                    // For a successful result the intent is expected to carry the wallet extra.
                    onReceivedMaskedWallet(maskedWallet);
                    break;
                case Activity.RESULT_CANCELED:
                    // The user canceled the operation
                    break;
                default:
                    handleError(errorCode);
                    return;
            }
        }
        else if (requestCode == CONFIRM_WALLET_REQUEST_CODE)
        {
            int errorCode = -1;
            if (data != null) {
                errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
            }
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Toast.makeText(this, "Success!", Toast.LENGTH_LONG).show();
                    break;
                case Activity.RESULT_CANCELED:
                    // The user canceled the operation
                    break;
                default:
                    handleError(errorCode);
                    return;
            }
        } else if (requestCode == REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET) {
            int errorCode = -1;
            if (data != null) {
                errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
            }

            switch (resultCode) {
                case Activity.RESULT_OK:
                    // A successful result without the full-wallet extra is silently ignored.
                    if (data.hasExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET")) {
                        FullWallet fullWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET");
                        processGoogleWalletPayment(fullWallet);
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    // The user canceled the operation
                    break;
                default:
                    handleError(errorCode);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onReceivedMaskedWallet(MaskedWallet maskedWallet) {
        mMaskedWallet = maskedWallet;
        // Relaunches this page's own intent; the startActivity override attaches the wallet just
        // stored, so the new instance's doCreate enters wallet mode.
        startActivity(getIntent());
    }

    protected void handleError(int errorCode) {
        new AlertDialog.Builder(this)
                .setMessage("Error loading google wallet: " + errorCode)
                .setNegativeButton(R.string.bbmeat_ok, null)
                .show();
    }

    private void addFakeCreditCardData(Form form) {
        // Placeholder values only; they fill the required card fields while the wallet holds the
        // real card.
        form.setFieldValue("cc[type]", "VC");
        form.setFieldValue("cc[number]", "4111111111111111");
        form.setFieldValue("cc[expire][month]", "12");
        form.setFieldValue("cc[expire][year]", "32");
        form.setFieldValue("cc[cvv]", "412");
    }

    private void addGenuineCreditCardData(Form form, FullWallet wallet) {
        form.setFieldValue("cc[type]", MeatUtils.getCreditCardTypeFromNumber(wallet.getProxyCard().getPan()));
        form.setFieldValue("cc[number]", wallet.getProxyCard().getPan());
        form.setFieldValue("cc[expire][month]", String.valueOf(wallet.getProxyCard().getExpirationMonth()));

        // Four-digit years keep their last two digits, e.g. 2032 becomes "32"; shorter values pass
        // through unchanged. The month is not zero-padded, so 3 stays "3".
        String year = String.valueOf(wallet.getProxyCard().getExpirationYear());
        if (year.length() >= 4) {
            year = year.substring(2);
        }
        form.setFieldValue("cc[expire][year]", year);

        form.setFieldValue("cc[cvv]", wallet.getProxyCard().getCvn());
    }

    private void addGoogleWalletBillingAddress(Form form, FullWallet wallet) {
        // Split on single spaces: the first token becomes the first name and the last token the
        // last name, so "first middle last" loses "middle", and a one-word name fills both fields.
        String[] name = wallet.getBillingAddress().getName().split(" ");
        form.setFieldValue("address[billing][country]", wallet.getBillingAddress().getCountryCode());
        form.setFieldValue("address[billing][name][first]", name[0]);
        form.setFieldValue("address[billing][name][last]", name[name.length - 1]);
        form.setFieldValue("address[billing][line][0]", wallet.getBillingAddress().getAddress1());
        form.setFieldValue("address[billing][line][1]", wallet.getBillingAddress().getAddress2());
        form.setFieldValue("address[billing][city]", wallet.getBillingAddress().getCity());
        form.setFieldValue("address[billing][state]", wallet.getBillingAddress().getState());
        form.setFieldValue("address[billing][zip]", wallet.getBillingAddress().getPostalCode());
        form.setFieldValue("address[billing][phone]", wallet.getBillingAddress().getPhoneNumber());
    }

    private void addGoogleWalletShippingAddress(Form form, FullWallet wallet) {
        // Same name split as the billing address: first token to the first name, last token to the
        // last name.
        String[] name = wallet.getShippingAddress().getName().split(" ");
        form.setFieldValue("address[shipping][country]", wallet.getShippingAddress().getCountryCode());
        form.setFieldValue("address[shipping][name][first]", name[0]);
        form.setFieldValue("address[shipping][name][last]", name[name.length - 1]);
        form.setFieldValue("address[shipping][line][0]", wallet.getShippingAddress().getAddress1());
        form.setFieldValue("address[shipping][line][1]", wallet.getShippingAddress().getAddress2());
        form.setFieldValue("address[shipping][city]", wallet.getShippingAddress().getCity());
        form.setFieldValue("address[shipping][state]", wallet.getShippingAddress().getState());
        form.setFieldValue("address[shipping][zip]", wallet.getShippingAddress().getPostalCode());
        form.setFieldValue("address[shipping][phone]", wallet.getShippingAddress().getPhoneNumber());
    }

    @Override
    public void startActivity(Intent intent) {
        // Every intent leaving this page while a masked wallet is held carries it, so a page
        // started from here sees wallet mode too.
        if (mMaskedWallet != null) {
            addMaskedWalletToIntent(intent, mMaskedWallet);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mMaskedWallet != null) {
            addMaskedWalletToIntent(intent, mMaskedWallet);
        }
        super.startActivityForResult(intent, requestCode);
    }

    protected void addMaskedWalletToIntent(Intent intent, MaskedWallet maskedWallet) {
        intent.putExtra(MASKED_WALLET_EXTRA_KEY, maskedWallet);
    }

    private void hideViewWithTag(View container, String tag) {
        View view = container.findViewWithTag(tag);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void setupGoogleWalletConfirmPage() {

        // A missing tag is ignored by hideViewWithTag.
        hideViewWithTag(pageLayout, "credit_row");

        View walletConfirmContainer = pageLayout.findViewWithTag("google_wallet_review_container");
        View googleWalletButton = pageLayout.findViewById(R.id.wallet_button_fragment_container);

        if (googleWalletButton != null) {
            googleWalletButton.setVisibility(View.GONE);
        }

        if (walletConfirmContainer != null) {
            // Gives the tagged container a fixed id so the fragment transaction below can target
            // it.
            walletConfirmContainer.setId(R.id.masked_wallet_container);

            WalletFragmentOptions walletFragmentOptions = WalletFragmentOptions.newBuilder()
                    .setEnvironment(0)
                    .setTheme(1)
                    .setMode(2)
                    .build();

            // Initialized with the held masked wallet and the confirm request code, so changes
            // made in the fragment come back through onActivityResult under
            // CONFIRM_WALLET_REQUEST_CODE.
            WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder().setMaskedWalletRequestCode(CONFIRM_WALLET_REQUEST_CODE).setMaskedWallet(mMaskedWallet);
            SupportWalletFragment supportWalletFragment = SupportWalletFragment.newInstance(walletFragmentOptions);
            supportWalletFragment.initialize(startParamsBuilder.build());
            getSupportFragmentManager().beginTransaction().replace(R.id.masked_wallet_container, supportWalletFragment).commit();

            // Each checkout button is first swapped for an inflated confirm button, then whatever
            // the tag now finds gets the submit click listener.
            setupOrderSubmitButton(pageLayout, "begin_checkout_top");
            setupOrderSubmitButton(pageLayout, "begin_checkout_bottom");
            setupOrderClickListener(pageLayout, "begin_checkout_top");
            setupOrderClickListener(pageLayout, "begin_checkout_bottom");
        }
    }

    private void setupOrderSubmitButton(View container, String tag) {
        // A view with this tag must exist under container, since its parent is read without a
        // check.
        final View view = container.findViewWithTag(tag);
        ViewGroup parent = (ViewGroup) view.getParent();
        TextView button = (TextView) LayoutInflater.from(this).inflate(R.layout.confirm_button, parent, false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmitOrderClick();
            }
        });
        // Copies the old view's current size; the new button is appended at the end of the parent,
        // not at the old view's position.
        button.setWidth(view.getWidth());
        button.setHeight(view.getHeight());
        parent.removeView(view);
        parent.addView(button);
    }

    private void setupOrderClickListener(View container, String tag) {
        final View view = container.findViewWithTag(tag);
        if (view != null)
        {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSubmitOrderClick();
                }
            });
        }
    }

    protected void doSubmitOrderClick() {
        if (mMaskedWallet != null) {
            // Without page JSON there is no cart to build, and the click does nothing.
            JsonObject jo = getPageJson();
            if (jo != null) {
                Cart.Builder cartBuilder = GoogleWalletUtils.makeCart(jo);

                // construct the full wallet object
                FullWalletRequest fullWalletRequest = FullWalletRequest.newBuilder()
                        .setGoogleTransactionId(mMaskedWallet.getGoogleTransactionId())
                        .setCart(cartBuilder.build())
                        .build();

                // The full wallet or its resolution comes back through onActivityResult with
                // REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET and ends in processGoogleWalletPayment.
                Wallet.Payments.loadFullWallet(mGoogleApiClient, fullWalletRequest, REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET);
            }
        }
    }

    protected void processGoogleWalletPayment(FullWallet wallet) {
        // Cleared first, so handleFormSubmit's placeholder fill no longer applies and later server
        // responses skip the title-rewrite branch of handleServerResponse.
        mMaskedWallet = null;
        mFullWallet = wallet;
        Form form = getConfirmOrderForm();
        addGenuineCreditCardData(form, mFullWallet);
        addGoogleWalletBillingAddress(form, mFullWallet);
        addGoogleWalletShippingAddress(form, mFullWallet);

        // Clears the stored-address and store choices and turns on useBillingAddress, so the
        // server uses the wallet addresses just filled in.
        form.setFieldValue("selectedAddress[billing]", "");
        form.setFieldValue("selectedAddress[shipping]", "");
        form.setFieldValue("useBillingAddress", "on");
        form.setFieldValue("store_this", "");

        Bundle bundle = new Bundle();
        // Snapshot of every field value after the wallet data was applied; the same bundle is
        // resubmitted for the google_confirm stage.
        for (FormField field : form.getFields()) {
            bundle.putString(field.getId(), field.getValue());
        }

        mCheckoutForm = form;
        mCheckoutBundle = bundle;
        // Posted first to the card endpoint; the stored form and bundle are reused with another
        // action once the response arrives.
        mCheckoutForm.setAction("/checkout/cc");

        handleFormSubmit(form, bundle);

        mSubmittedPaymentFlag = true;
    }

    @Override
    public void handleServerResponse(RequestHandler.RequestType req_type, int result_code, String content_type, String content, Bundle extras) {
        // While still in wallet mode, each case-sensitive "SHOPPING CART" in the page is relabeled
        // before the superclass handles it. Null content skips this branch and, through the null
        // check in the validator, the next one too.
        if (mMaskedWallet != null && content != null) {
            super.handleServerResponse(req_type, result_code, content_type, content.replace("SHOPPING CART", "CONFIRM ORDER"), extras);
        }
        else if (isGoogleWalletCreditcardInvalidError(content))
        {
            // The refused card's form is not sent on to the order confirmation.
            mCheckoutForm = null;
            mCheckoutBundle = null;
            // The superclass never sees this response, and no transaction status is sent for it.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.choose_new_googlewallet_card_error)
                    .setPositiveButton(R.string.bbmeat_ok, null)
                    .show();
        }
        else
        {
            // The second submit happens once, on the first response after the card post, because
            // both fields are cleared right after it.
            if (mCheckoutForm != null && mCheckoutBundle != null)
            {
                mCheckoutForm.setAction("/checkout/google_confirm");
                handleFormSubmit(mCheckoutForm, mCheckoutBundle);

                mCheckoutForm = null;
                mCheckoutBundle = null;
            }
            if (mSubmittedPaymentFlag) {
                // Reports the server's result code for the full wallet's transaction; see
                // createNotifyTransactionStatusRequest for how the code is mapped.
                Wallet.Payments.notifyTransactionStatus(mGoogleApiClient, createNotifyTransactionStatusRequest(mFullWallet.getGoogleTransactionId(), result_code));
            }
            super.handleServerResponse(req_type, result_code, content_type, content, extras);
        }
    }

    private boolean isGoogleWalletCreditcardInvalidError(String content)
    {
        // Matches only after a full wallet has been received, so the same text on an ordinary cart
        // page is passed through normally.
        return (content != null && content.toLowerCase().contains(CREDIT_CARD_ERROR_VALIDATION_STRING) && mFullWallet != null);
    }

    private NotifyTransactionStatusRequest createNotifyTransactionStatusRequest(String googleTransactionId, int statusCode) {
        NotifyTransactionStatusRequest.Builder builder = NotifyTransactionStatusRequest.newBuilder();
        builder.setGoogleTransactionId(googleTransactionId);
        // Only an exact 200 takes the first status; every other code, including other 2xx codes,
        // takes the second.
        if (statusCode == 200)
        {
            builder.setStatus(1);
        }
        else
        {
            builder.setStatus(2);
        }
        return builder.build();
    }

    public JsonObject getPageJson() {
        JsonObject ret = null;
        Class<?> viewClass = null;
        try {
            // Both the class and the method are looked up by reflection; if either is absent, the
            // method returns null without searching.
            viewClass = Class.forName("android.view.View");
        } catch (ClassNotFoundException e) {
            viewClass = null;
        }
        if (viewClass == null)
            return ret;
        Method method = null;
        try {
            method = viewClass.getMethod("findViewByPredicate", java.util.function.Predicate.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        if (method == null)
            return ret;
        View pageContentView = null;
        try {
            // Searches the content container for the first view whose tag matches the predicate
            // below.
            pageContentView = (View) method.invoke(contentContainer, new Predicate<View>() {
                @Override
                public boolean apply(View target) {
                    boolean ret = false;
                    if (target.getTag() != null) {
                        // A tag matches when org.json can parse its text as an object or an array;
                        // otherwise it is compared, ignoring case, with a fixed literal.
                        String tagString = target.getTag().toString();
                        try {
                            new JSONObject(tagString);
                            ret = true;
                        } catch (JSONException e) {
                            try {
                                new JSONArray(tagString);
                                ret = true;
                            } catch (JSONException e1) {
                                ret = tagString.equalsIgnoreCase("yo");
                            }
                        }
                    }
                    return ret;
                }
            });
        } catch (IllegalAccessException e) {
            // Reflection failures are only logged; the method then falls through and returns null.
            BBLog.w(Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            BBLog.w(Log.getStackTraceString(e));
        }
        if (pageContentView != null && pageContentView.getTag() != null) {
            JsonParser parser = new JsonParser();
            String tagString = pageContentView.getTag().toString();
            JsonElement je;
            try {
                je = parser.parse(tagString);
            } catch (JsonParseException e) {
                return ret;
            }
            // Only a JSON object is returned; a tag holding an array or the literal yields null.
            if (je.isJsonObject())
                return je.getAsJsonObject();
        }
        return ret;
    }

    public Form getConfirmOrderForm() {
        // Returned empty, with no action, method or fields, when the page JSON or any level of
        // forms.checkout.confirm_order is missing or not an object.
        Form ret = new Form();

        JsonObject jo = getPageJson();
        if (jo != null && jo.has("forms") && jo.get("forms").isJsonObject()) {
            JsonObject forms = jo.get("forms").getAsJsonObject();
            if (forms.has("checkout") && forms.get("checkout").isJsonObject()) {
                JsonObject checkoutForm = forms.get("checkout").getAsJsonObject();
                if (checkoutForm.has("confirm_order") && checkoutForm.get("confirm_order").isJsonObject()) {
                    JsonObject confirm_order = checkoutForm.get("confirm_order").getAsJsonObject();

                    if (confirm_order.has("action") && confirm_order.get("action").isJsonPrimitive()) {
                        ret.setAction(confirm_order.get("action").getAsString());
                    }
                    if (confirm_order.has("method") && confirm_order.get("method").isJsonPrimitive()) {
                        ret.setMethod(confirm_order.get("method").getAsString());
                    }
                    if (confirm_order.has("inputs") && confirm_order.get("inputs").isJsonObject()) {
                        JsonObject inputs = confirm_order.get("inputs").getAsJsonObject();

                        Set<Map.Entry<String, JsonElement>> entries = inputs.entrySet();

                        for (Map.Entry<String, JsonElement> entry : entries) {
                            boolean viable = false;
                            // Only primitive and JSON-null inputs become fields, and null becomes
                            // an empty value. For example, inputs {"a":"1","b":null,"c":{}} give
                            // fields a="1" and b="", and c is skipped.
                            if (entry.getValue().isJsonPrimitive() || entry.getValue().isJsonNull()) {
                                viable = true;
                            }

                            if (viable) {
                                String name = entry.getKey();
                                String value = "";
                                if (entry.getValue().isJsonPrimitive()) {
                                    value = entry.getValue().getAsString();
                                }
                                FormField field = new FormField();
                                field.setId(name);
                                field.setValue(value);
                                ret.addField(field);
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    public MaskedWallet getMaskedWallet() {
        // Null when no wallet was received, or after processGoogleWalletPayment has consumed it.
        return mMaskedWallet;
    }

}
