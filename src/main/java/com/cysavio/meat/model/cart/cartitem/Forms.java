/*
 * Holds a cart item's three form objects, one each for removing the item, changing its quantity
 * and moving it to the wishlist. Each is read and written through a plain getter and setter pair
 * with no checks, so any of them stays null until set.
 */
package com.cysavio.meat.model.cart.cartitem;

public class Forms {
    private Remove_from_cart remove_from_cart;
    private Update_quantity update_quantity;
    private Move_to_wishlist move_to_wishlist;

    public Remove_from_cart getRemove_from_cart() {
        return remove_from_cart;
    }

    public void setRemove_from_cart(Remove_from_cart remove_from_cart) {
        this.remove_from_cart = remove_from_cart;
    }

    public Update_quantity getUpdate_quantity() {
        return update_quantity;
    }

    public void setUpdate_quantity(Update_quantity update_quantity) {
        this.update_quantity = update_quantity;
    }

    public Move_to_wishlist getMove_to_wishlist() {
        return move_to_wishlist;
    }

    public void setMove_to_wishlist(Move_to_wishlist move_to_wishlist) {
        this.move_to_wishlist = move_to_wishlist;
    }

}
