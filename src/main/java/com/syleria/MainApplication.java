/*
 * Sets up the shopping app's process-wide state and wiring. At start it opts into analytics,
 * restores the saved cart count, enables push once, and records install and visit events. It also
 * supplies hooks that map type names to its own validators, widget classes, page activities and
 * named custom actions. Pages fire these actions with a Bundle of options, and they update static
 * fields, shared preferences or analytics, or open share and login screens. Checkout state passes
 * through static holders: the orderInfo action fills PaypalOrderData, and paypalSubmit later posts
 * it with the cart id and device IPv4 address, then shows a success or error dialog.
 */
package com.syleria;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.BBAnalytics;
import com.cysavio.meat.BBApplication;
import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.RequestHandler.BBRequest;
import com.cysavio.meat.SessionManager;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.fragments.AlertDialogFragment;
import com.cysavio.meat.fragments.AlertDialogFragment.AlertButton;
import com.cysavio.meat.interfaces.ICustomActionMethod;
import com.cysavio.meat.interfaces.IValidation;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.kahuna.sdk.KahunaAnalytics;
import com.syleria.activity.FacebookLink;
import com.syleria.activity.FacebookLoginActivity;
import com.syleria.activity.TwitterLoginActivity;
import com.syleria.pagetypes.NMRCartPageActivity;
import com.syleria.pagetypes.NMRCheckoutPageActivity;
import com.syleria.pagetypes.NMRProductPageActivity;
import com.syleria.receiver.KahunaReceiver;
import com.syleria.receiver.UAIntentReceiver;
import com.syleria.util.BasicUtil;
import com.syleria.util.MyTwitterUtils;
import com.syleria.util.NMRNanigans;
import com.syleria.util.NMRNanigans.NanigansEventParameter;
import com.syleria.widgets.AccountRow;
import com.syleria.widgets.CartBadge;
import com.syleria.widgets.CartBottomBar;
import com.syleria.widgets.CheckoutReviewRow;
import com.syleria.widgets.Collection;
import com.syleria.widgets.CreditItem;
import com.syleria.widgets.CustomCartItem;
import com.syleria.widgets.CustomCartTotal;
import com.syleria.widgets.CustomMenuRow;
import com.syleria.widgets.CustomerServiceWidget;
import com.syleria.widgets.DrawerButton;
import com.syleria.widgets.EmailButton;
import com.syleria.widgets.EmailMenuRow;
import com.syleria.widgets.EventBanner;
import com.syleria.widgets.EventRow;
import com.syleria.widgets.LoginButton;
import com.syleria.widgets.LoginRow;
import com.syleria.widgets.MyInformation;
import com.syleria.widgets.NMRCarousel;
import com.syleria.widgets.NMRProductSelect;
import com.syleria.widgets.NMRQuantitySelect;
import com.syleria.widgets.NotificationsRow;
import com.syleria.widgets.OrderItem;
import com.syleria.widgets.Picker;
import com.syleria.widgets.PinterestButton;
import com.syleria.widgets.ProductDetailRow;
import com.syleria.widgets.ProductItem;
import com.syleria.widgets.ProductTopBar;
import com.syleria.widgets.SavedAddressOptions;
import com.syleria.widgets.SavedCCOptions;
import com.syleria.widgets.SortRow;
import com.pinterest.pinit.PinItButton;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import twitter4j.TwitterException;

/**
 * BBApplication subclass whose register* methods are overrides of base-class hooks; this class
 * never calls them itself.
 */
public class MainApplication extends BBApplication {
    /**
     * Permissions for facebook sharing
     */
    public static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    
    /**
     * Name of the private preferences file that holds the first-launch flag and the saved cart
     * count; onCreate and storeCartCount both open it by this name.
     */
    public static final String PREF_FILE = "com.syleria.PREF_FILE";
    /**
     * Boolean key; when it is absent it reads as true, and onCreate writes false after enabling
     * push.
     */
    public static final String PREF_IS_APP_FIRST_TIME_LAUNCH = "com.syleria.PREF_IS_APP_FIRST_TIME_LAUNCH";
    /**
     * String key for the cart count, written by storeCartCount and read back into sCartCount on
     * each process start.
     */
    public static final String PREF_CART_COUNT = "com.syleria.PREF_CART_COUNT";
    public static String sBannerUrl;

    /**
     * counter for active facebook requests
     */
    private static int mActiveFacebookRequests = 0;
    /**
     * Current cart count as text; null until a count is stored, and "0" after logout or after a
     * cartUpdate without a value.
     */
    public static String sCartCount;
    /**
     * Cart id sent as the cart_id parameter when a PayPal order is confirmed.
     */
    public static String sCartId;
    /**
     * Login flag set by the loggedIn and loggedOut actions; it is not persisted, so each new
     * process starts with false.
     */
    public static boolean sIsUserLoggedIn;
    /**
     * Process-wide holder for one pending PayPal order: the orderInfo action fills it from the
     * checkout form and processPaypalOrder reads it, so a second checkout overwrites the first.
     */
    public static class PaypalOrderData {
        public static String billing_address_firstname;
        public static String billing_address_lastname;
        public static String billing_address_street;
        public static String billing_address_streetcont;
        public static String billing_address_city;
        public static String billing_address_zip;
        public static String billing_address_state;
        public static String billing_address_country;
        public static String shipping_address_firstname;
        public static String shipping_address_lastname;
        public static String shipping_address_street;
        public static String shipping_address_streetcont;
        public static String shipping_address_city;
        public static String shipping_address_zip;
        public static String shipping_address_state;
        public static String shipping_address_country;
        public static String total;
    }

    /**
     * Cart totals that trackTransaction reports; each stays 0 until other code assigns it.
     */
    public static class CartData {
        public static float tax;
        public static float shipping;
        public static float total;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
    	
    	// opt into tracking
    	BBAnalytics.getInstance(this).optIn(BBAnalytics.GOOGLE_ANALYTICS | BBAnalytics.FLURRY | BBAnalytics.KAHUNA);

    	// The analytics opt-in above runs before the base class's onCreate.
    	super.onCreate();

		// sCartCount is restored from disk here, so it is null on a first run.
		SharedPreferences nmrPreferences = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		sCartCount = nmrPreferences.getString(PREF_CART_COUNT, null);
        
        // Each third-party setup has its own try block, so a failure in one is logged and does not
        // stop the ones after it. An exception from takeOff also skips the first-launch check, so
        // push enabling is retried on the next start.
        try {

        	UAirship.takeOff(this);


            // Set the IntentReceiver to push the notifications to a custom activity.
            PushManager.shared().setIntentReceiver(UAIntentReceiver.class);

            // Push is enabled only on the first launch
            boolean isAppLaunchingForTheFirstTime = nmrPreferences.getBoolean(PREF_IS_APP_FIRST_TIME_LAUNCH, true);
            // An absent key means first launch. The first start reads true, enables push and
            // stores false; later starts read false and leave the push setting alone.
            if (isAppLaunchingForTheFirstTime) {
            	PushManager.enablePush();
            	SharedPreferences.Editor editor = nmrPreferences.edit();
        		editor.putBoolean(PREF_IS_APP_FIRST_TIME_LAUNCH, false);
        		// apply writes to disk asynchronously, but the in-memory preferences already hold
        		// false.
        		editor.apply();
            }
        } catch (Exception e) {
			BBLog.e("Exception caught while running urban airship: " + e.getMessage());
		}
        try {
        	KahunaAnalytics.setPushReceiver(KahunaReceiver.class);
        } catch (Exception e) {
        	BBLog.e("Exception caught while running Kahuna: " + e.getMessage());
        }
        try {
	        // The install event is sent only while NMRNanigans reports the app as not installed;
	        // the visit event below is sent on every process start.
	        if (!NMRNanigans.getInstalled(getApplicationContext())) {
	        	NMRNanigans.trackNanigansEvent(getApplicationContext(), "install", "main", new ArrayList<NanigansEventParameter>());
	        }
	
	        NMRNanigans.trackNanigansEvent(getApplicationContext(), "visit", "dau", new ArrayList<NanigansEventParameter>());
        } catch (Exception e) {
        	BBLog.e("Exception caught while running Nanigans: " + e.getMessage());
        }
        // Unlike the setup steps above, this call is not inside a try block, so an exception here
        // propagates out of onCreate.
        PinItButton.setPartnerId(getString(R.string.pinterest_partner_id));
        try {
            // Registers MyTabAction under the tab name "More".
            HandlerRegistry.registerTabAction("More", MyTabAction.class);
        } catch (Exception e) {
            BBLog.e("Exception caught while registering the tab action: " + e.getMessage());
        }
    }
    
    /**
     * Registers the phone number validation method
     */
    @Override
    protected void registerValidationMethods() {
    	// Registers under the key "phone"; each validate call pairs the boolean from validatePhone
    	// with a fixed message.
    	HandlerRegistry.registerValidationMethod("phone", new IValidation() {
			
			@Override
			public Validation validate(String query) {
				return new Validation(validatePhone(query), "Phone numbers must be 10 digits: area code, prefix, and line number.");
			}
		});
    }
    
    

    /**
     * Checks that the text is non-empty, at most 17 characters long, and that
     * its digits parse as a number of ten digits, after an optional leading 1.
     */
    private boolean validatePhone(String text) {
		boolean valid = true;
		// A null or empty text fails here. The 17-character cap leaves room for formatting: "+1
		// (555) 123-4567" is exactly 17 characters and passes.
		if(TextUtils.isEmpty(text) || text.length() > 17) {
			valid = false;
		} else {
			// Keeps only the digits, so "+1 (555) 123-4567" becomes "15551234567", which matches
			// below. Text with no digits gives "", which fails parsing and lands in the catch.
			String number = text.replaceAll("\\D+", "");
			try {
				// The parse proves the digits fit in a long; the match asks for the ten digits the
				// message names, after an optional country code 1, so "12" fails.
				Long.parseLong(number);
				valid = number.matches("1?\\d{10}");
			} catch(NumberFormatException e) {
				valid = false;
			}
		}
		
		return valid;
		
	}
    /**
     * Register Widget Types with the Widget Handler
	 * @throws IllegalAccessException
	 * @throws InstantiationException
     */
    @Override 
    protected void registerWidgetTypes() throws IllegalAccessException, InstantiationException {
    	// Base widget types are registered first, then these type names are mapped to this app's
    	// widget classes.
    	super.registerWidgetTypes();
        HandlerRegistry.registerWidgetHandler("Collection", Collection.class);
        HandlerRegistry.registerWidgetHandler("ProductItem", ProductItem.class);
        HandlerRegistry.registerWidgetHandler("MenuRow", CustomMenuRow.class);
        HandlerRegistry.registerWidgetHandler("ProductDetailRow", ProductDetailRow.class);
        HandlerRegistry.registerWidgetHandler("ProductTopBar", ProductTopBar.class);
        HandlerRegistry.registerWidgetHandler("EventRow", EventRow.class);
        HandlerRegistry.registerWidgetHandler("CartTotal", CustomCartTotal.class);
        HandlerRegistry.registerWidgetHandler("CartBottomBar", CartBottomBar.class);
        HandlerRegistry.registerWidgetHandler("CartItem", CustomCartItem.class);
        HandlerRegistry.registerWidgetHandler("SortRow", SortRow.class);
        HandlerRegistry.registerWidgetHandler("DrawerButton", DrawerButton.class);
        HandlerRegistry.registerWidgetHandler("OrderItem", OrderItem.class);
        HandlerRegistry.registerWidgetHandler("CreditItem", CreditItem.class);
        HandlerRegistry.registerWidgetHandler("CheckoutReviewRow", CheckoutReviewRow.class);
        HandlerRegistry.registerWidgetHandler("EmailMenuRow", EmailMenuRow.class);
        HandlerRegistry.registerWidgetHandler("LoginRow", LoginRow.class);
        HandlerRegistry.registerWidgetHandler("AccountRow", AccountRow.class);
        HandlerRegistry.registerWidgetHandler("LoginButton", LoginButton.class);
        HandlerRegistry.registerWidgetHandler("EmailButton", EmailButton.class);
        HandlerRegistry.registerWidgetHandler("Picker", Picker.class);
        HandlerRegistry.registerWidgetHandler("MyInformation", MyInformation.class);
        HandlerRegistry.registerWidgetHandler("SavedCCOptions", SavedCCOptions.class);
        HandlerRegistry.registerWidgetHandler("SavedAddressOptions", SavedAddressOptions.class);
        HandlerRegistry.registerWidgetHandler("CustomerServiceWidget", CustomerServiceWidget.class);
        HandlerRegistry.registerWidgetHandler("CartBadge", CartBadge.class);
        HandlerRegistry.registerWidgetHandler("NMRSelect", NMRProductSelect.class);
        HandlerRegistry.registerWidgetHandler("EventBanner", EventBanner.class);
        HandlerRegistry.registerWidgetHandler("Carousel", NMRCarousel.class);
        HandlerRegistry.registerWidgetHandler("QuantitySelect", NMRQuantitySelect.class);
        HandlerRegistry.registerWidgetHandler("NotificationsRow", NotificationsRow.class);
        HandlerRegistry.registerWidgetHandler("PinterestButton", PinterestButton.class);
    }

    /**
     * Register page types with the page handler
     */
    @Override 
    protected void registerPageTypes() {
        // Base page types are registered first, then the checkout, product and cart page names are
        // mapped to this app's activities.
        super.registerPageTypes();
        HandlerRegistry.registerPageType("CheckoutPage", NMRCheckoutPageActivity.class);
        HandlerRegistry.registerPageType("ProductPage", NMRProductPageActivity.class);
        HandlerRegistry.registerPageType("CartPage", NMRCartPageActivity.class);
        
    }
    
    /**
     * Define custom actions here
     */
	@Override
	protected void registerCustomActionTypes() {
		
		// Action "clearFields": the "ids" option holds a JSON array of view tags, for example
		// ["email","zip"], and each EditText found by tag in the page layout is emptied.
		HandlerRegistry.registerCustomActionMethod("clearFields", new ICustomActionMethod() {
			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				if(action_opts.containsKey("ids")) {
					JsonParser parser = new JsonParser();
					// A value that is not valid JSON, or not an array, throws here and out of
					// performAction.
					JsonArray ids = parser.parse(action_opts.getString("ids")).getAsJsonArray();
					ViewGroup page_layout  = meat_activity.getPageLayout();
					
					// Without a page layout nothing is cleared.
					if(page_layout != null) {
						for(JsonElement je : ids) {
							// Non-primitive elements such as nested objects are skipped.
							if(je.isJsonPrimitive()) {
								// findViewWithTag returns null for an unknown tag, which is skipped.
								try {
									EditText field = (EditText)page_layout.findViewWithTag(je.getAsString());
									if(field != null) {
										field.setText("");
									}
								} catch(ClassCastException ce) {
									// Reached when the tagged view is not an EditText; the loop
									// then moves on to the next tag.
									BBLog.e("Field was not an edit text so we couldn't clear it: " + je.getAsString());
								}
							}
						}
					}
				}
			}
		});
		// Action "loggedIn": sets the flag first, then asks the three widgets to refresh. Only
		// when "userId" is present is that id recorded as the email for NMRNanigans, the session
		// and KahunaAnalytics.
		HandlerRegistry.registerCustomActionMethod("loggedIn", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				MainApplication.sIsUserLoggedIn = true;
				LoginRow.changeState(meat_activity);
				LoginButton.changeState(meat_activity);
				AccountRow.changeState(meat_activity);
				if (action_opts.containsKey("userId")) {
					NMRNanigans.setEmail(getApplicationContext(), action_opts.getString("userId"));
					SessionManager.getInstance(getApplicationContext()).setEmail(action_opts.getString("userId"));
					NMRNanigans.trackNanigansEvent(getApplicationContext(), "user", "newuser", new ArrayList<NanigansEventParameter>());
					//  set login information into analytics objects
					KahunaAnalytics.setUsernameAndEmail(action_opts.getString("userId"), action_opts.getString("userId"));
					// If only one name key is present, the other is stored as null, because
					// Bundle.getString returns null for a missing key.
					if (action_opts.containsKey("firstName") || action_opts.containsKey("lastName")) {
						Map<String, String> userInfo = new HashMap<String,String>();
						userInfo.put("user_first_name", action_opts.getString("firstName"));
						userInfo.put("user_last_name", action_opts.getString("lastName"));
						KahunaAnalytics.setUserAttributes(userInfo);
					}
				}
			}
			
		});
		
		// Action "loggedOut": clears the login flag, refreshes the same widgets, logs out of both
		// analytics objects, and persists a cart count of "0".
		HandlerRegistry.registerCustomActionMethod("loggedOut", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				MainApplication.sIsUserLoggedIn = false;
				LoginRow.changeState(meat_activity);
				LoginButton.changeState(meat_activity);
				AccountRow.changeState(meat_activity);
				BBAnalytics.getInstance(MainApplication.this).logout();
				KahunaAnalytics.logout();
				storeCartCount(String.valueOf(0));
			}
			
		});
		
		// Action "cartUpdate": stores the "value" option, or "0" when it is absent, in memory and
		// in preferences, then asks CartBadge to refresh on the current activity.
		HandlerRegistry.registerCustomActionMethod("cartUpdate", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				String count;
				if (!action_opts.containsKey("value")){
					count = String.valueOf(0);
				} else {
					count = action_opts.getString("value");
				}
				storeCartCount(count);
				CartBadge.updateCartCount(meat_activity);
			}
			
		});
		
		// Action "emailInvite": needs "shareText". It opens the system chooser with a plain-text
		// email. The subject is the decoded title; the body holds the two header strings, the
		// title and the "urlSend" value on separate lines.
		HandlerRegistry.registerCustomActionMethod("emailInvite", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				if (action_opts.containsKey("shareText")) {
					String productUrl = action_opts.getString("urlSend");
					// HTML entities are decoded, so "Tom &amp; Jerry" becomes "Tom & Jerry".
					String productTitle = StringEscapeUtils.unescapeHtml4(action_opts.getString("shareText"));
					String emailLink = productUrl;
					String emailBody = getString(R.string.share_email_body_header) + "\n" + productTitle + "\n\n" 
					+ getString(R.string.share_email_link_header) + "\n" + emailLink;
					// A title that is empty after decoding sends nothing.
					if(!TextUtils.isEmpty(productTitle)) {
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
		
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, productTitle);
		
						emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
						meat_activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
					}
				}
				
			}
			
		});
		
		// Action "facebookInvite": needs "shareText". It starts FacebookLink with the decoded
		// title, the "urlSend" link and the "shareThumb" image as extras.
		HandlerRegistry.registerCustomActionMethod("facebookInvite", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				if (action_opts.containsKey("shareText")) {
					String productTitle = StringEscapeUtils.unescapeHtml4(action_opts.getString("shareText"));
					String productUrl = action_opts.getString("urlSend");
					String productThumb = action_opts.getString("shareThumb");
					String shareMessage = getString(R.string.share_facebook_header) + "\n" + productTitle + "\n" + productUrl + "\n " + productThumb;
					Intent i = new Intent(MainApplication.this, FacebookLink.class);
					i.putExtra("link", productUrl);
					i.putExtra("description", productTitle);
					i.putExtra("image", productThumb);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					meat_activity.startActivityForResult(i, 0);
				}
			}
			
		});
		
		// Action "twitterInvite": without stored Twitter credentials it only opens the login
		// screen, so the share must be triggered again after login. With credentials it posts the
		// "shareText" value in the background.
		HandlerRegistry.registerCustomActionMethod("twitterInvite", new ICustomActionMethod() {

			@Override
			public void performAction(final BasePageActivity meat_activity, final Bundle action_opts) {
				if (action_opts.containsKey("shareText")) {
					final String link = action_opts.getString("shareText");
					boolean hasCredentials = BasicUtil.hasTwitterAccountCredentials(meat_activity);
					if (!hasCredentials) {
						Intent i = new Intent(meat_activity, TwitterLoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						meat_activity.startActivity(i);
					} else {
						// doInBackground posts off the main thread and onPostExecute shows the
						// toast on the main thread. A fresh AsyncTask is built for every action,
						// since a task instance can be executed only once.
						AsyncTask<String, Void, Boolean> asyncTwitterTask = new AsyncTask<String, Void, Boolean>() {
	
				            @Override
				            protected Boolean doInBackground(String... message) {
				            	
				                try {
									String textToUse = message[0];
									MyTwitterUtils utils = new MyTwitterUtils();
									utils.postMessage(meat_activity, textToUse, BasicUtil.getTwitterUserToken(meat_activity), BasicUtil.getTwitterUserSecret(meat_activity));
								} catch (TwitterException e) {
									// Only a TwitterException leads to the failure toast.
									return false;
									
								}
				                return true;
				            }
				            
				            @Override
				            protected void onPostExecute(Boolean success) {
				            	super.onPostExecute(success);
				            	if (success) {
				            		Toast.makeText(meat_activity, "Twitter upload successful!", Toast.LENGTH_SHORT).show();
				            	} else {
				            		Toast.makeText(meat_activity, "There was an issue uploading to Twitter. Please try again.", Toast.LENGTH_SHORT).show();
				            	}
				            }
							
				        };
				        // The share text reaches doInBackground as message[0].
				        asyncTwitterTask.execute(link);
					}
					
				}
			}
			
		});
		// Action "orderInfo": must run before "paypalSubmit". It copies the "total" option and the
		// billing and shipping fields of the "checkoutWithCreditCard" form into PaypalOrderData,
		// which processPaypalOrder then reads.
		HandlerRegistry.registerCustomActionMethod("orderInfo", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity activity, Bundle action_opts) {
				PaypalOrderData.total =action_opts.getString("total");
				// The page must be a FormPageActivity; any other page makes this cast throw
				// ClassCastException.
				FormPageActivity form_activity = (FormPageActivity)activity;
				Form form = form_activity.getFormFromMap("checkoutWithCreditCard");
				PaypalOrderData.billing_address_firstname =form.getFieldValue("address[billing][name][first]");
				PaypalOrderData.billing_address_lastname =form.getFieldValue("address[billing][name][last]");
				// The two street lines come from the form's line fields with indexes 0 and 1.
				PaypalOrderData.billing_address_street =form.getFieldValue("address[billing][line][0]");
				PaypalOrderData.billing_address_streetcont =form.getFieldValue("address[billing][line][1]");
				PaypalOrderData.billing_address_city =form.getFieldValue("address[billing][city]");
				PaypalOrderData.billing_address_state =form.getFieldValue("address[billing][state]");
				PaypalOrderData.billing_address_country =form.getFieldValue("address[billing][country]");
				PaypalOrderData.billing_address_zip =form.getFieldValue("address[billing][zip]");
				PaypalOrderData.shipping_address_firstname =form.getFieldValue("address[shipping][name][first]");
				PaypalOrderData.shipping_address_lastname =form.getFieldValue("address[shipping][name][last]");
				PaypalOrderData.shipping_address_street =form.getFieldValue("address[shipping][line][0]");
				PaypalOrderData.shipping_address_streetcont =form.getFieldValue("address[shipping][line][1]");
				PaypalOrderData.shipping_address_city =form.getFieldValue("address[shipping][city]");
				PaypalOrderData.shipping_address_state =form.getFieldValue("address[shipping][state]");
				PaypalOrderData.shipping_address_country =form.getFieldValue("address[shipping][country]");
				PaypalOrderData.shipping_address_zip =form.getFieldValue("address[shipping][zip]");
			}
		});
		// Action "paypalSubmit": checks the page type, then confirms the order using the
		// "transaction_id" and "email" options.
		HandlerRegistry.registerCustomActionMethod("paypalSubmit", new ICustomActionMethod() {
			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				if(meat_activity instanceof FormPageActivity) {
					processPaypalOrder(meat_activity, action_opts.getString("transaction_id"), action_opts.getString("email"));
				} else {
					BBLog.e("Cannot perform the action 'paypalSubmit' on a non-form page");
				}
			}
		});
		
		// Action "facebookLogin": opens the Facebook login screen in a new task.
		HandlerRegistry.registerCustomActionMethod("facebookLogin", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				Intent i = new Intent(meat_activity, FacebookLoginActivity.class);
	    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		meat_activity.startActivity(i);
			}
			
		});
		
		// Same as facebookLogin, but the launch also carries FB_LOGIN_CHECKOUT_EXTRA set to true.
		HandlerRegistry.registerCustomActionMethod("facebookLoginCheckout", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				Intent i = new Intent(meat_activity, FacebookLoginActivity.class);
	    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		i.putExtra(FacebookLoginActivity.FB_LOGIN_CHECKOUT_EXTRA, true);
	    		meat_activity.startActivity(i);
			}
			
		});
		
		// Action "nanigans": a missing "eventType", "eventName" or "cartItems" option becomes an
		// empty string. When cart items are present they become qty, value and sku parameters.
		HandlerRegistry.registerCustomActionMethod("nanigans", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity meat_activity, Bundle action_opts) {
				String eventType;
				String eventName;
				String cartItems;
				if (action_opts.containsKey("eventType")) {
					eventType = action_opts.getString("eventType");
				} else {
					eventType = "";
				}
				if (action_opts.containsKey("eventName")) {
					eventName = action_opts.getString("eventName");
				} else {
					eventName = "";
				}
				if (action_opts.containsKey("cartItems")) {
					cartItems = action_opts.getString("cartItems");
				} else {
					cartItems = "";
				}
				
				List<NanigansEventParameter> eventParams = new ArrayList<NanigansEventParameter>();
				
				// Empty cartItems keeps the empty parameter list, so the event is tracked without
				// parameters.
				if (!TextUtils.isEmpty(cartItems)) {
					eventParams = processNanigansCartItems(cartItems);
				}
				
				NMRNanigans.trackNanigansEvent(getApplicationContext(), eventType, eventName, eventParams);
			}
			
		});
		
		// Action "paymentAdded": reads the selected card option. The text "add a new credit card",
		// in any letter case, is reported to both analytics services as a card added. Any other
		// value reports a cancelled add, but only if the began-adding flag was set.
		HandlerRegistry.registerCustomActionMethod("paymentAdded", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity activity,
					Bundle action_opts) {
				// Same rule as orderInfo: the page must be a FormPageActivity, or this cast
				// throws.
				String ccId = ((FormPageActivity)activity).getFormFromMap("checkoutWithCreditCard").getFieldValue("one_click_credit_card_id");
				if (!TextUtils.isEmpty(ccId) && ccId.toLowerCase().equals("add a new credit card")) {
					// user added a credit card
					Map<String, String> userAttr = new HashMap<String,String>();
					userAttr.put("EVENT_CC_ADDED", "1");
					KahunaAnalytics.setUserAttributes(userAttr);
					BBAnalytics.getInstance(activity).trackEngagement("EVENT_ADDED_CC");
				} else {
					// user started to go through adding a credit card, but never finished
					boolean beganAddingCard = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SavedCCOptions.PREF_BEGAN_ADDING_CC, false);
					if (beganAddingCard) {
						BBAnalytics.getInstance(activity).trackEngagement("EVENT_CANCEL_ADDING_CC");
					}
				}
				// clear the "began adding card" flag
				PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(SavedCCOptions.PREF_BEGAN_ADDING_CC).apply();
			}
			
		});
		
		// Action "paypalSelected": does the same cancel check and flag clearing as the second
		// branch of paymentAdded.
		HandlerRegistry.registerCustomActionMethod("paypalSelected", new ICustomActionMethod() {

			@Override
			public void performAction(BasePageActivity meat_activity,
					Bundle action_opts) {
				// user started to go through adding a credit card, but never finished
				boolean beganAddingCard = PreferenceManager.getDefaultSharedPreferences(meat_activity).getBoolean(SavedCCOptions.PREF_BEGAN_ADDING_CC, false);
				if (beganAddingCard) {
					BBAnalytics.getInstance(meat_activity).trackEngagement("EVENT_CANCEL_ADDING_CC");
				}
				// clear the "began adding card" flag
				PreferenceManager.getDefaultSharedPreferences(meat_activity).edit().remove(SavedCCOptions.PREF_BEGAN_ADDING_CC).apply();
			}
			
		});
		
	}
	
	/**
	 * Turns a JSON array of cart items into three parallel parameter lists, one entry per object
	 * element, in order. Example: [{"title":"Scarf","quantity":2,"price":{"per_item":12.5}}] gives
	 * qty ["2"], value ["1250.0"] and sku ["Scarf"]. A missing title gives "", a missing quantity
	 * gives 1 and a missing price gives 0.
	 */
	private List<NanigansEventParameter> processNanigansCartItems(String cartItems) {
		JsonArray array;
		
		if (!TextUtils.isEmpty(cartItems)) {
			JsonParser parser = new JsonParser();
			// Invalid JSON throws JsonParseException and a non-array throws IllegalStateException;
			// neither is caught in this method.
			array = parser.parse(cartItems).getAsJsonArray();
		} else {
			array = null;
		}
		List<NanigansEventParameter> list;
		if(array != null) {
			
			List<String> qtyList = new ArrayList<String>();
			List<String> valueList = new ArrayList<String>();
			List<String> skuList = new ArrayList<String>();
			
			for(JsonElement je : array) {
				// Non-object elements add nothing to any list, which keeps the three lists the
				// same length.
				if(je.isJsonObject()) {
					JsonObject jo = je.getAsJsonObject();
					String sku;
					long quantity;
					float price;
					
					if(jo.has("title") && jo.get("title").isJsonPrimitive()) {
						sku = jo.get("title").getAsString();
					} else {
						sku = "";
					}
					
					skuList.add(sku);
					
					if(jo.has("quantity") && jo.get("quantity").isJsonPrimitive()) {
						quantity = jo.get("quantity").getAsLong();
					} else {
						quantity = 1;
					}

					qtyList.add("" + quantity);
					
					JsonObject priceObj;
					
					// A price given as a plain number rather than an object counts as 0.
					if(jo.has("price")  && jo.get("price").isJsonObject()) {
						priceObj = jo.getAsJsonObject("price");
					} else {
						priceObj = null;
					}
					
					if(priceObj != null) {
						if(priceObj.has("per_item") && priceObj.get("per_item").isJsonPrimitive()) {
							price = priceObj.get("per_item").getAsFloat();
						} else {
							price = 0;
						}
					} else {
						price = 0;
					}
					
					// The price is scaled by 100, so 12.5 becomes "1250.0"; float-to-string
					// conversion keeps the decimal part.
					valueList.add("" + (price * 100));
				}
			}
			list = new ArrayList<NanigansEventParameter>();
			
			list.add(new NanigansEventParameter("qty", qtyList));
			list.add(new NanigansEventParameter("value", valueList));
			list.add(new NanigansEventParameter("sku", skuList));
		} else {
			// Empty input yields an empty list rather than three empty parameters.
			list = new ArrayList<NanigansEventParameter>();
		}
		
		return list;
	}
	
	/**
	 * Returns true when superset.contains holds for every element of subset; an empty subset gives
	 * true.
	 */
	private boolean isSubsetOf(java.util.Collection<String> subset, java.util.Collection<String> superset){
		for (String string : subset) {
			if(!superset.contains(string)){
				return false;
			}
        }
        return true;
	}
	
	/**
	 * Posts the order confirmation and handles the reply. The paypal_environment string picks the
	 * URL: "PROD" in any letter case selects the production URL, and any other value selects the
	 * QA URL. PaypalOrderData must already be filled by orderInfo.
	 */
	private void processPaypalOrder(final BasePageActivity activity, String paypalTransactionId, String email) {
		String order_confirm_url;
		if(activity.getString(R.string.paypal_environment).equalsIgnoreCase("PROD")) {
			order_confirm_url = activity.getString(R.string.paypal_prod_order_confirm_url);
		} else {
			order_confirm_url = activity.getString(R.string.paypal_qa_order_confirm_url);
		}

		Map<String, String> params = new HashMap<String, String>();
		
		params.put("customer_email", email);
		params.put("cart_id", MainApplication.sCartId);
		params.put("amount", PaypalOrderData.total);
		// code and message are the same fixed values on every confirmation.
		params.put("code","1");
		params.put("message","SUCCESS");
		params.put("paypal_transaction_id",paypalTransactionId);
		// getIpAddress may return null when no IPv4 address is found.
		params.put("ip_address",getIpAddress());
		params.put("billing_address[first_name]",PaypalOrderData.billing_address_firstname);
		params.put("billing_address[last_name]",PaypalOrderData.billing_address_lastname);
		params.put("billing_address[street]",PaypalOrderData.billing_address_street);
		params.put("billing_address[street_cont]",PaypalOrderData.billing_address_streetcont);
		params.put("billing_address[city]",PaypalOrderData.billing_address_city);
		params.put("billing_address[country]",PaypalOrderData.billing_address_country);
		params.put("billing_address[state]",PaypalOrderData.billing_address_state);
		params.put("billing_address[postal_code]",PaypalOrderData.billing_address_zip);
		// The top-level first and last names are taken from the shipping address.
		params.put("first_name",PaypalOrderData.shipping_address_firstname);
		params.put("last_name",PaypalOrderData.shipping_address_lastname);
		params.put("shipping_address[first_name]",PaypalOrderData.shipping_address_firstname);
		params.put("shipping_address[last_name]",PaypalOrderData.shipping_address_lastname);
		params.put("shipping_address[street]",PaypalOrderData.shipping_address_street);
		params.put("shipping_address[street_cont]",PaypalOrderData.shipping_address_streetcont);
		params.put("shipping_address[city]",PaypalOrderData.shipping_address_city);
		params.put("shipping_address[country]",PaypalOrderData.shipping_address_country);
		params.put("shipping_address[state]",PaypalOrderData.shipping_address_state);
		params.put("shipping_address[postal_code]",PaypalOrderData.shipping_address_zip);
		
		
		BBRequest postRequest = new BBRequest(
				Method.POST,
				order_confirm_url,
				null,
				params,
				new Listener<NetworkResponse>() {
					@Override
					public void onResponse(NetworkResponse response) {
						// The progress dialog is dismissed before any alert appears.
						RequestHandler.dismissDialog();
						try {
							JsonParser parser = new JsonParser();
							// The body is decoded with the platform default charset; an array or
							// primitive body makes getAsJsonObject throw IllegalStateException.
							JsonObject responseJson = parser.parse(new String(response.data)).getAsJsonObject();
							// A response without "order_id" gets the error alert below.
							if(responseJson != null & responseJson.has("order_id")) {
								// order_id is read as a string, so a numeric id such as 12345
								// becomes "12345".
								final String orderNumber = responseJson.get("order_id").getAsString();
								this.displaySuccess(orderNumber);
								// Transaction analytics run only on this success path, after the
								// dialog is shown.
								MainApplication.this.trackTransaction(orderNumber, activity);
								return;
							}
						} catch(JsonParseException | IllegalStateException je) {
							BBLog.e("Couldn't retrieve order confirmation details failure occurred: " + je.getMessage());
						}
						// Reached when parsing failed or the reply had no order_id.
						displayOrderError(activity);
					}
					
					// The OK button carries a navigation action that pushes the "/" target. Every
					// "####" in the confirmation message is replaced by the order id.
					private void displaySuccess(String order_id) {
						JsonObject toHomeJson = new JsonObject();
						toHomeJson.addProperty("type", "navigation");
						toHomeJson.addProperty("method", "push");
						toHomeJson.addProperty("target", "/");
						AlertButton okButton = new AlertButton(activity.getString(R.string.ok), toHomeJson.toString());
						ArrayList<AlertButton> buttons = new ArrayList<AlertButton>();
						buttons.add(okButton);
						AlertDialogFragment successAlert = AlertDialogFragment.newInstance(activity.getString(R.string.paypal_order_confirmation_title),activity.getString(R.string.paypal_order_confirmation_message).replace("####",order_id),buttons);
						successAlert.show(activity.getSupportFragmentManager(), AlertDialogFragment.ALERT_TAG);
					}
				},
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network and server errors get the same alert as an unreadable reply.
						RequestHandler.dismissDialog();
						displayOrderError(activity);
						BBLog.e("PayPal Order Confirm Error: " + volleyError);
					}
				},
				Priority.HIGH);

		// The dialog is shown before the request is queued, so it is already on screen when either
		// listener dismisses it.
		RequestHandler.showDialog(activity, RequestHandler.RequestType.CUSTOM, order_confirm_url, 0, "Confirming Order...");
		AppSession.getInstance(activity).mRequestQueue.add(postRequest);
	}
	
	/**
	 * Returns the last non-loopback IPv4 address found on the device's interfaces.
	 */
	private String getIpAddress() {
	    // Stays null when no interface has a non-loopback IPv4 address or when listing the
	    // interfaces fails; IPv6 addresses are skipped.
	    String ipAddress = null;
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    if (inetAddress instanceof Inet4Address) {
	                        // Each later match overwrites the earlier one.
	                        ipAddress = inetAddress.getHostAddress();
	                    }
	                }
	            }
	        }
	    } catch (SocketException ex) {
	        BBLog.e("Couldn't retrieve IP address: " + ex.getMessage());
	    }
	    return ipAddress;
	}
	
	/**
	 * Shows an untitled alert with the paypal_cannot_process_order message and a single OK button.
	 */
	private void displayOrderError(BasePageActivity activity) {
		AlertButton okButton = new AlertButton(activity.getString(R.string.ok));
		ArrayList<AlertButton> buttons = new ArrayList<AlertButton>();
		buttons.add(okButton);
		AlertDialogFragment errorAlert = AlertDialogFragment.newInstance(null, activity.getString(R.string.paypal_cannot_process_order), buttons);
		errorAlert.show(activity.getSupportFragmentManager(), AlertDialogFragment.ALERT_TAG);
	}
	
	/**
	 * Reports the order twice: as a "transaction" analytics action and as a
	 * "PayPalCheckout_Successful" event, both carrying the CartData tax, shipping and total.
	 */
	private void trackTransaction(String orderNumber, BasePageActivity activity) {
		JsonObject transactionTrackObject = new JsonObject();
		transactionTrackObject.addProperty("type", "analytics");
		transactionTrackObject.addProperty("method", "transaction");
		transactionTrackObject.addProperty("orderNumber", orderNumber);
		transactionTrackObject.addProperty("tax", CartData.tax);
		transactionTrackObject.addProperty("shipping", CartData.shipping);
		transactionTrackObject.addProperty("total", CartData.total);
		// processAction is given a fresh View, which is then clicked in code, so the action is
		// triggered without any widget on screen.
		View v = new View(activity);
		StandardWidgetsHandler.processAction(activity, v, transactionTrackObject);
		v.performClick();
		
		JsonObject flurryTrans = new JsonObject();
		flurryTrans.addProperty("type", "analytics");
		flurryTrans.addProperty("method", "event");
		flurryTrans.addProperty("eventName", "PayPalCheckout_Successful");
		flurryTrans.addProperty("orderNumber", orderNumber);
		flurryTrans.addProperty("tax", CartData.tax);
		flurryTrans.addProperty("shipping", CartData.shipping);
		flurryTrans.addProperty("total", CartData.total);
		// The second action gets its own View rather than reusing the first.
		View flurryV = new View(activity);
		StandardWidgetsHandler.processAction(activity, flurryV, flurryTrans);
		flurryV.performClick();
	}
	
	/**
	 * Updates the in-memory count and persists it under PREF_CART_COUNT, so the next onCreate
	 * restores it; apply writes asynchronously.
	 */
	private void storeCartCount(String cartCount) {
		sCartCount = cartCount;
		SharedPreferences nmrPreferences = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		Editor nmrPrefEditor = nmrPreferences.edit();
		nmrPrefEditor.putString(PREF_CART_COUNT, cartCount);
		nmrPrefEditor.apply();
	}
    
}
