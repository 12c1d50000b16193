package com.cysavio.meat.model.product;

import java.util.Map;

/**
 * One purchasable variant of a product: the product fields plus the option values, e.g.
 * {"color":"Red","size":"S"}, that pick it.
 */
public class Variation extends Product {
    /**
     * Null when the JSON has no options.
     */
    private Map<String, String> options;

    public Map<String, String> getOptions() {
        return options;
    }
}
