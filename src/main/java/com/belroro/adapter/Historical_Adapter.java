/*
 * Shows an array of search history strings, one per row in a single text view.
 */
package com.belroro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroro.R;

public class Historical_Adapter extends BaseAdapter {
	/**
	 * The constructor replaces this array with the caller's, so the row count is the caller's
	 * array length, null entries included.
	 */
	private String[] history = new String[10];
	private Context context;

	public Historical_Adapter(String[] history, Context context) {
		super();
		this.history = history;
		this.context = context;
	}

	@Override
	public int getCount() {
		return history.length;
	}

	@Override
	public Object getItem(int position) {
		return history[position];

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.listhistory,
				null);
		TextView tvarr_adapter = (TextView) view
				.findViewById(R.id.tvarr_adapter);
		tvarr_adapter.setText(history[position]);
		return view;
	}

}
