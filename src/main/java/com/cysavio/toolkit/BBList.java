/*
 * Wraps a ListView so that a caller supplies the items, a row layout and one BBListListener. That
 * listener both fills each row and handles row clicks. initialize builds an inner ArrayAdapter
 * that inflates the layout for new rows and passes each non-null item and its row view to
 * populateView.
 */
package com.cysavio.toolkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class BBList extends ListView implements AdapterView.OnItemClickListener {

	private BBListListener mListener;
	private int mLayoutId;
	private Context mContext;

	public BBList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Calling initialize again replaces the adapter, row layout and listener together.
	 */
	public <T> void initialize(List<T> itemsInList, int itemLayoutResourceId, BBListListener listener) {
		BBAdapter<T> adapter = new BBAdapter<T>(mContext, itemLayoutResourceId, itemsInList);
		setOnItemClickListener(this);
		setAdapter(adapter);

		mLayoutId = itemLayoutResourceId;
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		mListener.onItemClick(adapterView, view, pos, id);
	}

	/**
	 * objects is the same list the ArrayAdapter was given, so changes to the caller's list show up
	 * in later getView calls.
	 */
	private class BBAdapter<T> extends ArrayAdapter<T> {

		private List<T> objects;

		public BBAdapter(Context context, int textViewResourceId, List<T> objs) {
			super(context, textViewResourceId, objs);
			objects = objs;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused when one is offered. Otherwise mLayoutId is inflated with
			// no parent, so layout params on the row XML's root are not applied.
			View v = convertView;
			if(v == null) {
				LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(mLayoutId, null);
			}

			T item = objects.get(position);
			if(item != null) mListener.populateView(item, v);

			return v;

		}
	}

}
