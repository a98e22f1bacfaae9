/*
 * Feeds a list view with search results held in an ArrayList of app_search entries, showing each
 * entry's goods name in one text view per row. Rows are recycled through a holder stored as the
 * view's tag. The list can be swapped for a copy or emptied, and each of those is followed by a
 * change notification.
 */
package com.belroro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.entry.app_search;

import java.util.ArrayList;

/**
 * 点击搜索框后搜索出来的商品
 * 
 *
 */
public class App_searchAdapter  extends BaseAdapter{

	private ArrayList<app_search> app_searchs;
	private Context context;

	public App_searchAdapter(ArrayList<app_search> app_searchs, Context context) {
		super();
		this.app_searchs = app_searchs;
		this.context = context;
	
	}

	public ArrayList<app_search> getApp_searchs() {
		return app_searchs;
	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged to redraw.
	 */
	public void setApp_searchs(ArrayList<app_search> app_searchs) {
		this.app_searchs = app_searchs;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return app_searchs.size();
	}

	@Override
	public Object getItem(int position) {
		return app_searchs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		videoHolder holder = null;
		if (convertView == null) {
			holder = new videoHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.app_searchitem, null);
			holder.tvSearchName = (TextView)convertView.findViewById(R.id.tvSearchName);
			convertView.setTag(holder);
		} else {
			holder = (videoHolder) convertView.getTag();
		}
	
		holder.tvSearchName.setText(app_searchs.get(position).getGoods_name());
		return convertView;
	}
	
	public void setSearchList(ArrayList<app_search> searches) {
		if (searches != null) {
			// The clone is a shallow copy: later changes to the caller's list don't reach this
			// adapter, but the app_search objects themselves are shared.
			this.app_searchs = (ArrayList<app_search>) searches.clone();
			notifyDataSetChanged();
		}
	}

	public void clearSearchList() {
		// Clears the held list in place, so a list handed to the constructor or setApp_searchs is
		// emptied for its owner too.
		if (app_searchs != null) {
			app_searchs.clear();
		}
		notifyDataSetChanged();
	}
	static class videoHolder {
		
		TextView tvSearchName; 
	}

}
