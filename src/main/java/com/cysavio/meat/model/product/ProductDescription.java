/*
 * Holds a product's leading text and a list of bullet strings.
 */
package com.cysavio.meat.model.product;

import java.util.List;

public class ProductDescription {
    private String leadingEquity;
    private List<String> bullets;
}
