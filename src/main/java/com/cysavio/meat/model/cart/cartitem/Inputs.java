/*
 * Plain holder for the values a cart item form submits: the product, product item and daily deal
 * item ids as strings, plus a quantity. Setters store values unchanged, with no validation.
 */
package com.cysavio.meat.model.cart.cartitem;

public class Inputs {
    private String product_id;
    private String product_item_id;
    private String daily_deal_item_id;
    /**
     * Boxed Integer, so a quantity that was never set reads back as null rather than zero.
     */
    private Integer quantity;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_item_id() {
        return product_item_id;
    }

    public void setProduct_item_id(String product_item_id) {
        this.product_item_id = product_item_id;
    }

    public String getDaily_deal_item_id() {
        return daily_deal_item_id;
    }

    public void setDaily_deal_item_id(String daily_deal_item_id) {
        this.daily_deal_item_id = daily_deal_item_id;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
