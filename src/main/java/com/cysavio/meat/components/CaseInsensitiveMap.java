package com.cysavio.meat.components;

import java.util.TreeMap;

/**
 * String-keyed map whose lookups ignore the case of the key.
 */
public class CaseInsensitiveMap<V> extends TreeMap<String, V> {
    public CaseInsensitiveMap() {
        // "Color" and "color" reach one entry, and the first spelling stored is kept.
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
