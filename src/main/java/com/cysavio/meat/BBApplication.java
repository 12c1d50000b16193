/*
 * Prepares the process at startup and then fills the static HandlerRegistry that maps type strings
 * to widget handlers, page activities, custom actions and validators. onCreate runs a fixed
 * sequence: cookie sync manager, then strict mode or silenced logging, then a global cookie
 * handler, a background HTTP cache install, the four registration steps and finally analytics. The
 * registration methods are protected so a subclass can override them and call super; registering a
 * key that already exists logs a warning and replaces the earlier entry. It also supplies the Luhn
 * checksum behind the credit card validator.
 */
package com.cysavio.meat;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.cysavio.meat.interfaces.ICustomActionMethod;
import com.cysavio.meat.interfaces.IStrictMode;
import com.cysavio.meat.interfaces.IValidation;
import com.cysavio.meat.network.BBCookieStore;
import com.cysavio.meat.network.CookieManager;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.CartPageActivity;
import com.cysavio.meat.pagetypes.CheckoutPageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.cysavio.meat.pagetypes.ProductPageActivity;
import com.cysavio.meat.pagetypes.SearchPageActivity;
import com.cysavio.meat.pagetypes.ShopPageActivity;
import com.cysavio.meat.pagetypes.StorePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.widgets.AddressItem;
import com.cysavio.meat.widgets.BaseTrigger;
import com.cysavio.meat.widgets.BillingSummary;
import com.cysavio.meat.widgets.Button;
import com.cysavio.meat.widgets.Carousel;
import com.cysavio.meat.widgets.CartItem;
import com.cysavio.meat.widgets.CartTotal;
import com.cysavio.meat.widgets.Category;
import com.cysavio.meat.widgets.Checkbox;
import com.cysavio.meat.widgets.Collection;
import com.cysavio.meat.widgets.Color;
import com.cysavio.meat.widgets.CoreText;
import com.cysavio.meat.widgets.CreditCardField;
import com.cysavio.meat.widgets.FrameLayoutWidget;
import com.cysavio.meat.widgets.GoogleWalletButton;
import com.cysavio.meat.widgets.Grid;
import com.cysavio.meat.widgets.Image;
import com.cysavio.meat.widgets.MenuRow;
import com.cysavio.meat.widgets.Option;
import com.cysavio.meat.widgets.OrderItem;
import com.cysavio.meat.widgets.PDPCarousel;
import com.cysavio.meat.widgets.PaymentSummary;
import com.cysavio.meat.widgets.ProductDetailRow;
import com.cysavio.meat.widgets.ProductItem;
import com.cysavio.meat.widgets.ProductSelect;
import com.cysavio.meat.widgets.ProductSummary;
import com.cysavio.meat.widgets.QuantitySelect;
import com.cysavio.meat.widgets.RadioList;
import com.cysavio.meat.widgets.Review;
import com.cysavio.meat.widgets.ReviewSummary;
import com.cysavio.meat.widgets.Row;
import com.cysavio.meat.widgets.SearchField;
import com.cysavio.meat.widgets.Select;
import com.cysavio.meat.widgets.SelectItem;
import com.cysavio.meat.widgets.SelectList;
import com.cysavio.meat.widgets.Seperator;
import com.cysavio.meat.widgets.ShippingSummary;
import com.cysavio.meat.widgets.StickyBar;
import com.cysavio.meat.widgets.StoreDetail;
import com.cysavio.meat.widgets.StoreItem;
import com.cysavio.meat.widgets.Switch;
import com.cysavio.meat.widgets.Table;
import com.cysavio.meat.widgets.TextBlock;
import com.cysavio.meat.widgets.TextField;
import com.cysavio.meat.widgets.Widget;
import com.cysavio.meat.widgets.ZipField;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.regex.Pattern;

/**
 * The root application class. It can be subclassed to customize the application; call super
 * from any overridden methods of your custom Application object.
 *
 * For example, a custom Application object can register classes for widgets by utilizing
 *      'HandlerRegistry.registerWidgetHandler( [[Widget Type]], [[Widget Type Class]] )'
 */
public class BBApplication extends Application {

    @Override
    public void onCreate() {
        // The base Application setup runs before any of this class's own initialization.
        super.onCreate();

        // Create the cookie sync manager before strict mode is enabled
        CookieSyncManager.createInstance(this);

        // The bbmeat_debug boolean resource selects the mode: when true strict mode is turned on
        // and logging stays as it is; otherwise BBLog output is switched off globally, before the
        // first BBLog call just below.
        if(getResources().getBoolean(R.bool.bbmeat_debug))
            enableStrictMode();
        else
            BBLog.loggingEnabled = false;
        
        BBLog.d("BBApplication onCreate");

        // Installs a process-wide default CookieHandler, so java.net connections read and store
        // cookies through BBCookieStore, and ACCEPT_ALL keeps cookies from every server.
        CookieHandler.setDefault(new CookieManager(new BBCookieStore(this), CookiePolicy.ACCEPT_ALL));

        // Enable response caching on a background thread
        new Thread(){
            // Runs the cache install off the main thread, so its disk work does not block startup;
            // requests made before it finishes run with no response cache installed.
            @Override
            public void run() {
                enableHttpResponseCache();
            }
        }.start();

        // Each widget class is instantiated during registration, so a failing constructor stops
        // the rest of the widget list at that entry; the exception is only printed, and page
        // types, actions and validators still register.
        try {
            registerWidgetTypes();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        registerPageTypes();
        registerCustomActionTypes();
        registerValidationMethods();
        BBAnalytics.getInstance(this).appCreate(this);
    }

    /**
     * Register widgets to their associated widget class, this can be overwritten and used in
     * the same manner.
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    protected void registerWidgetTypes() throws IllegalAccessException, InstantiationException {
        // Each call creates one handler object through the class's no-argument constructor and
        // stores it under the string that HandlerRegistry.handleWidget later reads from a widget
        // JSON's type property.
        HandlerRegistry.registerWidgetHandler("AddressItem", AddressItem.class);
        // The array form loops over the names, so each alias gets its own separate instance of the
        // same handler class.
        HandlerRegistry.registerWidgetHandler(new String[]{"BaseTrigger", "Trigger", "LoaderTrigger"}, BaseTrigger.class);
        HandlerRegistry.registerWidgetHandler("Button", Button.class);
        HandlerRegistry.registerWidgetHandler("Carousel", Carousel.class);
        HandlerRegistry.registerWidgetHandler("CartItem", CartItem.class);
        HandlerRegistry.registerWidgetHandler("CartTotal", CartTotal.class);
        HandlerRegistry.registerWidgetHandler("Category", Category.class);
        HandlerRegistry.registerWidgetHandler("Checkbox", Checkbox.class);
        HandlerRegistry.registerWidgetHandler("Collection", Collection.class);
        HandlerRegistry.registerWidgetHandler("Color", Color.class);
        HandlerRegistry.registerWidgetHandler("CoreText", CoreText.class);
        HandlerRegistry.registerWidgetHandler("Grid", Grid.class);
        HandlerRegistry.registerWidgetHandler("Image", Image.class);
        HandlerRegistry.registerWidgetHandler("MenuRow", MenuRow.class);
        HandlerRegistry.registerWidgetHandler("Option", Option.class);
        HandlerRegistry.registerWidgetHandler("OrderItem", OrderItem.class);
        HandlerRegistry.registerWidgetHandler("PDPCarousel", PDPCarousel.class);
        HandlerRegistry.registerWidgetHandler("ProductDetailRow", ProductDetailRow.class);
        HandlerRegistry.registerWidgetHandler("ProductItem", ProductItem.class);
        HandlerRegistry.registerWidgetHandler("ProductSelect", ProductSelect.class);
        HandlerRegistry.registerWidgetHandler("ProductSummary", ProductSummary.class);
        HandlerRegistry.registerWidgetHandler("QuantitySelect", QuantitySelect.class);
        HandlerRegistry.registerWidgetHandler("RadioList", RadioList.class);
        HandlerRegistry.registerWidgetHandler("Review", Review.class);
        HandlerRegistry.registerWidgetHandler("ReviewSummary", ReviewSummary.class);
        HandlerRegistry.registerWidgetHandler("Row", Row.class);
        HandlerRegistry.registerWidgetHandler("SearchField", SearchField.class);
        HandlerRegistry.registerWidgetHandler("Select", Select.class);
        HandlerRegistry.registerWidgetHandler("SelectItem", SelectItem.class);
        HandlerRegistry.registerWidgetHandler("SelectList", SelectList.class);
        // Both spellings map to the same class, so JSON using either one resolves.
        HandlerRegistry.registerWidgetHandler(new String[]{"Seperator", "Separator"}, Seperator.class);
        HandlerRegistry.registerWidgetHandler("StoreDetail", StoreDetail.class);
        HandlerRegistry.registerWidgetHandler(new String[]{"Store", "StoreItem"}, StoreItem.class);
        HandlerRegistry.registerWidgetHandler("Switch", Switch.class);
        HandlerRegistry.registerWidgetHandler("Table", Table.class);
        HandlerRegistry.registerWidgetHandler("TextBlock", TextBlock.class);
        HandlerRegistry.registerWidgetHandler("StickyBar", StickyBar.class);
        HandlerRegistry.registerWidgetHandler("TextField", TextField.class);
        HandlerRegistry.registerWidgetHandler("ZipField", ZipField.class);
        HandlerRegistry.registerWidgetHandler("BillingSummary", BillingSummary.class);
        HandlerRegistry.registerWidgetHandler("ShippingSummary", ShippingSummary.class);
        HandlerRegistry.registerWidgetHandler("PaymentSummary", PaymentSummary.class);
        HandlerRegistry.registerWidgetHandler("CreditCardField", CreditCardField.class);
        HandlerRegistry.registerWidgetHandler("Widget", Widget.class);
        HandlerRegistry.registerWidgetHandler("GoogleWallet", GoogleWalletButton.class);
        HandlerRegistry.registerWidgetHandler("FrameLayout", FrameLayoutWidget.class);
    }


    /**
     * Register page types to their associated main activity
     * Add your custom pages types here
     */
    protected void registerPageTypes() {
        // Page and FormPage both map to FormPageActivity, which getPageType also returns for any
        // key that has not been registered.
        HandlerRegistry.registerPageType("Page", FormPageActivity.class);
        HandlerRegistry.registerPageType("CartPage", CartPageActivity.class);
        HandlerRegistry.registerPageType("FormPage", FormPageActivity.class);
        HandlerRegistry.registerPageType("ProductPage", ProductPageActivity.class);
        HandlerRegistry.registerPageType("ShopPage", ShopPageActivity.class);
        HandlerRegistry.registerPageType("StorePage", StorePageActivity.class);
        HandlerRegistry.registerPageType("SearchPage", SearchPageActivity.class);
        HandlerRegistry.registerPageType("CheckoutPage", CheckoutPageActivity.class);
    }

    /**
     * Register validations methods to validate form fields, can be used to start trigger if the
     * validation is successful
     */
    protected void registerValidationMethods() {
        //This is an example of how to add a email validation method with the handler registry
        HandlerRegistry.registerValidationMethod("email", new IValidation() {

            @Override
            public Validation validate(String value) {
                if (value != null && !value.isEmpty()) {
                    return new Validation(EMAIL_PATTERN.matcher(value).matches(), "Please enter a valid email.");
                } else {
                    return new Validation(false, "Please enter a valid email.");
                }
            }
        });


        HandlerRegistry.registerValidationMethod("creditcard", new IValidation() {
            @Override
            public Validation validate(String value) {
                if (value != null && !value.isEmpty()) {
                    // A non-empty value passes only if luhnsCCValidator accepts it.
                    return new Validation(luhnsCCValidator(value), "Please enter a valid credit card number.");
                } else {
                    return new Validation(false, "Please enter a valid credit card number.");
                }
            }
        });
    }

    /**
     * Walks the characters right to left, doubling every second digit and reducing doubled values
     * above 9 to their digit sum; the number is valid when the total is a multiple of 10. Example
     * "79927398713": the undoubled digits 3,7,9,7,9,7 sum to 42, the doubled 1,8,3,2,9 give
     * 2,7,6,4,9 which sum to 28, and 70 passes. Callers in this class pass only non-null,
     * non-empty strings.
     */
    public boolean luhnsCCValidator(String cardNumber){

        boolean check = true;
        int sum = 0;

        try{
            // Strings with letters or inner spaces fail to parse and are rejected right away.
            Double.parseDouble(cardNumber);
        } catch (NumberFormatException nfe){
            return false;
        }

        // Starts false so the rightmost digit, the check digit, is never doubled.
        boolean alternate = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            // Character.digit returns -1 for any character that is not a decimal digit, which
            // includes leading or trailing spaces that parseDouble trims and accepts.
            int n = Character.digit(cardNumber.charAt(i), 10);
            // Signs, decimal points and exponents pass the number check but are not digits
            if (n < 0) {
                return false;
            }
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    // A doubled digit is between 10 and 18 here, so adding 1 to the ones digit
                    // gives its digit sum, e.g. 16 becomes 7.
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        // The result depends only on the sum; the initial value of check is always overwritten.
        if(sum%10==0){
            check = true;
        }
        else{
            check=false;
        }
        return check;
    }

    /**
     * Register custom actions to their associated action methods, this can be overwritten and
     * used in the same manner.
     */
    protected void registerCustomActionTypes() {
        // The default paypalSubmit action only shows a toast; a subclass that registers the same
        // key after calling super replaces it.
        HandlerRegistry.registerCustomActionMethod("paypalSubmit", new ICustomActionMethod() {
            @Override
            public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
                Toast.makeText(meat_activity, "Action paypalSubmit: You need to override this custom action", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Enable HTTP response caching, on API level 16 and higher use the platform implementation else
     * use the integralblue httpresponsecache library
     */
    protected void enableHttpResponseCache() {
        // The cache lives in an "http" folder under the app cache directory. Its size is
        // DEFAULT_HTTP_CACHE_MB converted to bytes, and the 1024L factor makes the product long
        // arithmetic so large sizes cannot overflow int.
        File httpCacheDir = new File(getCacheDir(), "http");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                BBLog.d("Installing default android.net.http.HttpResponseCache");
                // The platform class is found by reflection and its static install(File, long) is
                // invoked with a null receiver; any failure, including a missing class, drops into
                // the library fallback below.
                Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class)
                        .invoke(null, httpCacheDir, AppConstants.DEFAULT_HTTP_CACHE_MB*1024L*1024);
            } catch (Exception httpResponseCacheNotAvailable) {
                BBLog.d(" android.net.http.HttpResponseCache failed to install. Using com.integralblue.httpresponsecache.HttpResponseCache." + Log.getStackTraceString(httpResponseCacheNotAvailable));
                try {
                    com.integralblue.httpresponsecache.HttpResponseCache.install(httpCacheDir, AppConstants.DEFAULT_HTTP_CACHE_MB*1024L*1024);
                } catch (Exception e) {
                    BBLog.e("Failed to set up com.integralblue.httpresponsecache.HttpResponseCache" + Log.getStackTraceString(e));
                }
            }
        } else {
            try {
                // Below API 16 the platform cache is not tried and the library is installed
                // directly; failures are logged, and the app then runs without a response cache.
                com.integralblue.httpresponsecache.HttpResponseCache.install(httpCacheDir, AppConstants.DEFAULT_HTTP_CACHE_MB*1024L*1024);
            } catch (Exception e) {
                BBLog.e("Failed to set up com.integralblue.httpresponsecache.HttpResponseCache " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * This sets up strict mode, this allows for a easier way of monitoring and verifying network
     * or disk access on the main thread and turn on any useful features in the api
     */
    private void enableStrictMode() {
        // The factory may return null, and in that case strict mode is simply not enabled.
        IStrictMode strictMode = CompatibilityFactory.getStrictMode();
        if(strictMode != null)
            strictMode.enableStrictMode();
    }

    // Variables
    public static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Compiled once when the class loads and shared by the email validator; each call creates its
     * own matcher, so the shared Pattern holds no per-call state.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);
    public static String sUserEmail;

}
