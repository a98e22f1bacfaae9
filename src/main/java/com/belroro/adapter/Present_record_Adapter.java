package com.belroro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.entry.withdraw;

import java.util.ArrayList;

/**
 * 提现记录列表
 */
public class Present_record_Adapter extends BaseAdapter {
	private Context context;
	private ArrayList<withdraw> list;

	public Present_record_Adapter(ArrayList<withdraw> list, Context context) {
		this.list = list;
		this.context = context;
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
		// The holder keeps the four TextViews in the row tag, so findViewById runs only when a row
		// is first inflated.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.acitivity_select, null);
			viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			viewHolder.tv_withdraw_account = (TextView) convertView.findViewById(R.id.tv_withdraw_account);
			viewHolder.tv_is_complete = (TextView) convertView.findViewById(R.id.tv_is_complete);
			viewHolder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind because rows are recycled. Any is_complete other than
		// "1", null included, shows as in progress.
		withdraw w = list.get(position);
		// The amount is shown as received with a yuan sign in front; nothing is formatted or
		// rounded here.
		viewHolder.tv_amount.setText("￥" + w.getAmount());
		viewHolder.tv_withdraw_account.setText(w.getWithdraw_account());
		// is_complete 为 "1" 时已到账，显示到账时间
		viewHolder.tv_is_complete.setText("1".equals(w.getIs_complete()) ? "已到账 " + w.getComplete_time() : "处理中");
		viewHolder.tv_add_time.setText(w.getAdd_time());
		return convertView;
	}
	private class ViewHolder {
		private TextView tv_amount;//金额
		private TextView tv_withdraw_account;//提现账户
		private TextView tv_is_complete;//状态
		private TextView tv_add_time;//申请日期
	}
}
