package com.cysavio.meat.network;

import java.net.CookiePolicy;
import java.net.CookieStore;

/**
 * The process-wide cookie handler: stores every received cookie in the given store and sends the
 * matching ones with each request.
 */
public class CookieManager extends java.net.CookieManager {
    /**
     * Shares its simple name with java.net.CookieManager, which is why the superclass is named in
     * full.
     */
    public CookieManager(CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);
    }
}
