/*
 * Holds a cart item's price as text: a currency, a per-item amount, a total for all units and two
 * shipping amounts. No arithmetic happens here, so any parsing or formatting of these strings
 * falls to the code that reads them, and unset values stay null.
 */
package com.cysavio.meat.model.cart.cartitem;

public class Price {
    private String currency;
    private String per_item;
    private String for_all;
    private String shipping;
    private String _bb_shipping;

    public String getPer_item() {
        return per_item;
    }

    public void setPer_item(String per_item) {
        this.per_item = per_item;
    }

    public String getFor_all() {
        return for_all;
    }

    public void setFor_all(String for_all) {
        this.for_all = for_all;
    }

    public String get_bb_shipping() {
        return _bb_shipping;
    }

    public void set_bb_shipping(String _bb_shipping) {
        this._bb_shipping = _bb_shipping;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getShipping() {
        return shipping;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }
}
