/*
 * One-shot activity that publishes a feed post through the legacy Facebook SDK Session API.
 * onCreate reuses or creates the active Session and posts at once if it is open with every
 * permission in MainApplication.PERMISSIONS. Otherwise it registers mCallback and either requests
 * the publish permissions or opens the session for publishing. The SDK's login screens report back
 * through onActivityResult, which must be forwarded for mCallback to fire. postLink detaches the
 * callback, sends the Graph request, toasts the outcome and finishes.
 */
package com.syleria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.syleria.MainApplication;

/**
 * Posts the "link", "description" and "image" extras to the user's Facebook feed, first opening the
 * session or asking for the publish permission when needed, then finishes.
 */
public class FacebookLink extends Activity {

    private final Session.StatusCallback mCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Posting needs an open state and the full permission set. An open session still
            // lacking a permission, a closed one, or an error ends the activity without posting.
            if (state.isOpened() && session.getPermissions().containsAll(MainApplication.PERMISSIONS)) {
                postLink(session);
            } else if (state.isOpened() || state.isClosed() || exception != null) {
                // Login or the publish permission was refused or failed
                session.removeCallback(this);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Session session = Session.getActiveSession();
        // A null or closed session is replaced by a new active one, because onActivityResult later
        // reads it back through getActiveSession.
        if (session == null || session.getState().isClosed()) {
            session = new Session(this);
            Session.setActiveSession(session);
        }
        // Fast path: no login screen is shown when the permissions are already granted.
        if (session.getState().isOpened() && session.getPermissions().containsAll(MainApplication.PERMISSIONS)) {
            postLink(session);
            return;
        }
        // Registered before the request, so the state change caused by the login or permission
        // screen reaches mCallback.
        session.addCallback(mCallback);
        // An open session only lacks permissions, so they are requested; a new or unopened one is
        // opened with them.
        if (session.getState().isOpened()) {
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, MainApplication.PERMISSIONS));
        } else {
            session.openForPublish(new Session.OpenRequest(this).setPermissions(MainApplication.PERMISSIONS));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward result to Facebook session
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    private void postLink(Session session) {
        // Detached first, so later session state changes cannot start a second post or finish
        // early while the request runs.
        session.removeCallback(mCallback);
        Bundle params = new Bundle();
        params.putString("link", getIntent().getStringExtra("link"));
        params.putString("description", getIntent().getStringExtra("description"));
        // The "image" extra is sent as the Graph "picture" field. A missing extra is put as null.
        params.putString("picture", getIntent().getStringExtra("image"));
        new Request(session, "me/feed", params, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                boolean posted = response.getError() == null;
                Toast.makeText(FacebookLink.this, posted ? "Facebook post successful!"
                        : "There was an issue posting to Facebook. Please try again.", Toast.LENGTH_SHORT).show();
                // RESULT_OK only when the response has no error.
                setResult(posted ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }).executeAsync();
    }
}
