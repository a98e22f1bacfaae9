/*
 * Shows category goods in a list. Each row gets the goods name, its price, a struck-through
 * original price and a picture loaded through the shared BitmapManager. The list is fixed at
 * construction, with null replaced by an empty list, and rows are recycled through a holder kept
 * in the view's tag.
 */
package com.belroro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.entry.Cat_goods;
import com.belroro.utils.BitmapManager;

import java.util.ArrayList;

public class GoodsListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Cat_goods> cat_goods;
	private BitmapManager bmpManager;
	public GoodsListAdapter(ArrayList<Cat_goods> cat_goods,Context context)
	{
		this.cat_goods=cat_goods;
		this.context=context;	
		
		bmpManager=BitmapManager.getInstance();
		// A null source becomes an empty list, so getCount returns 0.
		if(this.cat_goods==null){
			this.cat_goods=new ArrayList<Cat_goods>();
		}
	}
	@Override
	public int getCount() {
		return cat_goods.size();
	}

	@Override
	public Object getItem(int position) {
		return cat_goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.goods_list_item, null);
			viewHolder.tv_goods_decrition=(TextView)convertView.findViewById(R.id.textView_goods_description);
			viewHolder.tv_goods_price=(TextView)convertView.findViewById(R.id.textView_goods_price);
			viewHolder.tv_market_price=(TextView)convertView.findViewById(R.id.textView_goods_price_2);
			// Applied once at inflation: setFlags replaces the paint's flags with the
			// strike-through flag, and recycled rows keep it.
			viewHolder.tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tv_collection_peopleNum=(TextView)convertView.findViewById(R.id.text_collection_peopleNumbers);
			viewHolder.iv_goods_home_img=(ImageView)convertView.findViewById(R.id.iamgeView_good_pic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.tv_goods_decrition.setText(cat_goods.get(position).getGoods_name());
		viewHolder.tv_goods_price.setText("￥"+cat_goods.get(position).getGoods_price());
		viewHolder.tv_market_price.setText("原价:￥"+cat_goods.get(position).getMarket_price());
		// The image address is the item's goods_home_img appended to a fixed upload base path;
		// BitmapManager loads it into the row's image view.
		bmpManager.loadBitmap("http://uploads.example/wx3/Public/Uploads/"+cat_goods.get(position).getGoods_home_img(), viewHolder.iv_goods_home_img);
		return convertView;
	}
	private class ViewHolder{
		private TextView tv_goods_decrition;//商品名称描述
		private TextView tv_goods_price;//商品价格
		private TextView tv_market_price;//商场价格
		private TextView tv_collection_peopleNum;//收藏人数
		private ImageView iv_goods_home_img;//商品图片
		
	}

}
