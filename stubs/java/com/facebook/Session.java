// Stand-in for the Facebook SDK 3.x Session: signs in only the user a test set through setUser.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Session {
    private static final String SAVE_KEY = "com.facebook.sdk.Session.saveSessionKey";
    private static Session activeSession;
    static Map<String, Object> user;

    private SessionState state = SessionState.CREATED;
    private List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        StatusCallback callback;
        List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    public Session(Context context) {
    }

    /** Test hook: the graph fields (id, first_name, last_name, birthday, email, gender) of the user who logs in; null logs no one in. */
    public static void setUser(Map<String, Object> graphFields) {
        user = graphFields;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
        if (bundle == null || bundle.getString(SAVE_KEY) == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(bundle.getString(SAVE_KEY));
        session.permissions = bundle.getStringArrayList(SAVE_KEY + ".permissions");
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            bundle.putString(SAVE_KEY, session.state.name());
            bundle.putStringArrayList(SAVE_KEY + ".permissions", new ArrayList<String>(session.permissions));
        }
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void openForRead(OpenRequest request) {
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    /**
     * No login screen appears here. The session opens at once with the requested permissions when
     * a test user is set, and otherwise closes as a failed login. The SDK instead shows the
     * Facebook login and waits for its result.
     */
    private void open(OpenRequest request) {
        addCallback(request.callback);
        if (user != null) {
            permissions = new ArrayList<String>(request.permissions);
            changeState(SessionState.OPENED, null);
        } else {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt aborted."));
        }
    }

    /**
     * The permissions are granted at once without asking; the SDK shows a permission dialog first.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (user != null && state.isOpened()) {
            permissions.addAll(request.permissions);
            changeState(state, null);
        } else {
            changeState(state, new Exception("User canceled operation."));
        }
    }

    /** No login screen is ever started, so no result belongs to this session. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void changeState(final SessionState newState, final Exception exception) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
