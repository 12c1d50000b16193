package com.cysavio.meat.model.product;

/**
 * The "price" object of a product. No caller reads its values, so it maps none of them.
 */
public class ProductPrice {
}
