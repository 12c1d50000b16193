/*
 * Fluent one-shot request builder. draw binds a Context; aim, method and params collect state;
 * fire turns it into a RequestHandler.BBRequest queued on AppSession's shared queue at NORMAL
 * priority. The JSON overload wraps the raw-response overload: it decodes the body with the
 * response charset (UTF-8 by default) and turns any parse failure into a ParseError on the same
 * listener. Nothing is reset after fire, so calling it again sends the same settings.
 */
package com.cysavio.meat.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.RequestHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds and sends a single request on the shared Volley queue:
 * Projectile.draw(ctx).aim(url).method(METHOD.POST).params(map).fire(listener).
 * GET params go on the URL, POST params in a form-encoded body.
 */
public class Projectile {
    /**
     * fire passes method.name(), so each constant's name must be a string
     * RequestHandler.httpMethodFromString accepts.
     */
    public enum METHOD { GET, POST }

    public static class Listeners {
        public interface NetworkResponseListener {
            void onResponse(NetworkResponse response);
            void onError(VolleyError error);
        }

        public interface JsonObjectResponseListener {
            void onResponse(JsonObject response);
            void onError(VolleyError error);
        }
    }

    private final Context context;
    /**
     * A later put for the same key replaces the earlier value, so each parameter name is sent with
     * one value.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    /**
     * Stays null until aim is called.
     */
    private String url;
    private METHOD method = METHOD.GET;

    private Projectile(Context context) {
        this.context = context;
    }

    public static Projectile draw(Context context) {
        return new Projectile(context);
    }

    public Projectile aim(String url) {
        this.url = url;
        return this;
    }

    public Projectile method(METHOD method) {
        this.method = method;
        return this;
    }

    public Projectile params(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public Projectile params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public void fire(final Listeners.NetworkResponseListener listener) {
        // The comparison below uses this Volley constant to decide where params go.
        int volleyMethod = RequestHandler.httpMethodFromString(method.name());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "android-framework/json");

        // params go to BBRequest for every method. Only for GET are they also folded into the URL
        // by addGetParams; otherwise the URL is sent as given.
        AppSession.getInstance(context).mRequestQueue.add(new RequestHandler.BBRequest(volleyMethod,
                volleyMethod == Request.Method.GET ? RequestHandler.addGetParams(url, params) : url,
                headers, params, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }, Request.Priority.NORMAL));
    }

    public void fire(final Listeners.JsonObjectResponseListener listener) {
        fire(new Listeners.NetworkResponseListener() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Any exception becomes a ParseError: an unsupported charset, malformed JSON, or a
                // top-level array or primitive that makes getAsJsonObject fail. The return keeps
                // onResponse from also firing.
                JsonObject json;
                try {
                    json = JsonParser.parseString(new String(response.data,
                            BBHttpHeaderParser.parseCharset(response.headers))).getAsJsonObject();
                } catch (Exception e) {
                    listener.onError(new ParseError(e));
                    return;
                }
                // Called outside the try, so an exception thrown by the listener's own onResponse
                // is not misreported as a ParseError through onError.
                listener.onResponse(json);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }
}
