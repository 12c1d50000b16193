/*
 * Runs the splash screen: it sends the launch requests, collects their responses, fills the
 * AppSession singleton and then opens the home page activity. onCreate saves the base URL;
 * onResume sends an optional app-config request and the home-page request. Each response comes
 * back through handleServerResponse into processLaunchOptions, which uses the tag in the extras to
 * pick a branch. The app-config branch may send one more request for each drawer menu. Each branch
 * sets a ready flag and then calls loadMainPageIfReady, so the main activity starts only after the
 * last outstanding response.
 */
package com.cysavio.meat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.cysavio.meat.components.CaseInsensitiveMap;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.utils.MeatUtils;
import com.facebook.AppEventsLogger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Map;

/**
 * Acts as the response callback for every launch request it sends, so one handler has to serve all
 * four request kinds.
 */
public class LaunchActivity extends Activity implements RequestHandler.ResponseHandler{
    /**
     * These values are placed under LAUNCH_REQUEST_TYPE in each request's extras;
     * processLaunchOptions reads them back to choose which branch handles a response.
     */
    private static final String LAUNCH_DATA_REQUEST = "com.cysavio.launch.data.request";
    private static final String LAUNCH_PAGE_REQUEST = "com.cysavio.launch.page.request";
    private static final String LAUNCH_REQUEST_TYPE = "com.cysavio.launch.request.type";
    private static final String LAUNCH_SLIDINGMENU_LEFT_REQUEST = "com.cysavio.launch.slidingmenu.left.request";
    private static final String LAUNCH_SLIDINGMENU_RIGHT_REQUEST = "com.cysavio.launch.slidingmenu.right.request";

    /**
     * Stored without a trailing slash, so the relative paths joined onto it below get exactly one
     * separator.
     */
    private String baseUrl;
    /**
     * Built by the home-page branch before mainPageDataReady is set, so it is non-null whenever
     * the gate opens.
     */
    private Intent mainAppIntent;
    /**
     * The ready flags are written by the response handlers and read by loadMainPageIfReady after
     * every response.
     */
    private volatile boolean mainPageDataReady;
    private volatile boolean launchDataReady;
    private volatile boolean leftMenuReady = true; // assume true. if not exist, then out of gate
    private volatile boolean rightMenuReady = true; // assume true. if not exist, then out of gate
    /**
     * Once set it is never cleared in this class, so a later complete set of responses still does
     * not start the main activity.
     */
    private volatile boolean cancelRequest;

    // once all launch requests are done, start the main activity
    public void loadMainPageIfReady() {
        // All four flags must be true; a response that fails to parse closes the splash instead of
        // setting its flag.
        if(mainPageDataReady && launchDataReady && leftMenuReady && rightMenuReady) {
            // Takes the current intent into a final local so the Runnable launches the intent that
            // existed when the gate opened.
            final Intent main_app_intent = mainAppIntent;
            if(!cancelRequest) {
                // The start is posted with runOnUiThread, so it runs on the UI thread whichever
                // thread delivered the response; finish() then takes the splash off the back
                // stack.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(main_app_intent);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bbmeat_splash_layout);

        // For example, a base ending in "/api/" is stored as ending in "/api", so "menu.json"
        // joins to ".../api/menu.json".
        baseUrl = getString(R.string.bbmeat_app_base_url);

        SharedPreferences prefs = getApplication().getSharedPreferences("com.cysavio.meat.Preferences", Context.MODE_PRIVATE);

        //strip last slash
        if(baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        // The cleaned base URL is shared through preferences under this key.
        prefs.edit().putString("com.cysavio.meat.BASE_URL_KEY", baseUrl).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(getResources().getBoolean(R.bool.bb_use_facebook)) {
            AppEventsLogger.activateApp(this);
        }
        // Only these two flags are reset on each resume; the menu flags keep their values from the
        // last config response.
        mainPageDataReady = false;
        launchDataReady = false;

        String app_config_url = getString(R.string.bbmeat_app_config_url);

        // Marks that the config request already carries the splash delay, so the page request can
        // go out with 0 and only one of the two is delayed.
        boolean dialog_delayed = false;
        if(app_config_url != null && app_config_url.length() > 0) {
            // Absolute URLs are kept as they are; a relative path gets the base URL and at most
            // one "/" between them.
            if(!app_config_url.startsWith("http")) { // add base url
                app_config_url = baseUrl + (app_config_url.startsWith("/") ? "" : "/") + app_config_url; // prefix with / if necessary
            }

            Bundle req_data = new Bundle();
            req_data.putString(LAUNCH_REQUEST_TYPE, LAUNCH_DATA_REQUEST);
            RequestHandler.sendServerRequest(this, this, app_config_url, RequestHandler.RequestType.COMPONENT, req_data, getResources().getInteger(R.integer.splash_delay_ms));
            dialog_delayed = true;
        } else {
            // With no config URL set, nothing else sets this flag, so it must be true here or the
            // gate could never open.
            launchDataReady = true; // no launch data to wait for
        }

        String home_url = getString(R.string.bbmeat_app_home_url);
        // A null home URL falls back to the root path "/"; a relative "home" becomes "/home". It
        // is sent without the base URL prefix.
        if(home_url == null) { home_url = "/"; }
        if(!home_url.startsWith("http") && !home_url.startsWith("/")) {
            home_url = "/" + home_url; // prefix with / in case it's not there
        }

        Bundle req_data = new Bundle();
        req_data.putString(LAUNCH_REQUEST_TYPE, LAUNCH_PAGE_REQUEST);
        RequestHandler.sendServerRequest(this, this, home_url, RequestHandler.RequestType.PAGE, req_data, (dialog_delayed) ? 0 : getResources().getInteger(R.integer.splash_delay_ms));
    }

    @Override
    public void handleServerResponse( RequestHandler.RequestType req_type, int result_code, String content_type, String content, Bundle extras ) {
        processLaunchOptions(req_type, content_type, content, extras);
    }

    public void processLaunchOptions(RequestHandler.RequestType req_type, String content_type, String content, Bundle extras) {
        String launch_req_type = "";
        // A response whose extras lack the tag matches no branch and only re-checks the gate.
        if ( extras.containsKey(LAUNCH_REQUEST_TYPE) ) {
            launch_req_type = extras.getString(LAUNCH_REQUEST_TYPE);
        }

        if ( launch_req_type.equals(LAUNCH_DATA_REQUEST)) {
            JsonObject json;
            try {
                // A body that is not a JSON object throws here as well, and that also ends the
                // launch.
                json = new JsonParser().parse(content).getAsJsonObject();
            } catch (Exception e) {
                BBLog.e("Could not parse app launch data response: ", e);
                finish(); // can't parse - so we've failed to load
                return;
            }

            AppSession appSession = AppSession.getInstance(getApplication());

            appSession.useResizeServer = getResources().getBoolean(R.bool.bbmeat_use_resize_server);

            // globalColors stored inside appSession singleton
            if(json.has("colors")) {
                JsonObject colors = json.getAsJsonObject("colors");
                // Colour names are looked up case-insensitively; each value is a JSON object that
                // MeatUtils.colorFromARGB turns into an integer.
                Map<String, Integer> color_map = new CaseInsensitiveMap<>();
                Integer parsed_color;

                for(Map.Entry<String, JsonElement> item : colors.entrySet()) {
                    parsed_color = MeatUtils.colorFromARGB(item.getValue().getAsJsonObject());
                    color_map.put(item.getKey(), parsed_color);
                }
                // Wrapped read-only so code that reads the session colours cannot change them;
                // without a "colors" key an empty case-insensitive map is stored instead.
                appSession.setGlobalColors(Collections.unmodifiableMap(color_map));
            } else {
                appSession.setGlobalColors(new CaseInsensitiveMap<>());
            }

            // navigationBar stored inside appSession singleton
            appSession.navBar = json.has("navigationBar") ? json.get("navigationBar").getAsJsonObject() : null;

            BBLog.d("navigationBar: " + appSession.navBar);

            // tabBar stored inside appSession singleton
            appSession.tabBar = json.has("tabBar") ? json.get("tabBar").getAsJsonObject() : null;

            // left and right sliding menus
            if(json.has("drawer")) {
                JsonObject drawer = json.get("drawer").getAsJsonObject();

                // Each drawer side can be an inline object, which is stored at once, or a string
                // URL, which sends a COMPONENT request and holds the gate closed until its
                // response arrives; any other value is ignored.
                if(drawer.has("left") && drawer.get("left").isJsonObject()) {
                    // no further remote config for component. use in-memory
                    appSession.leftMenu = drawer.has("left") ? drawer.get("left").getAsJsonObject() : null;
                } else if (drawer.has("left") && drawer.get("left").isJsonPrimitive()){
                    // request remote config for component. parse to memory onResponse
                    String leftmenu = drawer.get("left").getAsString();
                    if(!leftmenu.startsWith("http")) { // add base url
                        leftmenu = baseUrl + (leftmenu.startsWith("/") ? "" : "/") + leftmenu; // prefix with / if necessary
                    }
                    Bundle req_data = new Bundle();
                    req_data.putString(LAUNCH_REQUEST_TYPE, LAUNCH_SLIDINGMENU_LEFT_REQUEST);
                    RequestHandler.sendServerRequest(this, this, leftmenu, RequestHandler.RequestType.COMPONENT, req_data, getResources().getInteger(R.integer.splash_delay_ms));
                    // Cleared before launchDataReady is set below, so this branch's own call to
                    // loadMainPageIfReady cannot open the gate before the menu response arrives.
                    leftMenuReady = false;
                }

                if(drawer.has("right") && drawer.get("right").isJsonObject()) {
                    // no further remote config for component. use in-memory
                    appSession.rightMenu = drawer.has("right") ? drawer.get("right").getAsJsonObject() : null;
                } else if (drawer.has("right") && drawer.get("right").isJsonPrimitive()){
                    // request remote config for component. parse to memory onResponse
                    String rightmenu = drawer.get("right").getAsString();
                    if(!rightmenu.startsWith("http")) { // add base url
                        rightmenu = baseUrl + (rightmenu.startsWith("/") ? "" : "/") + rightmenu; // prefix with / if necessary
                    }
                    Bundle req_data = new Bundle();
                    req_data.putString(LAUNCH_REQUEST_TYPE, LAUNCH_SLIDINGMENU_RIGHT_REQUEST);
                    RequestHandler.sendServerRequest(this, this, rightmenu, RequestHandler.RequestType.COMPONENT, req_data, getResources().getInteger(R.integer.splash_delay_ms));
                    rightMenuReady = false;
                }
            }

            // Set last, after every field from this response has been written to the session.
            launchDataReady = true;

        } else if ( launch_req_type.equals(LAUNCH_PAGE_REQUEST) ) {

            // The home page type string is resolved to an activity class, and the raw response
            // body is carried in the intent.
            mainAppIntent = PageFactory.createPageIntent(this, getResources().getString(R.string.bbmeat_app_home_pagetype), content);

            mainAppIntent.putExtra("com.cysavio.meat.REQUEST_TYPE", req_type);
            mainAppIntent.putExtra("com.cysavio.meat.CONTENT_TYPE", content_type);
            mainAppIntent.putExtra("com.brandinbrand.meat.ROOT_PAGE", true);
            mainAppIntent.putExtra("com.cysavio.meat.PAGE_TITLE", getResources().getString(R.string.bbmeat_app_home_pagetitle));
            // Every request extra, including the launch tag, is copied into the intent after the
            // fixed keys.
            mainAppIntent.putExtras(extras); // merge request extras into intent

            // check for main page content before entering app
            try {
                // The parse result is discarded; the call only checks that the body is valid JSON
                // and closes the splash if it is not.
                new JsonParser().parse(content);
            } catch (Exception e) {
                finish(); // can't parse - so we've failed to load
                return;
            }

            mainPageDataReady = true;

        } else if ( launch_req_type.equals(LAUNCH_SLIDINGMENU_LEFT_REQUEST) ) {

            JsonObject json;
            try {
                json = new JsonParser().parse(content).getAsJsonObject();
            } catch (Exception e) {
                BBLog.e("Could not parse left sliding menu: ", e);
                finish(); // can't parse - so we've failed to load
                return;
            }

            AppSession appSession = AppSession.getInstance(getApplication());
            // Replaces any inline left menu with the fetched one; the right-menu branch does the
            // same for the right side.
            appSession.leftMenu = json;

            leftMenuReady = true; // finish request

        } else if ( launch_req_type.equals(LAUNCH_SLIDINGMENU_RIGHT_REQUEST) ) {

            JsonObject json;
            try {
                json = new JsonParser().parse(content).getAsJsonObject();
            } catch (Exception e) {
                BBLog.e("Could not parse right sliding menu: ", e);
                finish(); // can't parse - so we've failed to load
                return;
            }

            AppSession appSession = AppSession.getInstance(getApplication());
            appSession.rightMenu = json;

            rightMenuReady = true; // finish request

        }

        loadMainPageIfReady();
    }

    @Override
    public void cancelRequest(RequestHandler.RequestType rt) {
        cancelRequest = true;

        // if the main page request is cancelled, finish the launch activity as well
        if(rt == RequestHandler.RequestType.PAGE) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any request dialog still showing when the splash leaves the screen.
        RequestHandler.dismissDialog();
    }
}
