// Stand-in for the Facebook SDK 3.x Response: carries only whether the request failed.
package com.facebook;

public class Response {
    private final String error;

    Response(String error) {
        this.error = error;
    }

    /** The failure message, or null on success (the SDK returns a FacebookRequestError). */
    public String getError() {
        return error;
    }
}
