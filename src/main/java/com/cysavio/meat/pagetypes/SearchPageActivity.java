package com.cysavio.meat.pagetypes;

/**
 * A form page whose behaviour is inherited entirely.
 */
public class SearchPageActivity extends FormPageActivity {
  	// Nothing inherently different here other than default search page form behavior.
}
