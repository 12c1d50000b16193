/*
 * Retry policy built from an explicit timeout and retry count with Volley's default backoff
 * multiplier; it also stores both values and returns them from the two current-value getters.
 * BBImageRequest installs it only when given both values.
 */
package com.cysavio.meat.network;

import com.android.volley.DefaultRetryPolicy;

public class BBRetryPolicy extends DefaultRetryPolicy {
    private Integer timeout = null;
    private Integer retryCount = null;

    public BBRetryPolicy(int timeout, int retryCount) {
        super(timeout, retryCount, DEFAULT_BACKOFF_MULT);
        this.timeout = timeout;
        this.retryCount = retryCount;
    }

    @Override
    public int getCurrentTimeout() {
        return this.timeout != null ? this.timeout : super.getCurrentRetryCount();
    }

    @Override
    public int getCurrentRetryCount() {
        return this.retryCount != null ? this.retryCount : super.getCurrentRetryCount();
    }
}
