package com.syleria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syleria.R;
import com.syleria.util.BasicUtil;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

/**
 * Runs OAuth 1.0a Twitter sign-in in a WebView. It gets a request token, loads the authorize page,
 * catches the redirect to CALLBACK, trades the verifier for an access token and stores it. It
 * finishes with RESULT_OK on success and RESULT_CANCELED on denial or error.
 */
public class TwitterLoginActivity extends Activity {

    private CommonsHttpOAuthConsumer mTwitterCommonsHttpOAuthConsumer;
    private CommonsHttpOAuthProvider mTwitterCommonsHttpOAuthProvider;

    /**
     * Passed as the OAuth callback and matched by prefix in onPageStarted, so both uses must stay
     * identical.
     */
    private final String CALLBACK = "http://www.callback-host.example/twitter-callback";
    /**
     * Authorize URL from retrieveRequestToken. It stays null until that call succeeds.
     */
    private String mTwitterLoginUrl = null;

    private FrameLayout mTwitterViewHolder = null;
    private WebView mLoginWebview = null;

    // Result codes
    private final int SUCCESSFUL_TWITTER_LOGIN = Activity.RESULT_OK;
    private final int TWITTER_REQUEST_CANCELED = Activity.RESULT_CANCELED;

    // Tokens
    private String mUserToken = null;
    private String mUserSecret = null;

    // Url of the page currently loading in the webview
    private Uri mUri;

    // ProgressDialog while loading screen
    private ProgressDialog mLoadingIcon;
    /**
     * mLoadingUrlIcon covers the request-token fetch, and mLoadingIcon covers each page load.
     */
    private ProgressDialog mLoadingUrlIcon;
    private final int mTwitterViewHolderPadding = 20;

    private Context mContext;
    private Resources mResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create OAuthConsumers and OAuthProviders
        mTwitterCommonsHttpOAuthConsumer = new CommonsHttpOAuthConsumer(getResources().getString(R.string.twitter_key),
                getResources().getString(R.string.twitter_secret));

        mTwitterCommonsHttpOAuthProvider = new CommonsHttpOAuthProvider(getResources().getString(R.string.twitter_request_token_url),
                getResources().getString(R.string.twitter_access_token_url), getResources().getString(R.string.twitter_authorize_url));
        // OAuth 1.0a requires the verifier from the callback when exchanging for the access token.
        mTwitterCommonsHttpOAuthProvider.setOAuth10a(true);

        mResources = getResources();
        mContext = this;

        // Configure the viewHolder frame that will hold the webview
        mTwitterViewHolder = new FrameLayout(this);
        mTwitterViewHolder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        mTwitterViewHolder.setPadding(mTwitterViewHolderPadding, mTwitterViewHolderPadding, mTwitterViewHolderPadding, mTwitterViewHolderPadding);

        // Create the Twitter login screen and configure its associated webview
        mLoginWebview = new WebView(this);
        mLoginWebview.setVisibility(WebView.VISIBLE);
        mLoginWebview.getSettings().setJavaScriptEnabled(true);
        mLoginWebview.setHorizontalScrollBarEnabled(false);
        mLoginWebview.setVerticalScrollBarEnabled(false);
        // mWebViewClient is a field initializer, so it is already set when onCreate runs.
        mLoginWebview.setWebViewClient(mWebViewClient);
        mLoginWebview.setWebChromeClient(new WebChromeClient());

        // Obtain a Twitter request url
        new AsyncTask<Void, Boolean, Boolean>() {

            @Override
            protected void onPreExecute() {
                // Show loading dialog
                mLoadingUrlIcon = new ProgressDialog(TwitterLoginActivity.this);
                mLoadingUrlIcon.setMessage("Please wait...");
                mLoadingUrlIcon.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Check to see if we can obtain a Twitter token
                boolean gatheredTwitterUrl = true;

                // Network call, so it runs off the UI thread. Each OAuth exception type just
                // reports false.
                try {
                    mTwitterLoginUrl = mTwitterCommonsHttpOAuthProvider.retrieveRequestToken(mTwitterCommonsHttpOAuthConsumer, CALLBACK);
                }
                catch (OAuthMessageSignerException e) {
                    gatheredTwitterUrl = false;
                }
                catch (OAuthNotAuthorizedException e) {
                    gatheredTwitterUrl = false;
                }
                catch (OAuthExpectationFailedException e) {
                    gatheredTwitterUrl = false;
                }
                catch (OAuthCommunicationException e) {
                    gatheredTwitterUrl = false;
                }

                return gatheredTwitterUrl;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // Any exception from dismiss is swallowed so the result is still handled.
                    mLoadingUrlIcon.dismiss();
                }
                catch (Exception e) {
                    // Ignore exception
                }

                if (result) {
                    // Set up loading dialog
                    mLoadingIcon = new ProgressDialog(TwitterLoginActivity.this);
                    mLoadingIcon.setMessage("Loading...");

                    // Configure the viewHolder and load the webview
                    mTwitterViewHolder.addView(mLoginWebview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    // The content view is set only once the URL is known. Until then only the wait
                    // dialog shows.
                    TwitterLoginActivity.this.setContentView(mTwitterViewHolder);
                    mLoginWebview.loadUrl(mTwitterLoginUrl);

                    // Set focus to webView for texting
                    mLoginWebview.requestFocus(View.FOCUS_DOWN);
                }
                else {
                    // Token could not be obtained, display AE message in UI
                    displayExceptionDialog();
                }
            }
        }.execute();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        /*
         * Shows the ProgressDialog while a url loads. When the callback url is reached, the oauth_verifier is read from it and
         * used to retrieve an access token from the provider, which is then stored.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Show the loading ProgressDialog
            try {
                mLoadingIcon.show();
            }
            catch (Exception e) {
                // Ignore exception
            }

            // Kept in a field because the AsyncTask below reads the verifier from it.
            mUri = Uri.parse(url);

            // Before we do anything, check to see whether this is the callback
            if (url.startsWith(CALLBACK)) {
                // Hide the webView
                mLoginWebview.setVisibility(WebView.INVISIBLE);

                // Make a network call. This may take some time
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Retrieve our oauth_verifier from the callback
                        String userOAuthVerifier = mUri.getQueryParameter("oauth_verifier");
                        boolean gatheredAccessToken = true;

                        // Exchange the verifier for an access token
                        try {
                            mTwitterCommonsHttpOAuthProvider.retrieveAccessToken(mTwitterCommonsHttpOAuthConsumer, userOAuthVerifier);
                        }
                        catch (OAuthMessageSignerException e) {
                            gatheredAccessToken = false;
                        }
                        catch (OAuthNotAuthorizedException e) {
                            gatheredAccessToken = false;
                        }
                        catch (OAuthExpectationFailedException e) {
                            gatheredAccessToken = false;
                        }
                        catch (OAuthCommunicationException e) {
                            gatheredAccessToken = false;
                        }

                        // Set user's tokens
                        mUserToken = mTwitterCommonsHttpOAuthConsumer.getToken();
                        // Tokens are read even after a failed exchange, but they are stored only
                        // when it succeeded.
                        mUserSecret = mTwitterCommonsHttpOAuthConsumer.getTokenSecret();

                        return gatheredAccessToken;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Dismiss the loading dialog
                        try {
                            if (mLoadingIcon.isShowing()) {
                                mLoadingIcon.dismiss();
                            }
                        }
                        catch (Exception e) {
                            // Ignore exception
                        }

                        if (!result) {
                            // The access token could not be obtained, display AE message in UI
                            displayExceptionDialog();
                            return;
                        }

                        // Stored before setResult, so the credentials are written by the time the
                        // caller gets RESULT_OK.
                        BasicUtil.storeUserTwitterAccountCredentials(TwitterLoginActivity.this, mUserToken, mUserSecret);

                        // Report success to the activity that started this one
                        TwitterLoginActivity.this.setResult(SUCCESSFUL_TWITTER_LOGIN);
                        TwitterLoginActivity.this.finish();
                    }
                }.execute();
            }
        }

        // The onPageFinished is called when all content inside a loaded url is completely loaded
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Dismiss the loading ProgressDialog
            try {
                // isShowing avoids dismissing a dialog that is not up, and a null mLoadingIcon
                // ends in the catch.
                if (mLoadingIcon.isShowing()) {
                    mLoadingIcon.dismiss();
                }
            }
            catch (Exception e) {
                // Ignore exception
            }
        }

        // Cancels the login when the user denies access; other urls load in the WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "denied" cancels, wherever the word appears. Returning true keeps
            // the WebView from loading it.
            if (url.contains("denied")) {
                // If the user decides not to authenticate their account with Twitter
                TwitterLoginActivity.this.setResult(TWITTER_REQUEST_CANCELED);
                TwitterLoginActivity.this.finish();
                return true;
            }

            // False lets the WebView load every other URL itself, including the callback, which
            // onPageStarted handles.
            return false;
        }
    };

    /*
     * If a request or access token could not be obtained, an error dialog is displayed.
     */
    private void displayExceptionDialog() {
        // Shown for request-token and access-token failures alike. It is not cancelable, so OK is
        // the only way out, and it always ends with RESULT_CANCELED.
        AlertDialog.Builder genericAEDialog = new AlertDialog.Builder(TwitterLoginActivity.this);
        genericAEDialog.setTitle("AE");
        genericAEDialog.setCancelable(false);
        genericAEDialog.setMessage("The application couldn't communicate with Twitter. Please try again later.");

        genericAEDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Remove the dialog
                try {
                    dialog.dismiss();
                }
                catch (Exception e) {
                    // Ignore exception
                }

                // Report cancellation and return to the activity that launched this one
                TwitterLoginActivity.this.setResult(TWITTER_REQUEST_CANCELED);
                TwitterLoginActivity.this.finish();
            }
        });

        genericAEDialog.show();
    }
}
