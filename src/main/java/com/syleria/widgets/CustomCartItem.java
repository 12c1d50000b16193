package com.syleria.widgets;

import com.cysavio.meat.widgets.CartItem;

/**
 * The app's "CartItem" handler; it draws cart lines exactly as the base widget does.
 */
public class CustomCartItem extends CartItem {
}
