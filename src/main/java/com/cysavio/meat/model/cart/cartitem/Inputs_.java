/*
 * Carries the same three string identifiers as Inputs but has no quantity field. It holds only
 * which product, product item and daily deal item a form refers to, each stored and returned
 * exactly as given.
 */
package com.cysavio.meat.model.cart.cartitem;

public class Inputs_ {
    private String product_id;
    private String product_item_id;
    private String daily_deal_item_id;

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

}
