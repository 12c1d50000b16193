package com.cysavio.meat.model.cart.cartitem;

/**
 * A per-item cart form held by Forms. No caller reads its contents, so it maps none of them.
 */
public class Update_quantity {
}
