package com.belroro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.entry.Category;

import java.util.ArrayList;

// 分类页左边的一级分类，选中的一行高亮
public class CategoryAdapter extends BaseAdapter {
	private ArrayList<Category> list;
	private Context context;
	/**
	 * -1 means no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public CategoryAdapter(ArrayList<Category> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * The highlight is applied in getView, so rows already on screen change only when the list
	 * redraws them.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.categoryitem, null);
		}
		TextView textName = (TextView) convertView.findViewById(R.id.textName);
		textName.setText(list.get(position).getCat_name());
		// Set on every bind, true or false, because a recycled row may still carry the highlight
		// of its old position.
		convertView.findViewById(R.id.LayoutName).setSelected(position == selectedPosition);
		return convertView;
	}
}
