/*
 * Shows lottery prize goods in a list. Each row gets the name, the price, a struck-through market
 * price and a picture loaded through the shared BitmapManager. The constructor turns a null list
 * into an empty one, and setLotteryGoodsList swaps in a new list and refreshes the view. Rows are
 * recycled through a holder kept in the view's tag.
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
import com.belroro.entry.Lottery;
import com.belroro.utils.BitmapManager;

import java.util.ArrayList;

public class LotteryGoodsListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Lottery> lottery_goods;
	private BitmapManager bmpManager;
	public LotteryGoodsListAdapter(ArrayList<Lottery> lottery_goods,Context context)
	{
		this.lottery_goods=lottery_goods;
		this.context=context;	
		
		bmpManager=BitmapManager.getInstance();
		// A null source becomes an empty list, so getCount returns 0.
		if(this.lottery_goods==null){
			this.lottery_goods=new ArrayList<Lottery>();
		}
	}
	/**
	 * Stores the list as given, without copying, then redraws.
	 */
	public void setLotteryGoodsList(ArrayList<Lottery> lottery_goods){
		this.lottery_goods=lottery_goods;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return lottery_goods.size();
	}

	@Override
	public Object getItem(int position) {
		return lottery_goods.get(position);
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
			convertView=LayoutInflater.from(context).inflate(R.layout.lottery_prize_item, null);
			viewHolder.tv_goods_name=(TextView)convertView.findViewById(R.id.lottery_name);
			viewHolder.tv_shop_price=(TextView)convertView.findViewById(R.id.lottery_price);
			viewHolder.tv_market_price=(TextView)convertView.findViewById(R.id.lottery_market_price);
			// Applied once at inflation, replacing the paint's flags with the strike-through flag;
			// recycled rows keep it.
			viewHolder.tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.iv_goods_pic=(ImageView)convertView.findViewById(R.id.lottery_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.tv_goods_name.setText(lottery_goods.get(position).getGoods_name());
		// The price line shows the prize's own price, the struck-through line its market price.
		viewHolder.tv_shop_price.setText("￥"+lottery_goods.get(position).getShop_price());
		viewHolder.tv_market_price.setText("￥"+lottery_goods.get(position).getMarket_price());
		// The picture address is goods_home_img appended to a fixed upload base path;
		// BitmapManager loads it into the row's image view.
		bmpManager.loadBitmap("http://uploads.example/wx3/Public/Uploads/"+lottery_goods.get(position).getGoods_home_img(), viewHolder.iv_goods_pic);
		return convertView;
	}
	private class ViewHolder{
		private TextView tv_goods_name;//商品名称
		private TextView tv_shop_price;//实际價格
		private TextView tv_market_price;//商场价格
		private ImageView iv_goods_pic;
	}

}
