/*
 * Implements java.net.CookieStore with an in-memory map keyed by name|domain|path. Each cookie is
 * mirrored to SharedPreferences as one JSON string and pushed to Android's WebView CookieManager.
 * The constructor reloads saved cookies, turns each stored absolute expiry back into a max-age and
 * drops the expired ones. add stores or deletes a cookie, getCookies purges expired entries on
 * every call, and get filters the result by domain. All public methods synchronize on the store,
 * so the two maps and the preferences change together across threads.
 */
package com.cysavio.meat.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysavio.meat.AppConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie store kept in SharedPreferences (AppConstants.COOKIE_PREF), so cookies survive restarts.
 * Every change is copied to the WebView's cookie store too.
 */
public class BBCookieStore implements CookieStore {
    /**
     * Uses the same keys as mCookies and mUris, and every value is a JSON object that the
     * constructor must be able to parse.
     */
    private final SharedPreferences mPrefs;
    /**
     * LinkedHashMap keeps insertion order, so getCookies lists cookies in the order their keys
     * were first added. Replacing a cookie under an existing key keeps its original position.
     */
    private final Map<String, HttpCookie> mCookies = new LinkedHashMap<String, HttpCookie>();
    /**
     * Holds the URI each cookie arrived with. It is persisted for reload, feeds getURIs, and tells
     * the WebView which URL to clear on remove.
     */
    private final Map<String, URI> mUris = new HashMap<String, URI>();

    public BBCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(AppConstants.COOKIE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        // Each preference value is cast to String and parsed. A non-JSON entry or a missing field
        // throws here and aborts construction.
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            JsonObject json = JsonParser.parseString((String) entry.getValue()).getAsJsonObject();
            HttpCookie cookie = new HttpCookie(json.get("name").getAsString(), json.get("value").getAsString());
            cookie.setDomain(json.get("domain").getAsString());
            cookie.setPath(json.get("path").getAsString());
            cookie.setSecure(json.get("secure").getAsBoolean());
            cookie.setHttpOnly(json.get("httpOnly").getAsBoolean());
            cookie.setVersion(json.get("version").getAsInt());
            // Expiry is stored as an absolute time; -1 marks a session cookie.
            long expires = json.get("expires").getAsLong();
            if (expires >= 0) {
                // For example, an expiry 90,500 ms in the future gives maxAge 90, because integer
                // division truncates. Less than 1000 ms left gives 0, and that cookie is deleted
                // from the preferences.
                long maxAge = (expires - System.currentTimeMillis()) / 1000;
                if (maxAge <= 0) {
                    editor.remove(entry.getKey());
                    continue;
                }
                cookie.setMaxAge(maxAge);
            }
            mCookies.put(entry.getKey(), cookie);
            mUris.put(entry.getKey(), URI.create(json.get("uri").getAsString()));
        }
        // Deletions of expired entries are collected in one editor and applied once, after the
        // loop.
        editor.apply();
    }

    private static String keyOf(HttpCookie cookie) {
        // Name and domain are lower-cased but the path is not. So "SID|Example.com|/A" and
        // "sid|example.com|/A" collide, while the paths "/A" and "/a" stay separate. A null domain
        // or path becomes the text "null".
        return (cookie.getName() + "|" + cookie.getDomain()).toLowerCase() + "|" + cookie.getPath();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String key = keyOf(cookie);
        // A max-age of 0 means delete, so the cookie is removed from memory and preferences
        // instead of being stored.
        if (cookie.getMaxAge() == 0) {
            mCookies.remove(key);
            mUris.remove(key);
            mPrefs.edit().remove(key).apply();
        } else {
            mCookies.put(key, cookie);
            mUris.put(key, uri);
            JsonObject json = new JsonObject();
            json.addProperty("uri", uri.toString());
            json.addProperty("name", cookie.getName());
            json.addProperty("value", cookie.getValue());
            json.addProperty("domain", cookie.getDomain());
            json.addProperty("path", cookie.getPath());
            json.addProperty("secure", cookie.getSecure());
            json.addProperty("httpOnly", cookie.isHttpOnly());
            json.addProperty("version", cookie.getVersion());
            // Stores the expiry as absolute epoch milliseconds so the constructor can recompute
            // the remaining lifetime after a restart. For example, max-age 3600 added at time T
            // stores T+3,600,000. Session cookies store -1.
            json.addProperty("expires", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            mPrefs.edit().putString(key, json.toString()).apply();
        }
        // This runs after both branches, so deletions also reach the WebView as max-age=0.
        syncToWebView(uri, cookie, cookie.getMaxAge());
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (HttpCookie cookie : getCookies()) {
            // Only the domain is matched here; path and secure flag are not. Expired cookies have
            // just been purged by getCookies.
            if (HttpCookie.domainMatches(cookie.getDomain(), uri.getHost())) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        // Purges as a side effect, so every get call also prunes memory and preferences.
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Iterator<Map.Entry<String, HttpCookie>> it = mCookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, HttpCookie> entry = it.next();
            if (entry.getValue().hasExpired()) {
                it.remove();
                mUris.remove(entry.getKey());
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
        return new ArrayList<HttpCookie>(mCookies.values());
    }

    @Override
    public synchronized List<URI> getURIs() {
        // The HashSet removes duplicate URIs, so the order of the returned list is unspecified.
        return new ArrayList<URI>(new HashSet<URI>(mUris.values()));
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String key = keyOf(cookie);
        // mCookies and mUris are always updated together. So when the cookie exists, stored holds
        // its recorded URI and is not null.
        URI stored = mUris.remove(key);
        if (mCookies.remove(key) == null) {
            return false;
        }
        mPrefs.edit().remove(key).apply();
        // Uses the stored URI rather than the caller's, so the WebView clears the cookie on the
        // URL it was originally set for.
        syncToWebView(stored, cookie, 0);
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean changed = !mCookies.isEmpty();
        mCookies.clear();
        mUris.clear();
        mPrefs.edit().clear().apply();
        // Clears every WebView cookie, including ones this store never set.
        android.webkit.CookieManager.getInstance().removeAllCookie();
        return changed;
    }

    private static void syncToWebView(URI uri, HttpCookie cookie, long maxAge) {
        // For example, name "sid", value "abc", path "/", maxAge 3600 and secure give "sid=abc;
        // path=/; max-age=3600; secure". A negative maxAge leaves out max-age, so the WebView
        // keeps it as a session cookie. No domain attribute is sent; the URL passed to setCookie
        // scopes the cookie.
        String value = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath()
                + (maxAge >= 0 ? "; max-age=" + maxAge : "")
                + (cookie.getSecure() ? "; secure" : "") + (cookie.isHttpOnly() ? "; httponly" : "");
        android.webkit.CookieManager.getInstance().setCookie(uri.toString(), value);
    }
}
