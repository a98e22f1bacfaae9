/*
 * Adapts a list of Area objects into list rows, one per element, showing each area's name. Rows
 * are inflated from the item layout, and a holder caching the row's TextView is kept in the row's
 * tag so reused rows skip the lookup.
 */
package com.belroro.dp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.entry.Area;

import java.util.List;

public class MyAdapter extends BaseAdapter {
private Context context;
private List<Area> myList ;
	

	/**
	 * Replaces the backing list and calls notifyDataSetInvalidated so attached views rebuild from
	 * the new list.
	 */
	public void setmyList(List<Area> myList) {
		this.myList = myList;
		this.notifyDataSetInvalidated();
	}
	public MyAdapter(Context context, List<Area> myList) {
		super();
		this.context = context;
		this.myList = myList;
	}
	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Area getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id shifts whenever earlier items change.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		videoHolder holder;
		// A recycled row already carries its holder in the tag, so only a fresh row is inflated
		// and searched.
		if (view == null) {
			holder = new videoHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item, null);
			holder.tvName = (TextView) view.findViewById(R.id.textViewName);
			view.setTag(holder);
		} else {
			holder = (videoHolder) view.getTag();
		}
		Area myListItem = myList.get(position);
			
		holder.tvName.setText(myListItem.getArea_name());
		return view;
	}

	static class videoHolder {
		TextView tvName;
	}

}
