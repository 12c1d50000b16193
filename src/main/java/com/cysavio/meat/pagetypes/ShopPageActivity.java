package com.cysavio.meat.pagetypes;

/**
 * A search page under a separate type, with no new behaviour.
 */
public class ShopPageActivity extends SearchPageActivity {
  	// Nothing inherently different here other than default search page form behavior.

}
