package com.cysavio.meat;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.cysavio.meat.network.Projectile;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.toolkit.util.BasicUtil;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.kahuna.sdk.KahunaAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Platform constants are bit flags and can be OR-ed together. For example, GOOGLE_ANALYTICS |
 * FLURRY gives 5.
 */
public class BBAnalytics {
  public static final int GOOGLE_ANALYTICS = 1;
  public static final int OMNITURE = 2;
  public static final int FLURRY = 4;
  public static final int ZOINKS = 8;
  public static final int KAHUNA = 16;
  public static final int FACEBOOK = 32;

  private static final Object sLock = new Object();
  private static BBAnalytics sInstance;
  private static Context appCtx;
  private static ArrayList<String> trackingIds;
  private static int platforms = 0;
  private static int dispatchPeriod = 60; // In seconds

  /**
   * Get a shared instance of BBAnalytics.
   * @param app
   * @return
   */
  public static BBAnalytics getInstance(Context app) {
    // Each call replaces trackingIds with an empty list, which discards any ids added earlier.
    synchronized(sLock) {
      if(sInstance == null) {
        sInstance = new BBAnalytics(app.getApplicationContext());
      }

      trackingIds = new ArrayList<String>();
      return sInstance;
    }
  }

  private BBAnalytics(Context app) {
    appCtx = app;
  }

  public Context getAppContext() {
    return appCtx;
  }

  /**
   * Adds a tracking Id to send data to.
   *
   * @param trackingId
   */
  public void addTrackingId(String trackingId) {
    trackingIds.add(trackingId);
  }

  /**
   * Sets the enabled analytics platforms.
   * @param platformFlags
   */
  public void optIn(int platformFlags) {
    // This replaces the whole flag set rather than adding to it. For example, optIn(FLURRY) after
    // optIn(GOOGLE_ANALYTICS) leaves only Flurry enabled.
    platforms = platformFlags;
  }

  /**
   * Disables Analytics Service
   * @param platformFlags
   */
  public void optOut(int platformFlags) {
    // This clears only the given bits. For example, platforms 5 with optOut(1) leaves 4.
    platforms = platforms & ~platformFlags;
  }

  /**
   * Sets dispatch period for analytics beats.
   * @param dispatchPeriod
   */
  public void setDispatchPeriod(int dispatchPeriod) {
    // dispatchPeriod is static, so this setting is shared by every caller. Flurry expects
    // milliseconds, so 60 s becomes 60000.
    this.dispatchPeriod = dispatchPeriod;
    FlurryAgent.setContinueSessionMillis(this.dispatchPeriod * 1000);
  }

  /**
   * Call on Application.onCreate()
   */
  public void appCreate(Context ctx) {
    if ((platforms & KAHUNA) == KAHUNA) {
      String senderId = ctx.getString(R.string.kahuna_sender_id);
      // An empty sender id is passed to Kahuna as null.
      if (TextUtils.isEmpty(senderId)) {
        senderId = null;
      }
      // Only the exact value "prod", ignoring case, selects the production key. Any other value
      // uses the dev key.
      if (ctx.getString(R.string.kahuna_environment).equalsIgnoreCase("prod")) {
        KahunaAnalytics.onAppCreate(ctx, ctx.getString(R.string.kahuna_api_key_prod), senderId);
      }
      else {
        KahunaAnalytics.onAppCreate(ctx, ctx.getString(R.string.kahuna_api_key_dev), senderId);
      }
    }
  }

  /**
   * Call on the 'onStart' method for an activity that a user will be interacting with.
   * @param activity
   */
  public void activityStart(Activity activity) {
    if ((platforms & GOOGLE_ANALYTICS) == GOOGLE_ANALYTICS) {
      EasyTracker.getInstance(activity).activityStart(activity);
    }

    if ((platforms & OMNITURE) == OMNITURE) {
    }

    if ((platforms & FLURRY) == FLURRY) {
      if (activity.getString(R.string.flurry_environment).equalsIgnoreCase("prod")) {
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(activity, activity.getString(R.string.flurry_api_key_prod));
        FlurryAgent.setLogEnabled(false);
      }
      else {
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(activity, activity.getString(R.string.flurry_api_key_dev));
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
      }

      FlurryAgent.setLogEvents(true);
      FlurryAgent.setCaptureUncaughtExceptions(true);
    }

    if ((platforms & KAHUNA) == KAHUNA) {
      KahunaAnalytics.start();
    }
  }

  /**
   * Call on the 'onStop' method for an activity that a user is no longer interacting with.
   * @param activity
   */
  public void activityStop(Activity activity) {
    if ((platforms & GOOGLE_ANALYTICS) == GOOGLE_ANALYTICS) {
      EasyTracker.getInstance(activity).activityStop(activity);
    }

    if ((platforms & OMNITURE) == OMNITURE) {

    }

    if ((platforms & FLURRY) == FLURRY) {
      FlurryAgent.onEndSession(activity);
    }

    if ((platforms & KAHUNA) == KAHUNA) {
      KahunaAnalytics.stop();
    }
  }

  /**
   * Call on the 'onResume' method for an activity that a user is interacting with.
   * @param activity
   */
  public void activityResume(Activity activity) {
    if ((platforms & FACEBOOK) == FACEBOOK) {
      AppEventsLogger.activateApp(activity, activity.getString(R.string.fb_app_id));
    }
  }

  /**
   * Sets the user's email credential for Kahuna.
   * @param username
   */
  public void loginWithEmail(Context ctx, String username) {
    if ((platforms & KAHUNA) == KAHUNA) {
      KahunaAnalytics.setUserCredential("email", username);
    }
  }

  /**
   * Sets the user's facebook id credential for Kahuna.
   * @param facebookId
   */
  public void loginWithFacebook(Context ctx, String facebookId) {
    if ((platforms & KAHUNA) == KAHUNA) {
      KahunaAnalytics.setUserCredential("fbid", facebookId);
    }
  }

  /**
   * Call when the application is logging out..
   */
  public void logout() {
    if ((platforms & KAHUNA) == KAHUNA) {
      KahunaAnalytics.logout();
    }
  }

  /**
   * @param pageTitle
   * @param context
   */
  public void sendView(String pageTitle, Context context) {
    if ((platforms & GOOGLE_ANALYTICS) == GOOGLE_ANALYTICS) {
      com.google.analytics.tracking.android.Tracker ga =
          EasyTracker.getInstance(context);
      // "&cd" is the screen name parameter, and it stays set on the tracker for later hits.
      ga.set("&cd", pageTitle);
      ga.send(MapBuilder.createAppView().build());
    }
  }

  /**
   * Logs an event for Flurry.
   * @param tag
   * @param params
   */
  public void sendEvent(String tag, Map<String, String> params) {
    if ((platforms & FLURRY) == FLURRY) {
      FlurryAgent.logEvent(tag, params);
    }
  }

  /**
   * Logs an event for Flurry.
   * @param tag
   */
  public void sendEvent(String tag) {
    if ((platforms & FLURRY) == FLURRY) {
      FlurryAgent.logEvent(tag);
    }
  }

  /**
   * category: The general category to track an event from such as an Authentication event.
   * eventName: The specific name of the event such as 'Successful login'.
   * context: The context used to get the tracker.
   */
  public void sendEvent(String category, String eventName, Context context) {
    // The default action is "EventTrigger".
    sendEvent(category, eventName, "EventTrigger", context);
  }

  /**
   * category: The general category to track an event from such as an Authentication event.
   * eventName: The specific name of the event such as 'Successful login'.
   * action: The specific action in the event.
   * context: The context used to get the tracker.
   */
  public void sendEvent(String category, String eventName, String action, Context context) {
    sendEvent(category, eventName, action, 0l, context);
  }

  /**
   * category: The general category to track an event from such as an Authentication event.
   * eventName: The specific name of the event such as 'Successful login'.
   * action: The specific action in the event.
   * numValue: A numerical analytics item to track related to this event.
   * context: The context used to get the tracker.
   */
  public void sendEvent(String category, String eventName, String action, long numValue,
      Context context) {
    // The order of the last two arguments is reversed: eventName goes into the GA label slot and
    // action into the action slot.
    if ((platforms & GOOGLE_ANALYTICS) == GOOGLE_ANALYTICS) {
      Tracker ga = EasyTracker.getInstance(context);
      ga.send(MapBuilder.createEvent(category, action, eventName, numValue).build());
    }

    if ((platforms & OMNITURE) == OMNITURE) {
    }
  }

  public void trackEngagement(String eventName) {
    trackEngagement(eventName, null, 0, 0);
  }

  public void trackEngagement(String eventName, int count, int value) {
    trackEngagement(eventName, null, count, value);
  }

  public void trackEngagement(String eventName, Map<String, String> eventAttributes) {
    trackEngagement(eventName, eventAttributes, 0, 0);
  }

  public void trackEngagement(String eventName, Map<String, String> eventAttributes, int count,
      int value) {
    if ((platforms & KAHUNA) == KAHUNA) {
      if (!BasicUtil.empty(eventAttributes)) {
        KahunaAnalytics.setUserAttributes(eventAttributes);
      }
      // The counted form is used only when both count and value are positive. Otherwise only the
      // name is sent.
      if (count > 0 && value > 0) {
        KahunaAnalytics.trackEvent(eventName,count,value);
      }
      else {
        KahunaAnalytics.trackEvent(eventName);
      }
    }
  }

  /**
   * Sends a page view beat.
   * @param context
   */
  public void trackPageView(Context context) {
    trackPageView(null, context);
  }

  /**
   * Sends a page view beat for Flurry, and for Google Analytics when a page name is given.
   * @param pageName
   * @param context
   */
  public void trackPageView(String pageName, Context context) {
    if ((platforms & FLURRY) == FLURRY) {
      FlurryAgent.onPageView();
    }

    // Flurry counts every page view, but GA is sent only when a name is present.
    if (TextUtils.isEmpty(pageName)) {
      return;
    }

    // Google Analytics beats
    sendView(pageName, context);
  }

  /**
   * Call on send a transaction.
   */
  public void sendTransaction(BBTransaction transaction, Context context) {
    if ((platforms & GOOGLE_ANALYTICS) == GOOGLE_ANALYTICS) {
      Tracker ga = EasyTracker.getInstance(context);
      // Amounts are reported in USD whatever the order's currency is.
      ga.send(MapBuilder.createTransaction(transaction.orderNumber, transaction.affiliate,
          (double) transaction.revenue, (double) transaction.tax, (double) transaction.shipping, "USD").build());

      if (null != transaction.cartItems) {
        for (BBTransaction.BBCartItem cartitem : transaction.cartItems) {
          // A bad item is logged and skipped, so the remaining items are still sent.
          try {
            String sku = cartitem.sku;
            // When the SKU is empty, the item name is used in its place.
            if (TextUtils.isEmpty(sku)) {
              sku = cartitem.name;
            }
            ga.send(MapBuilder.createItem(transaction.orderNumber, cartitem.name, sku,
                cartitem.category, (double) cartitem.price, cartitem.quantity, "USD").build());
          }
          catch (IllegalArgumentException e) {
            BBLog.e("Exception adding transaction item for GA: " + e);
          }
        }
      }
    }

    if ((platforms & ZOINKS) == ZOINKS) {
      String email = SessionManager.getInstance(getAppContext()).getEmail();
      // A missing email is sent as an empty string.
      if (null == email) {
        email = "";
      }

      String zoinksTransactionEndpoint = getAppContext().getString(R.string.bb_zoinks_base_url) + "/mahalo";
      zoinksTransactionEndpoint += "?vendor=" + getAppContext().getString(R.string.bbmeat_app_base_url);
      zoinksTransactionEndpoint += "&platform=" + Build.MODEL + "-android-" + Build.VERSION.SDK_INT + "";

      Projectile.draw(getAppContext())
        .aim(zoinksTransactionEndpoint)
        .method(Projectile.METHOD.POST)
        .params("sid", SessionManager.getInstance(appCtx).getUniqueId())
        .params("email", email)
        .params("receipt", transaction.rawJson)
        .fire(new Projectile.Listeners.NetworkResponseListener() {
          @Override
          public void onResponse(NetworkResponse response) {
            BBLog.v("responded");
          }

          @Override
          public void onError(VolleyError error) {
            BBLog.v("failures");
          }
        });
    }

    if ((platforms & OMNITURE) == OMNITURE) {

    }
  }

  public static class BBTransaction {
    String orderNumber;
    String affiliate = "Android App";
    long microRev;
    float revenue;
    long microShip;
    float shipping;
    long microTax;
    float tax;
    String rawJson;
    List<BBCartItem> cartItems;

    public BBTransaction(String rawJson, String orderNumber, float revenue, float shipping, float tax, List<BBCartItem> cartItems) {
      this.rawJson = rawJson;
      this.orderNumber = orderNumber;
      this.revenue = revenue;
      // These are micro-units. For example, 19.99f gives about 19990000, and the cast truncates
      // float error downward.
      this.microRev = (long) (revenue * 1E06);
      this.shipping = shipping;
      this.microShip = (long) (shipping * 1E06);
      this.tax = tax;
      this.microTax = (long) (tax * 1E06);
      this.cartItems = cartItems;
      // A null item list becomes an empty list, so callers can iterate without a null check.
      if (null == this.cartItems) {
        this.cartItems = new ArrayList<BBCartItem>();
      }
    }


    public static class BBCartItem {
      String name;
      String sku;
      long microPrice;
      float price;
      long quantity;
      String category;

      public BBCartItem(String name, String sku, long quantity, float price, String category) {
        this.name = name;
        this.sku = sku;
        this.quantity = quantity;
        this.price = price;
        this.microPrice = (long) (price * 1E06);
        this.category = category;
        if (null == this.category) {
          this.category = "";
        }
      }
    }
  }
}
