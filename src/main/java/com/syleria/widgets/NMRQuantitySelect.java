/*
 * Keeps the base quantity tracking and also sends an analytics engagement event whose name says
 * whether the quantity went up or down.
 */
package com.syleria.widgets;

import android.app.Activity;

import com.cysavio.meat.BBAnalytics;
import com.cysavio.meat.widgets.QuantitySelect;

public class NMRQuantitySelect extends QuantitySelect {

	@Override
	public void trackQuantityChange(Activity meat_activity, int oldValue, int newValue) {
		super.trackQuantityChange(meat_activity, oldValue, newValue);
		
		// Equal values count as a decrement.
		if (newValue > oldValue) {
			BBAnalytics.getInstance(meat_activity).trackEngagement("EVENT_CART_ITEM_QTY_INCREMENTED");
		} else {
			BBAnalytics.getInstance(meat_activity).trackEngagement("EVENT_CART_ITEM_QTY_DECREMENTED");
		}
	}

}
