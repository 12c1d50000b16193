/*
 * Store pages run on inherited form-page behavior, adding or overriding nothing.
 */
package com.cysavio.meat.pagetypes;

public class StorePageActivity extends FormPageActivity {

}
