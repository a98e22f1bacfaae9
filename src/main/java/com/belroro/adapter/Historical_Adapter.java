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
	 * This array is replaced by the constructor argument; a null argument makes getCount throw.
	 */
	private String[] history_arr3 = new String[10];
	private Context context;

	public Historical_Adapter(String[] history_arr3, Context context) {
		super();
		this.history_arr3 = history_arr3;
		this.context = context;
	}

	@Override
	public int getCount() {
		return history_arr3.length;
	}

	@Override
	public Object getItem(int position) {
		return history_arr3[position];

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, with no view reuse.
		View view = LayoutInflater.from(context).inflate(R.layout.listhistory,
				null);
		TextView tvarr_adapter = (TextView) view
				.findViewById(R.id.tvarr_adapter);
		tvarr_adapter.setText(history_arr3[position]);
		return view;
	}

}
