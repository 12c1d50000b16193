/*
 * Builds and sends HTTP requests through a shared Volley queue, using a Bundle to carry the verb,
 * headers, parameters and per-request state, and returns each reply to a ResponseHandler.
 * sendServerRequest queues a BBRequest, registers the handler in a static set, then asks for the
 * loading dialog. A success or error callback removes the handler; the dialog is hidden only once
 * that set is empty. All dialog work is posted to a Handler on the main looper. Cancelling the
 * dialog cancels every queued request and calls cancelRequest on each registered handler. A 302
 * reply is followed by sending the request again to the Location header, up to MAX_REDIRECTS
 * times.
 */
package com.cysavio.meat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysavio.meat.network.BBHttpHeaderParser;
import com.cysavio.meat.network.BBRetryPolicy;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * RequestHandler is used to send HTTP requests (using Volley) to send/receive data from
 * the hosted commerce server. It requires a ResponseHandler which gets attached to the request and
 * has a reference that can be used to asynchronously send data back to that object when the request
 * is complete.
 * 
 */
public abstract class RequestHandler {

    /**
     * Key under which a DISMISS_DIALOG_WITH_ERROR message's data Bundle may carry the toast text.
     */
    private static final String DIALOG_ERROR_MESSAGE = "com.cysavio.meat.dialog.error.message";

    /**
     * A ResponseHandler is used to handle AJAX or other assynchronous data returned by the server.
     * The data is packaged up in the outerData Bundle along with any other information needed when
     * processing the data.
     * 
     */
    public interface ResponseHandler {

        /**
         * Called on success with the decoded body; outerData is the caller's own request Bundle,
         * with the result keys written into it.
         */
        public void handleServerResponse(RequestType requestType, int statusCode, String contentType, String response, Bundle outerData);
        /**
         * Called when a request fails without a redirect, and for every registered handler when
         * the loading dialog is cancelled.
         */
        public void cancelRequest(RequestType requestType);

    }

    /**
     * The RequestType enum contains a set of request types that can be used when processing
     * the response within a ResponseHandler. For example, a Component request will apply the
     * response data to a UI component while a Page request will necessitate a page reload. Which can 
     * be a heavier operation.
     * 
     */
    public enum RequestType {
        /**
         * PAGE is the only value that sets mIsActivePageRequest, which decides whether a cancelled
         * dialog reports PAGE or COMPONENT to handlers.
         */
        PAGE,
        PAGE_RELOAD,
        COMPONENT,
        FORM,
        CUSTOM,
        UNKNOWN
    }

    /**
     * Upper bound on the 302 hops counted in the request Bundle under REDIRECT_COUNT.
     */
    private static final int MAX_REDIRECTS = 20;
    /**
     * The three values below are Message.what codes that loadingTimerHandler switches on.
     */
    private static final int DISMISS_DIALOG_WITH_ERROR = 2;
    private static final int SHOW_DIALOG = 0;
    private static final int DISMISS_DIALOG = 1;
    /**
     * Recreated for each new dialog and nulled by loadingCleanup; while it is null, dismissDialog
     * does nothing.
     */
    private static Handler loadingTimerHandler;
    /**
     * One dialog is shared by all requests; showDialog makes a new one only when none is currently
     * showing.
     */
    public static ProgressDialog loadingDialog;
    /**
     * Handlers waiting for a reply. Because this is a set, a handler with two requests in flight
     * is held once and is removed by whichever reply arrives first.
     */
    private static volatile Set<ResponseHandler> mActiveRequests = new HashSet<ResponseHandler>();
    /**
     * True only if the most recently sent request was PAGE; any reply, error or dialog cancel
     * resets it.
     */
    private static boolean mIsActivePageRequest = false;

    /**
     * Adds the base URL for the current App to the request
     * 
     * @param base_url
     */
    @SuppressWarnings("boxing")
    public static String addBaseUrl(String base_url, String url) {
        // A null url or a bare "/" keeps the base. An absolute url replaces it. For a relative
        // url, one slash is dropped at the join, so "api/" with "/items" gives "api/items", the
        // same as "api" with "/items".
        if (url != null && !url.equals("/")) {
            boolean isRelative = url.startsWith("/");
            if (isRelative)  {
                boolean baseHasSlash = base_url.endsWith("/");
                if (baseHasSlash == true) {
                    base_url = (base_url + url.substring(1));
                } else {
                    base_url = (base_url + url);
                }
            } else {
                base_url = url;
            }
        }
        return base_url;
    }

    /**
     * Appends the given parameters to the URL as a query string
     * 
     * @param params
     */
    public static String addGetParams(String url, Map<String, String> params) {
        // A null or empty map returns the url unchanged, with no "?" added.
        if (params != null && params.size() != 0) {
            StringBuilder sb = new StringBuilder(url);
            // A url that already ends in "?" gets no second one, but a url holding a query that
            // does not end in "?" would get another "?".
            if (!url.endsWith("?")) {
                sb.append("?");
            }
            int iter = 0;
            for (Entry<String, String> entry : params.entrySet()) {
                if (iter != 0) {
                    sb.append("&");
                }
                // Keys are appended raw. Values are form-encoded, so {q="a b"} on "p" gives
                // "p?q=a+b", and a null value leaves "q=" with nothing after it.
                sb.append(entry.getKey()).append("=");
                try {
                    if (entry.getValue() != null) {
                        sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                iter++;
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * Converts an HTTP verb ("GET", "POST", "PUT", "DELETE") to the Volley request method.
     * Empty or unknown verbs map to GET.
     * 
     * @param method
     * @return int HTTP verb
     */
    public static int httpMethodFromString(String method) {
        // Matching ignores case. "PATCH" or any other unknown verb falls back to GET, as do null
        // and "".
        int volleyMethod = Request.Method.GET;
        if ((TextUtils.isEmpty(method)) || (method.equalsIgnoreCase("GET"))) {
            volleyMethod = Request.Method.GET;
        } else if (method.equalsIgnoreCase("POST")) {
            volleyMethod = Request.Method.POST;
        } else if (method.equalsIgnoreCase("DELETE")) {
            volleyMethod = Request.Method.DELETE;
        } else if (method.equalsIgnoreCase("PUT")) {
            volleyMethod = Request.Method.PUT;
        }
        return volleyMethod;
    }
    
    /**
     * Main entry point; all overloads end here. Must run where activity is usable, because it
     * reads resources and shows dialogs.
     */
    public static void sendServerRequest(final Activity activity, final ResponseHandler rh, String target_url,
            final RequestType request_type, Bundle req_data, int loading_dialog_delay) {
        Bundle requestData;
        // Create Bundle if it doesn't exist
        if (req_data == null) {
            // Without a caller Bundle, a fresh one holds the redirect count and the result keys.
            requestData = new Bundle();
        } else {
            requestData = req_data;
        }

        // Get the current apps Base URL
        String currentBaseUrl = activity.getString(R.string.bbmeat_app_base_url);
        
        // Build the URL endpoint for the request
        String url = addBaseUrl(currentBaseUrl, target_url);
        // HTML entities in the URL are decoded, for example "&amp;" becomes "&", so that links
        // taken from markup can be used directly.
        url = StringEscapeUtils.unescapeHtml4(url);

        // Set the PUT, POST, GET request method. Only use GET unless explicitly applied
        int method = httpMethodFromString(requestData.getString("com.cysavio.meat.EXTRA_HTTP_VERB"));
        Map<String,String> headers = new HashMap<String, String>();
        // Always sent; entries from REQUEST_HEADERS below can overwrite it if they use the same
        // key.
        headers.put("Accept", "android-framework/json");

        // Add any custom request headers (such as User Agent)
        if (req_data != null && req_data.containsKey("com.cysavio.meat.REQUEST_HEADERS")) {
            Bundle extraHeaders = req_data.getBundle("com.cysavio.meat.REQUEST_HEADERS");
            for (String key : extraHeaders.keySet()) {
                headers.put(key, extraHeaders.getString(key));
            }
        }

        // Set the request parameters
        final Map<String,String> params = new HashMap<String,String>();
        // Only String values are taken from EXTRA_PARAMS; any other type is skipped silently.
        Bundle paramsBundle = (Bundle)requestData.getParcelable("com.cysavio.meat.EXTRA_PARAMS");
        // DELETE is sent as a POST with a "_method" override parameter
        if(method==Request.Method.DELETE){
            params.put("_method", "DELETE");
            // Example: verb "DELETE" goes out as POST with _method=DELETE in the body.
            method = Request.Method.POST;
        }
        if(paramsBundle!=null){
            for (String key : paramsBundle.keySet()) {
                Object item = paramsBundle.get(key);
                if(item instanceof String){
                    params.put(key,(String)item);
                }
            }
        }
        // The query is parsed before it is cut off the url, so its names can be read back below.
        Uri uri = Uri.parse(url);
        if(url.contains("?")){
            url = url.substring(0, url.indexOf("?"));
        }

        Map<String,String> queryParams = new HashMap<String,String>();
        // Below Honeycomb the query is not re-read, so its parameters are left out of the request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            for(String key : uri.getQueryParameterNames()){
                queryParams.put(key, uri.getQueryParameter(key));
                // Query values overwrite Bundle params of the same name and are also copied into
                // params, so a POST carries them in both the url and the body.
                params.put(key, uri.getQueryParameter(key));
            }
        }
        
        // POST keeps its parameters in the body; only the original query goes back on the URL
        if(method != Request.Method.POST){
            // Every parameter goes on the url here, _method included. For PUT, getBody also sends
            // them in the body.
            url = addGetParams(url, params);
        } else {
            url = addGetParams(url, queryParams);
        }
        
        // Captured so the success callback can report the url that was actually requested, query
        // included.
        final String finalUrl = url;
          
        // Create the Volley request with a reference to the ResponseHandler to handle
        // responses, along with the requested method and parameters, etc.

        final Bundle bundle = requestData;
        
        // Timeout and retry count come from integer resources and are handed to BBRetryPolicy
        // through the nine-argument constructor.
        AppSession.getInstance(activity.getApplication()).mRequestQueue.add(new BBRequest(method,
                url, headers, params, new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                
                // The handler is removed before dismissDialog runs, so that call sees only the
                // requests still pending.
                mActiveRequests.remove(rh);
                mIsActivePageRequest = false;

                // Create a result data bundle with the response
                Bundle result_data = bundle;
                // These keys are written into the caller's Bundle itself, because result_data is
                // the same object.
                result_data.putString("com.cysavio.meat.CONTENT_TYPE", response.headers.get("Content-Type"));
                // Missing form id and variation keys are stored as "" so handlers can read them
                // without null checks.
                result_data.putString("com.brandinbrand.meat.FORM_ID", bundle.containsKey("com.brandinbrand.meat.FORM_ID") ? bundle.getString("com.brandinbrand.meat.FORM_ID") : "");
                result_data.putString("com.brandinbrand.meat.FORM_VARIATION", bundle.containsKey("com.brandinbrand.meat.FORM_VARIATION") ? bundle.getString("com.brandinbrand.meat.FORM_VARIATION") : "");
                result_data.putString("com.cysavio.meat.PAGE_URL", finalUrl);
                result_data.putSerializable("com.cysavio.meat.REQUEST_TYPE", request_type);

                // Decode the response using the charset from the response headers
                try {
                    // Decoded with the charset BBHttpHeaderParser finds in the headers. If that
                    // name is unsupported, the platform default charset is used instead.
                    result_data.putString("com.cysavio.meat.HTTP_RESULT", new String(response.data,
                            BBHttpHeaderParser.parseCharset(response.headers)));
                } catch (UnsupportedEncodingException e) {
                    result_data.putString("com.cysavio.meat.HTTP_RESULT", new String(response.data));
                }
                rh.handleServerResponse(request_type, response.statusCode, 
                        response.headers.get("Content-Type"), 
                        result_data.getString("com.cysavio.meat.HTTP_RESULT"), 
                        result_data);                        

                if (request_type != RequestType.PAGE_RELOAD || request_type != RequestType.PAGE){
                    // dismissDialog posts the dismiss only when no handler is left in
                    // mActiveRequests.
                    dismissDialog();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyErrorData) {
                mActiveRequests.remove(rh);
                mIsActivePageRequest = false;

                // Used when the error has no body, or when the body has no error.message string.
                String errorMessage = "Sorry, there was an error.  Please try again.";
                // Example: a body {"error":{"message":"Out of stock"}} makes the alert show "Out
                // of stock".
                if(volleyErrorData.networkResponse != null && volleyErrorData.networkResponse.data != null){
                    try {
                        // getAsJsonObject throws IllegalStateException, not JsonParseException,
                        // when the body (or its "error") is valid JSON but not an object.
                        JsonObject responseJson = new JsonParser().parse(new String(volleyErrorData.networkResponse.data)).getAsJsonObject();
                        if(responseJson != null && responseJson.has("error")) {
                            JsonObject errorJson = responseJson.get("error").getAsJsonObject();
                            if(errorJson.has("message")){
                                errorMessage = errorJson.get("message").getAsString();
                            }

                        }
                    } catch (JsonParseException | IllegalStateException je){
                        BBLog.e("RequestHandler VolleyError JsonParseException: " + je.getMessage());
                    }

                }
                
                // A 302 is handled by re-sending the same request to the Location header with the
                // same Bundle, so any custom REQUEST_HEADERS from the first call go again. The
                // Bundle counts these redirects; past MAX_REDIRECTS the request fails as any error.
                if(volleyErrorData.networkResponse != null && volleyErrorData.networkResponse.statusCode == 302
                        && bundle.getInt("com.cysavio.meat.REDIRECT_COUNT") < MAX_REDIRECTS){
                    // getInt returns 0 when the key is absent, so the first 302 stores 1 and the
                    // twentieth stops further hops.
                    bundle.putInt("com.cysavio.meat.REDIRECT_COUNT", bundle.getInt("com.cysavio.meat.REDIRECT_COUNT") + 1);
                    // This recursive call registers the handler again and shows the loading dialog
                    // again.
                    sendServerRequest(activity, rh, volleyErrorData.networkResponse.headers.get("Location"), request_type, bundle, loading_dialog_delay);
                } else {
                    // A non-redirect error, or one past the limit, ends the request: the dialog
                    // may close and the handler is told to cancel.
                    dismissDialog();
                    rh.cancelRequest(request_type);
                    // When the request Bundle carries LOCATOR_FAILURE, its text is shown as a
                    // toast instead of the alert.
                    if(bundle.containsKey("LOCATOR_FAILURE")){
                        String errorString = bundle.getString("LOCATOR_FAILURE");
                        // An empty LOCATOR_FAILURE string shows nothing at all, neither a toast
                        // nor the alert.
                        if(!errorString.isEmpty()){
                            Toast.makeText(activity, errorString, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(errorMessage)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }

        }, Priority.NORMAL, activity.getResources().getInteger(R.integer.default_network_timeout_ms), activity
                .getResources().getInteger(R.integer.default_network_retry_count)));
        // Registered after queuing; callbacks run on the main thread, so they cannot remove the
        // handler before this line runs.
        mActiveRequests.add(rh);
        mIsActivePageRequest = (request_type == RequestType.PAGE);

        // This three-argument showDialog reads mIsActivePageRequest, which was set just above.
        showDialog(activity, url, loading_dialog_delay);
    }
    
    public static void sendServerRequest(final Activity activity, final ResponseHandler rh,
            String target_url, final RequestType request_type, Bundle req_data) {
        // Uses the loading_dialog_delay_ms resource for the delay.
        sendServerRequest(activity, rh, target_url, request_type, req_data, activity.getResources()
                .getInteger(R.integer.loading_dialog_delay_ms));
    }

    public static void sendServerRequest(final Activity activity, final ResponseHandler rh,
            final String url, final RequestType request_type) {
        // With no Bundle, the main method makes an empty one, so the request is a plain GET with
        // no extra params.
        sendServerRequest(activity, rh, url, request_type, null);
    }

    public static void sendServerRequest(final Activity activity, final ResponseHandler rh,
            final String url, final Bundle req_data) {
        // req_data must not be null here. The request type is read from REQUEST_TYPE, the same key
        // the success path writes, and is UNKNOWN when absent.
        sendServerRequest(activity, rh, url, req_data.containsKey("com.cysavio.meat.REQUEST_TYPE") ? (RequestType) req_data
                .getSerializable("com.cysavio.meat.REQUEST_TYPE") : RequestType.UNKNOWN, req_data);
    }

    public static void sendServerRequest(final Activity activity, final ResponseHandler rh,
            String url) {
        // Untyped GET with no Bundle.
        sendServerRequest(activity, rh, url, RequestType.UNKNOWN);
    }

    /**
     * Volley request that hands the raw NetworkResponse to its listener and sends caller-supplied
     * headers and form params.
     */
    public static class BBRequest extends Request<NetworkResponse> {
        private final Listener<NetworkResponse> listener;
        private final Map<String, String> headers;
        private final Map<String, String> params;
        private final Priority priority;

        public BBRequest(int method, String url, Map<String, String> headers,
                Map<String, String> params, Listener<NetworkResponse> listener,
                ErrorListener errorListener, Priority priority) {
            // Passing nulls selects the defaults in the next constructor.
            this(method, url, headers, params, listener, errorListener, priority, null, null);
        }

        public BBRequest(int method, String url, Map<String, String> headers,
                Map<String, String> params, Listener<NetworkResponse> listener,
                ErrorListener errorListener, Priority priority, Integer timeoutMs, Integer retryCount) {
            super(method, url, errorListener);
            this.headers = headers;
            this.params = params;
            this.listener = listener;
            // A null priority falls back to NORMAL.
            this.priority = priority == null ? Priority.NORMAL : priority;

            // Defaults when not given: 20000 ms timeout and 2 retries.
            timeoutMs = (timeoutMs == null ? 20000 : timeoutMs);
            retryCount = (retryCount == null ? 2 : retryCount);

            setRetryPolicy(new BBRetryPolicy(timeoutMs, retryCount));
        }

        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            // The body is not parsed here; the cache entry is built from the response headers.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            // A null listener means a successful response is dropped.
            if (listener != null) {
                listener.onResponse(response);
            }
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A null map falls back to Volley's default headers, as getParams does for params.
            return headers != null ? headers : super.getHeaders();
        }

        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            return params != null ? params : super.getParams();
        }

        @Override
        public Priority getPriority() {
            return priority;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Reads params through getParams, so a subclass override is honoured. An empty or null
            // map sends no body.
            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                return encodeParameters(params, getParamsEncoding());
            } else {
                return null;
            }
        }

        /**
         * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
         */
        private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
                // Each pair is followed by '&', and the last one is cut off. Example: {a=1,b=2}
                // gives "a=1&b=2", in HashMap order.
                return encodedParams.substring(0, encodedParams.length() - 1).toString()
                        .getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                // Rethrown unchecked, so an unknown params encoding fails the request when the
                // body is built.
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        }
    }

    /**
     * Replaces any previous handler after clearing its pending messages, so stale show or dismiss
     * messages cannot act on the new dialog.
     */
    private static void prepareLoadingHandler(final Activity activity) {
        if(null != loadingTimerHandler){
            loadingTimerHandler.removeMessages(SHOW_DIALOG);
            loadingTimerHandler.removeMessages(DISMISS_DIALOG_WITH_ERROR);
            loadingTimerHandler.removeMessages(DISMISS_DIALOG);
            loadingTimerHandler = null;
        }
        // Bound to the main looper, so dialog and toast calls run on the UI thread whatever thread
        // posts the message. It keeps a reference to activity.
        loadingTimerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String errorText;
                Bundle data;

                switch (msg.what) {
                    case SHOW_DIALOG:
                        // Showing is skipped when cleanup has already nulled the dialog or the
                        // activity is finishing, which covers a dismiss processed before the show.
                        if(loadingDialog != null && !activity.isFinishing() && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        break;
                    case DISMISS_DIALOG_WITH_ERROR:
                        data = msg.getData();
                        // Without a message Bundle or key, a generic error text is used.
                        errorText = (data != null && data.containsKey(DIALOG_ERROR_MESSAGE)) ? data.getString(DIALOG_ERROR_MESSAGE) : "There was an error with the request.";
                        Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
                        // falls through to dismiss the dialog
                    case DISMISS_DIALOG:
                        if(null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // After a dismiss, the handler and dialog references are dropped, so later
                        // dismiss calls do nothing until showDialog runs again.
                        loadingCleanup();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Clears every pending message before dropping the handler, then forgets the dialog.
     */
    private static void loadingCleanup() {
        if(null != loadingTimerHandler) {
            loadingTimerHandler.removeMessages(SHOW_DIALOG);
            loadingTimerHandler.removeMessages(DISMISS_DIALOG_WITH_ERROR);
            loadingTimerHandler.removeMessages(DISMISS_DIALOG);
            loadingTimerHandler = null;
        }
        loadingDialog = null;
    }

    public static void showDialog(final Activity activity, final RequestType rt, String reqURL, int dialogLoadingDelay) {
        showDialog(activity, rt, reqURL, dialogLoadingDelay, null);
    }

    public static void showDialog(final Activity activity, String reqURL, int dialogLoadingDelay) {
        // The cancel callback will report PAGE if the last request sent was PAGE, and COMPONENT
        // otherwise.
        showDialog(activity, mIsActivePageRequest ? RequestType.PAGE : RequestType.COMPONENT, reqURL, dialogLoadingDelay, null);
    }

    public static void showDialog(final Activity activity, String reqURL, int dialogLoadingDelay, String message) {
        showDialog(activity, mIsActivePageRequest ? RequestType.PAGE : RequestType.COMPONENT, reqURL, dialogLoadingDelay, message);
    }

    public static void showDialog(final Activity activity, final RequestType rt, String reqURL, int dialogLoadingDelay, String message) {
        // A dialog already showing is reused, so rt and message passed by later calls are ignored
        // until it closes.
        if(activity.isFinishing() || loadingDialog == null || !loadingDialog.isShowing()) {
            prepareLoadingHandler(activity);
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage(TextUtils.isEmpty(message)  ? "Loading..." : message);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // A back press still cancels the dialog, which triggers the cancel listener below.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    // The filter matches everything, so every request in the shared queue is
                    // cancelled, including ones this class did not send.
                    AppSession.getInstance(activity.getApplication()).mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

                        @Override
                        public boolean apply(Request<?> request) {
                            return true;
                        }
                    });

                    mIsActivePageRequest = false;
                    // Each registered handler receives the rt captured when this dialog was
                    // created, not its own request's type.
                    for (ResponseHandler rh : mActiveRequests) {
                        rh.cancelRequest(rt);
                    }
                    mActiveRequests.clear();

                    loadingCleanup();
                }

            });
            sendDialogMessages(activity, dialogLoadingDelay);
        }
    }

    public static void dismissDialog() {
        // Does nothing while any handler is still registered or when no dialog handler exists.
        if (mActiveRequests != null && mActiveRequests.size() == 0 && loadingTimerHandler != null) {
            loadingTimerHandler.sendMessage(dismissMessage());
        }
    }

    private static void sendDialogMessages(final Activity activity, int dialogLoadingDelay) {
        // Posts SHOW_DIALOG at once; the dialog appears when the main looper handles it.
        loadingTimerHandler.sendMessage(requestMessage());
    }

    private static Message dismissMessage(){
        // Returns null when no handler exists; dismissDialog checks for that before calling.
        return (loadingTimerHandler == null) ? null : Message.obtain(loadingTimerHandler, DISMISS_DIALOG);
    }

    private static Message requestMessage() {
        // Built with loadingTimerHandler as target; callers must have run prepareLoadingHandler
        // first.
        return (loadingTimerHandler == null) ? null : Message.obtain(loadingTimerHandler, SHOW_DIALOG);
    }

}
