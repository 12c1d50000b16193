package com.cysavio.toolkit.util;

import com.google.gson.JsonElement;

import java.util.Map;

/**
 * Null-or-empty checks.
 */
public class BasicUtil {

    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null, JSON null and an empty JSON string are empty.
     */
    public static boolean empty(JsonElement je) {
        // getAsString on a number gives its digits, so 0 is not empty. Arrays and objects are
        // never empty here, even with no elements.
        return je == null || je.isJsonNull() || (je.isJsonPrimitive() && je.getAsString().length() == 0);
    }

    public static boolean empty(Map<String, String> map) {
        return map == null || map.isEmpty();
    }
}
