package com.cysavio.meat.network;

import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Reads the charset from the Content-Type header, defaulting to UTF-8 (Volley's own default is
 * ISO-8859-1).
 */
public class BBHttpHeaderParser {
    public static String parseCharset(Map<String, String> headers) {
        // A missing Content-Type header, or one without a charset, gives UTF-8.
        return HttpHeaderParser.parseCharset(headers, "UTF-8");
    }
}
