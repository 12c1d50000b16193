/*
 * Callback that fills BBList rows from items and receives row clicks.
 */
package com.cysavio.toolkit;

import android.view.View;
import android.widget.AdapterView;

public interface BBListListener {

	public <T> void onItemClick(AdapterView<?> adapterView, View view, int pos, long id);
	public <T> void populateView(T item, View view);

}
