package com.belroro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.entry.Subdata;
import com.belroro.utils.BitmapManager;

import java.util.ArrayList;

// 分类页右边的格子：选中分类的商品或子分类，图片加名称
public class DetailsAdapter extends BaseAdapter {
	private ArrayList<Subdata> subdatas;
	private Context context;

	public DetailsAdapter(ArrayList<Subdata> subdatas, Context context) {
		this.context = context;
		setsubdatas(subdatas);
	}

	/**
	 * Null becomes an empty list so getCount and getView never meet null; a given list is kept as
	 * is, not copied.
	 */
	public void setsubdatas(ArrayList<Subdata> subdatas) {
		this.subdatas = subdatas == null ? new ArrayList<Subdata>() : subdatas;
	}

	@Override
	public int getCount() {
		return subdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return subdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are, so both text and image are set again on every
		// bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.detailsitem, null);
		}
		((TextView) convertView.findViewById(R.id.textView)).setText(subdatas.get(position).getGoods_name());
		// The image address is the fixed upload folder plus goods_home_img, with no separator
		// added.
		BitmapManager.getInstance().loadBitmap("http://uploads.example/wx3/Public/Uploads/" + subdatas.get(position).getGoods_home_img(),
				(ImageView) convertView.findViewById(R.id.imageView));
		return convertView;
	}
}
