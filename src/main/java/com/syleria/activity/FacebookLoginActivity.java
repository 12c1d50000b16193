/*
 * Logs a user in with Facebook and then with the app's backend. onCreate either reuses an already
 * open Facebook session or opens one that asks for email and birthday. Once a session is open,
 * performMeRequest fetches the user's profile and signs its fields with a SHA-256 hash that
 * includes an app secret, and processFacebookLogin POSTs them to the backend. On a success status
 * the user is reported to Kahuna, a logged-in action and a navigation action run through
 * StandardWidgetsHandler, and the activity finishes. Failures show a dialog whose OK button
 * finishes the activity.
 */
package com.syleria.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.SessionManager;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.network.Projectile;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.gson.JsonObject;
import com.kahuna.sdk.KahunaAnalytics;
import com.syleria.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class FacebookLoginActivity extends BasePageActivity {

    /**
     * Intent extra key; a true value makes a successful login push CHECKOUT_PAGE instead of
     * ACCOUNT_PAGE.
     */
    public static final String FB_LOGIN_CHECKOUT_EXTRA = "isCheckout";
    // Pages to open after a successful login
    private static final String CHECKOUT_PAGE = "/checkout/cc";
    private static final String ACCOUNT_PAGE = "/account";
    /**
     * Set from the Graph profile in performMeRequest and read once the backend reports success, so
     * Kahuna gets the user only when both values are non-empty.
     */
    String loggedInFbId, loggedInEmail;
    /**
     * Stays false when the intent has no extras or lacks the key.
     */
    boolean isCheckout = false;
    /**
     * Created in performMeRequest; the success, null-profile and failure paths all dismiss it, so
     * they rely on performMeRequest having run first.
     */
    ProgressDialog loginProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isCheckout = extras.getBoolean(FB_LOGIN_CHECKOUT_EXTRA, false);
        }

        // An already open active session skips the login UI and goes straight to the profile
        // request.
        if (Session.getActiveSession() != null && Session.getActiveSession().getState().isOpened()) {
            performMeRequest(Session.getActiveSession());
        }
        else {
            // Launch Facebook login
            performFacebookLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook login UI returns through this callback, and the session needs that result
        // to reach the opened or closed state that drives fbLoginCallback.
        super.onActivityResult(requestCode, resultCode, data);
        // Forward result to Facebook session
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    public void performFacebookLogin() {
        // Build callback and open request to manage post Facebook login
        Session.StatusCallback fbLoginCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Only the opened and closed states are acted on; any other state is ignored until
                // the next callback.
                if (state.isOpened()) {
                    performMeRequest(session);
                }
                else if (state.isClosed()) {
                    // A closed state here means login did not complete, so the activity ends
                    // without calling the backend.
                    Toast.makeText(FacebookLoginActivity.this, "Facebook Login Was Unsuccessful", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };

        Session.OpenRequest openRequest = new Session.OpenRequest(this);
        // These permissions make the email and birthday fields available to performMeRequest.
        openRequest.setPermissions(Arrays.asList("email", "user_birthday"));
        openRequest.setCallback(fbLoginCallback);

        Session currentSession = Session.getActiveSession();
        // A missing or closed session is replaced with a fresh one; an opened one is reused
        // without prompting.
        if (currentSession == null || currentSession.getState().isClosed()) {
            currentSession = new Session(this);
        }
        if (currentSession.getState().isOpened()) {
            performMeRequest(currentSession);
        }
        else {
            // The outcome arrives later through onActivityResult and then fbLoginCallback.
            currentSession.openForRead(openRequest);
        }
    }

    public void performMeRequest(Session session) {
        // Shown before the async request so that each later outcome path has a dialog to dismiss.
        loginProgress = ProgressDialog.show(this, "", "Logging in via Facebook");

        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser graphUser, Response response) {

                if (graphUser != null) {
                    // Collect the user's profile fields
                    String fbuid = graphUser.getId();
                    String firstName = graphUser.getFirstName();
                    String lastName = graphUser.getLastName();
                    String bday = graphUser.getBirthday();
                    // Read from the raw property map, so a missing key gives null; that null goes
                    // into params as-is and into the hash as the text "null".
                    String email = (String) graphUser.asMap().get("email");
                    String gender = (String) graphUser.asMap().get("gender");
                    String appSecret = getString(R.string.fb_login_app_secret);

                    // Kept in fields so the backend response listener can pass them to Kahuna.
                    loggedInFbId = fbuid;
                    loggedInEmail = email;

                    // Set up POST request params for login
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("fbuid", fbuid);
                    params.put("first_name", firstName);
                    params.put("last_name", lastName);
                    params.put("birthday", bday);
                    params.put("email", email);
                    params.put("gender", gender);

                    // Concatenate the params with the app secret and hash them
                    try {
                        MessageDigest md = MessageDigest.getInstance("SHA-256");
                        // The digest depends on this exact order, which differs from the params
                        // order. For example, fbuid "1", names "A" and "B", no email, birthday "x"
                        // and gender "m" give "1ABnullxm" followed by the secret.
                        String concat = fbuid + firstName + lastName + email + bday + gender + appSecret;
                        md.update(concat.getBytes("UTF-8"));
                        byte[] payloadBytes = md.digest();
                        // encodeHex yields two lowercase hex characters per byte, so the 32-byte
                        // digest becomes a 64-character payload.
                        String payload = new String(Hex.encodeHex(payloadBytes));

                        params.put("payload", payload);
                    }
                    catch (NoSuchAlgorithmException e) {
                        // If hashing fails, payload is left out of params and the login request
                        // still goes ahead without it.
                        BBLog.e("SHA256 NOT AVAILABLE");
                    }
                    catch (UnsupportedEncodingException e) {
                        BBLog.e("SHA256 NOT AVAILABLE");
                    }

                    processFacebookLogin(params);
                }
                else {
                    // Unlike the closed-session path, this path does not finish the activity.
                    loginProgress.dismiss();
                    Toast.makeText(FacebookLoginActivity.this, "Facebook Login Was Unsuccessful", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * POSTs the collected params to the login endpoint and turns the JSON reply into either
     * navigation or a failure dialog.
     */
    private void processFacebookLogin(Map<String, String> requestParams) {
        // Perform request to bbmeat with FB info in POST params
        String facebookLoginUrl = RequestHandler.addBaseUrl(getString(R.string.bbmeat_base_api_url), getString(R.string.fb_login_endpoint));

        // Store user's email in SessionManager
        SessionManager.getInstance(this).setEmail(requestParams.get("email"));

        Projectile.draw(this).aim(facebookLoginUrl).method(Projectile.METHOD.POST).params(requestParams)
                .fire(new Projectile.Listeners.JsonObjectResponseListener() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Only a status field equal to "success" counts; a missing status or any
                        // other value shows the failure dialog.
                        if (!response.has("status")) {
                            showFailureDialog(FacebookLoginActivity.this);
                        }
                        else if (!response.has("status") || !response.get("status").getAsString().equals("success")) {
                            showFailureDialog(FacebookLoginActivity.this);
                        }
                        else {
                            // We were able to send via login request and have received a success message

                            // Send identification to Kahuna
                            if (!TextUtils.isEmpty(loggedInFbId) && !TextUtils.isEmpty(loggedInEmail)) {
                                KahunaAnalytics.setUsernameAndEmail(loggedInFbId, loggedInEmail);
                            }

                            // Begin process to go to correct page after login
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginProgress.dismiss();
                                    Toast.makeText(FacebookLoginActivity.this, "Facebook Login Successful!", Toast.LENGTH_LONG).show();
                                }
                            });

                            // Show logged in status
                            JsonObject loggedInAction = new JsonObject();
                            loggedInAction.addProperty("type", "custom");
                            loggedInAction.addProperty("method", "loggedIn");

                            // Each action goes to processAction on a throwaway View that is never
                            // shown, and performClick then triggers whatever processAction
                            // attached to it.
                            FacebookLoginActivity ctx = FacebookLoginActivity.this;
                            View userLoggedIn = new View(ctx);
                            StandardWidgetsHandler.processAction(ctx, userLoggedIn, loggedInAction);
                            userLoggedIn.performClick();

                            // Next go to page after login
                            JsonObject login = new JsonObject();
                            login.addProperty("type", "navigation");
                            login.addProperty("method", "push");
                            // isCheckout from the launching intent picks the page: checkout when
                            // true, account otherwise.
                            if (isCheckout) {
                                login.addProperty("target", CHECKOUT_PAGE);
                            }
                            else {
                                login.addProperty("target", ACCOUNT_PAGE);
                            }
                            View loginButton = new View(ctx);

                            StandardWidgetsHandler.processAction(ctx, loginButton, login);
                            loginButton.performClick();

                            // Finishing after the navigation click removes this activity from the
                            // back stack.
                            finish();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Network errors get the same failure dialog as a bad status.
                        showFailureDialog(FacebookLoginActivity.this);
                    }
                });
    }

    /**
     * Wrapped in runOnUiThread because it is called from network callbacks; the OK button finishes
     * the activity.
     */
    protected void showFailureDialog(final Context ctx) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Facebook login failed.  Please try again later.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss this view finish activity
                        finish();
                    }
                });

                // The progress dialog is dismissed before the alert is shown, so the two never
                // appear together.
                loginProgress.dismiss();
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

}
