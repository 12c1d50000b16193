package com.cysavio.meat.model.cart.cartitem;

/**
 * One cart product as Gson maps it: title, quantity and price, all kept as received.
 */
public class MCartItem {
    private String title;
    /**
     * Text exactly as received, e.g. "2"; it is never parsed here.
     */
    private String quantity;
    private Price price;

    public String getTitle() {
        return title;
    }

    public String getQuantity() {
        return quantity;
    }

    public Price getPrice() {
        return price;
    }
}
