// Stand-in for the Facebook SDK 3.x Request: answers from the test's user (Session.setUser) and records executed requests.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Request {
    public static final List<Request> executed = new ArrayList<Request>();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * No HTTP call is made here: a request is recorded in executed only while a test user is
     * signed in, and the callback gets a Response whose error is null. The SDK instead sends the
     * request to the Graph API.
     */
    public void executeAsync() {
        final boolean signedIn = signedIn(session);
        if (signedIn) {
            executed.add(this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new Response(signedIn ? null : "An active, open Session is required"));
            }
        });
    }

    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        final Map<String, Object> fields = signedIn(session) ? Session.user : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (fields == null) {
                    callback.onCompleted(null, new Response("An active, open Session is required"));
                } else {
                    callback.onCompleted(new GraphUser() {
                        public String getId() { return (String) fields.get("id"); }
                        public String getFirstName() { return (String) fields.get("first_name"); }
                        public String getLastName() { return (String) fields.get("last_name"); }
                        public String getBirthday() { return (String) fields.get("birthday"); }
                        public Map<String, Object> asMap() { return fields; }
                    }, new Response(null));
                }
            }
        });
    }

    private static boolean signedIn(Session session) {
        return session != null && session.getState().isOpened() && Session.user != null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
