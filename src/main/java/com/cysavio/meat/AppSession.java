/*
 * Holds process-wide state shared by the rest of the program: one Volley request queue and image
 * loader over OkHttp with a TLS socket factory, a Play Services location client, the user-agent
 * string, form and menu JSON, and a set of global colors. getInstance creates the single instance
 * on first call, under a lock, from the application context. Global colors are read from
 * SharedPreferences on first use and written back by setGlobalColors, which also replaces the
 * cached map.
 */
package com.cysavio.meat;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.cysavio.meat.components.CaseInsensitiveMap;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.network.BBHurlStack;
import com.cysavio.meat.network.BBImageLoader;
import com.cysavio.meat.network.BBVolley;
import com.cysavio.meat.utils.BBLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.JsonObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.okhttp.OkHttpClient;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

public class AppSession {
  /**
   * The preference key whose string set lists the color names; each name is also a key holding
   * that color's int in the same file.
   */
  private final String GLOBAL_COLOR_KEY = "GLOBAL_COLOR_KEY";
  private static AppSession sInstance;
  private static final Object sLock = new Object();

  public final RequestQueue mRequestQueue;
  public final BBImageLoader mImageLoader;

  public JsonObject colors;
  public JsonObject navBar;
  public JsonObject tabBar;
  public JsonObject leftMenu;
  public JsonObject rightMenu;
  public SlidingMenu slidingMenu;
  public String currentSearchUrl;
  public String page;
  public String userAgent;
  public boolean useResizeServer = false;
  public Map<String, Integer> globalColors;
  public final LocationClient mLocationClient;
  /**
   * Created empty in the constructor.
   */
  public final Map<String, Form> formMap;

  private Context appCtx;

  /**
   * Get a shared instance of AppSession.
   * @param app
   * @return
   */
  public static AppSession getInstance(Context app) {
    // Holding the lock across the null check and creation means two threads calling at once still
    // get one instance; keeping the application context avoids holding on to an activity.
    synchronized(sLock) {
      if(sInstance == null) {
        sInstance = new AppSession(app.getApplicationContext());
      }

      return sInstance;
    }
  }

  private AppSession(Context app) {
    // Must come before getUserAgent, which reads the context through getAppContext.
    this.appCtx = app;
    this.userAgent = getUserAgent();

    OkHttpClient okHttpClient = new OkHttpClient();
    SSLContext sslContext;
    try {
      sslContext = SSLContext.getInstance("TLS");
      // Null arguments make the context use the default key managers, trust managers and random
      // source.
      sslContext.init(null, null, null);
    } catch (GeneralSecurityException e) {
      throw new AssertionError(); // The system has no TLS. Just give up.
    }
    okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
    // The user agent is handed to the HTTP stack here, so it must already be set.
    mRequestQueue = BBVolley.newRequestQueue(this.appCtx,
     new BBHurlStack(okHttpClient, this.userAgent));
    mImageLoader = new BBImageLoader(mRequestQueue, new LruCache(this.appCtx));

    // Get current location
    mLocationClient = new LocationClient(this.appCtx,
      new GooglePlayServicesClient.ConnectionCallbacks() {

      @Override
      public void onConnected(Bundle bundle) {
        LocationRequest req = LocationRequest.create();
        // In milliseconds: 900000 / 60000 = 15 minutes between updates.
        req.setInterval(900000);
        req.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        AppSession.this.mLocationClient.requestLocationUpdates(req,
            new LocationListener() {

          @Override
          public void onLocationChanged(Location location) {
          }
        });
      }

      @Override
      public void onDisconnected() {
      }
    },
    new GooglePlayServicesClient.OnConnectionFailedListener() {

      @Override
      public void onConnectionFailed(ConnectionResult connectionResult) {

      }
    });
    // Connecting is asynchronous; the update request above runs only once onConnected is called.
    mLocationClient.connect();

    formMap = new HashMap<String, Form>();
  }

  /**
   * Loads once; afterwards the same map is returned until setGlobalColors replaces it.
   */
  public Map<String, Integer> getGlobalColors() {
    if (globalColors == null) {
      globalColors = new CaseInsensitiveMap<Integer>();

      SharedPreferences prefs =
        appCtx.getSharedPreferences(appCtx.getPackageName(), Context.MODE_PRIVATE);

      Set<String> keyCollection = prefs.getStringSet(GLOBAL_COLOR_KEY, new HashSet<String>());

      Integer color = -1;
      for (String key : keyCollection) {
        // Uses -1 as the default, so a name listed in the set but with no stored int is skipped,
        // and so is a stored value that equals -1.
        color = prefs.getInt(key, -1);
        // Don't insert color values that can never be used to prevent errors from trying to pull
        // colors out of the map by -1 key.
        if (color != -1) {
          globalColors.put(key, color);
        }
      }

      // Make sure we can't insert anything else.
      globalColors = Collections.unmodifiableMap(globalColors);
    }
    return globalColors;
  }

  /**
   * Set the global colors.
   * @param colors
   */
  public void setGlobalColors(Map<String, Integer> colors) {
    // Uses the same preference file as getGlobalColors, named after the package, so a later fresh
    // load reads these values back.
    SharedPreferences prefs =
      appCtx.getSharedPreferences(appCtx.getPackageName(), Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = prefs.edit();

    editor.putStringSet(GLOBAL_COLOR_KEY, colors.keySet());

    for (String k : colors.keySet()) {
      editor.putInt(k, colors.get(k));
    }

    // apply writes to disk in the background, and the in-memory map below is set at once.
    editor.apply();
    // Caches the caller's own map without wrapping it, so it is not read-only as a loaded map is.
    globalColors = colors;
  }

  public String getUserAgent() {
    if (null == userAgent) {
      // A resource flag chooses a fixed user agent from resources over the one a WebView reports.
      if (getAppContext().getResources().getBoolean(R.bool.bbmeat_override_user_agent)) {
        userAgent = getAppContext().getString(R.string.bbmeat_user_agent);
      }
        else {
          try {
            userAgent = new WebView(getAppContext()).getSettings().getUserAgentString();
          }
          catch (SecurityException e) {
              BBLog.d("SECURITY EXCEPTION ATTEMPTING TO GET USER AGENT!");
              // Falls back to "AndroidApp-" followed by the OS release string when creating the
              // WebView throws SecurityException.
              userAgent = "AndroidApp-" + Build.VERSION.RELEASE;
          }
        }
    }

    return userAgent;
  }

  public Context getAppContext() {
    return appCtx;
  }
}
