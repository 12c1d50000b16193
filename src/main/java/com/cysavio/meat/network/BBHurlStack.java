/*
 * Routes Volley's HurlStack through OkHttp by changing only how connections are opened, and adds a
 * default User-Agent by merging headers. Volley calls performRequest, which builds the header map;
 * HurlStack then opens the connection through createConnection.
 */
package com.cysavio.meat.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley HTTP stack whose connections are opened by OkHttp. Every request carries the app's
 * User-Agent unless the request sets its own.
 */
public class BBHurlStack extends HurlStack {
    private final OkUrlFactory mFactory;
    private final String mUserAgent;

    public BBHurlStack(OkHttpClient client, String userAgent) {
        this.mFactory = new OkUrlFactory(client);
        this.mUserAgent = userAgent;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // OkUrlFactory returns an HttpURLConnection backed by the given client, so HurlStack's
        // request writing and response reading work unchanged.
        return mFactory.open(url);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // This is put first, so the request's own headers and then Volley's additional headers win
        // on a key clash. HashMap keys are case-sensitive, so an override must use exactly
        // "User-Agent".
        headers.put("User-Agent", mUserAgent);
        headers.putAll(request.getHeaders());
        headers.putAll(additionalHeaders);
        return super.performRequest(request, headers);
    }
}
