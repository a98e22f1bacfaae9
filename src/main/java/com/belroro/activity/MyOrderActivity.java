package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.My_Address;
import com.belroro.entry.Order;
import com.belroro.entry.Order_Goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单：全部、待付款、待发货、待收货。点订单看详情，在商品行申请退货或查看退货地址
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * This list is replaced as a whole on each successful fetch. init() only filters it for
	 * display.
	 */
	private ArrayList<Order> list = new ArrayList<Order>();
	private RadioGroup radioGroup;
	private LinearLayout ll_my_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		setTitle("我的订单", R.drawable.ic_back_white, 0, this);
		ll_my_order = (LinearLayout) findViewById(R.id.ll_my_order);
		radioGroup = (RadioGroup) findViewById(R.id.my_order_radiogroup);
		// The listener is set before check(), so the initial check calls init(). The list is still
		// empty then, so the empty placeholder is shown until onResume fetches orders.
		radioGroup.setOnCheckedChangeListener(this);
		// type：pay 待付款，goods 待收货，没有时显示全部
		String type = getIntent().getStringExtra("type");
		// No intent type opens the 待发货 tab, and any type other than pay or goods shows all orders.
		if ("pay".equals(type)) {
			radioGroup.check(R.id.my_order_wait_for_money);
		} else if ("goods".equals(type)) {
			radioGroup.check(R.id.my_order_wait_for_goods);
		} else {
			radioGroup.check(R.id.my_order_all);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 付款、退货回来后重新取订单
		get_user_order();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		init();
	}

	/**
	 * 按所选标签显示订单
	 */
	private void init() {
		ll_my_order.removeAllViews();
		String tab = null;
		// The "all" tab leaves tab null, so every order is shown.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.my_order_wait_for_money:
			tab = "待付款";
			break;
		case R.id.my_order_wait_for_sent_goods:
			tab = "待发货";
			break;
		case R.id.my_order_wait_for_goods:
			tab = "待收货";
			break;
		}
		for (int i = 0; i < list.size(); i++) {
			final Order order = list.get(i);
			// Filtering compares the server's trade_state text exactly against the tab label.
			if (tab != null && !tab.equals(order.getTrade_state())) {
				continue;
			}
			View view = View.inflate(this, R.layout.my_order_item, null);
			((TextView) view.findViewById(R.id.tv_order_id)).setText("订单号:" + order.getOrder_id());
			((TextView) view.findViewById(R.id.my_order_state)).setText(order.getTrade_state());
			((TextView) view.findViewById(R.id.total_num)).setText("合计:￥" + order.getOrder_total_money());
			View header = view.findViewById(R.id.rl_check_order_state);
			// The order rides on the header's tag and is read back in onClick.
			header.setTag(order);
			header.setOnClickListener(this);
			LinearLayout goods = (LinearLayout) view.findViewById(R.id.ll_add_goods_msg);
			for (int j = 0; j < order.getOrder_Goods().size(); j++) {
				goods.addView(goodsView(order, order.getOrder_Goods().get(j)));
			}
			ll_my_order.addView(view);
		}
		// When no order matches the tab, a placeholder row is shown instead.
		if (ll_my_order.getChildCount() == 0) {
			ll_my_order.addView(View.inflate(this, R.layout.no_order_item, null));
		}
	}

	/**
	 * 商品行：已收货的订单可申请退货，商家同意后可查看退货地址
	 */
	private View goodsView(final Order order, final Order_Goods order_Goods) {
		View view = View.inflate(this, R.layout.order_goods_item, null);
		((TextView) view.findViewById(R.id.goods_name)).setText(order_Goods.getGoods_name());
		((TextView) view.findViewById(R.id.goods_stock_name)).setText(order_Goods.getGoods_stock_name());
		((TextView) view.findViewById(R.id.sales_price)).setText("￥" + order_Goods.getSales_price());
		((TextView) view.findViewById(R.id.sales_number)).setText("x" + order_Goods.getSales_number());
		TextView state = (TextView) view.findViewById(R.id.state);
		// A return can be requested only for goods not yet in a refund, in an order with
		// order_status 1. The whole order is passed on, not this goods row.
		if (order_Goods.getRefund_state() == 0 && order.getOrder_status() == 1) {
			state.setText("申请退货");
			state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this, OrderReturnActivity.class);
					intent.putExtra("order", order);
					startActivity(intent);
				}
			});
		} else if (order_Goods.getRefund_state() == 1 && order_Goods.getAgree_refund() == 1) {
			state.setText("查看退货地址");
			state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this, OrderReturnSuccessActivity.class);
					intent.putExtra("order_goods", order_Goods);
					startActivity(intent);
				}
			});
		} else if (order_Goods.getRefund_state() == 1) {
			state.setText(order_Goods.getAgree_refund() == 2 ? "商家拒绝退货" : "退货审核中");
		} else {
			// Goods in any other refund state show no action.
			state.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.rl_check_order_state:
			Order order = (Order) v.getTag();
			Intent intent = new Intent(this, MyOrderDetailActivity.class);
			intent.putExtra("order", order);
			// trade_state is also passed as its own extra, besides being inside the order.
			intent.putExtra("state", order.getTrade_state());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取订单列表，并记下待付款、待收货的数目
	 */
	private void get_user_order() {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, JSONObject>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.net_request);
			}

			@Override
			protected JSONObject doInBackground(Object... params) {
				ContentValues values = new ContentValues();
				values.put("belroro_id", UserData.getInstance().getBelroro_id());
				return HttpRequest.requestAction2("get_user_order", values);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				String msg = null;
				try {
					// A missing error counts as failure. A null result throws and is reported as a
					// network failure.
					if (result.optInt("error", 1) == 0) {
						// Replaced only on success, then redrawn for the tab currently checked.
						list = get_user_order(result.getJSONArray("data"));
						init();
					} else {
						msg = result.optString("msg");
					}
				} catch (Exception e) {
					msg = "网络连接失败";
					e.printStackTrace();
				}
				if (msg != null) {
					showToast(msg);
				}
			}
		}.execute();
	}

	/**
	 * 解析订单
	 */
	private ArrayList<Order> get_user_order(JSONArray data) throws Exception {
		ArrayList<Order> orders = new ArrayList<Order>();
		// Counted over all orders, whatever tab is checked.
		int wait_pay = 0, wait_goods = 0;
		for (int i = 0; i < data.length(); i++) {
			// Any missing key throws, rejecting the whole response, and the previous list is kept.
			JSONObject json = data.getJSONObject(i);
			Order order = new Order(json.getInt("order_id"), json.getString("add_time"),
					new My_Address(json.getString("consignee"), json.getString("telephone"), json.getString("address")),
					json.getString("order_total_money"), json.getString("fact_total_fee"),
					json.getString("red_packet"), json.getInt("is_payment"), json.getInt("is_shipments"),
					json.getInt("order_status"), json.getString("shop_telephone"));
			order.setTrade_state(json.getString("trade_state"));
			order.setPostage(json.getString("postage"));
			order.setShipments_type(json.getString("shipments_type"));
			order.setTracking_number(json.getString("tracking_number"));
			JSONArray goods = json.getJSONArray("goods");
			for (int j = 0; j < goods.length(); j++) {
				JSONObject g = goods.getJSONObject(j);
				Order_Goods order_Goods = new Order_Goods();
				// Each goods row carries its order's id.
				order_Goods.setOrder_id(order.getOrder_id());
				order_Goods.setOrder_goods_id(g.getInt("order_goods_id"));
				order_Goods.setGoods_id(g.getInt("goods_id"));
				order_Goods.setGoods_name(g.getString("goods_name"));
				order_Goods.setGoods_stock_name(g.getString("goods_stock_name"));
				order_Goods.setGoods_img(g.getString("goods_img"));
				order_Goods.setSales_price(g.getDouble("sales_price"));
				order_Goods.setSales_number(g.getInt("sales_number"));
				order_Goods.setFact_pay_money(g.getDouble("fact_pay_money"));
				order_Goods.setRefund_state(g.getInt("refund_state"));
				order_Goods.setAgree_refund(g.getInt("agree_refund"));
				order.getOrder_Goods().add(order_Goods);
			}
			// Only these two labels are counted. Other states are not counted.
			if ("待付款".equals(order.getTrade_state())) {
				wait_pay++;
			} else if ("待收货".equals(order.getTrade_state())) {
				wait_goods++;
			}
			orders.add(order);
		}
		// Stored as strings and always written, so an empty list stores "0" for both.
		UserData.getInstance().setWait_pay_num(wait_pay + "");
		UserData.getInstance().setWait_goods_num(wait_goods + "");
		return orders;
	}
}
