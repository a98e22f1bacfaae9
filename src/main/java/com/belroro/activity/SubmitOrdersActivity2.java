/*
 * Shows an order confirmation screen for the goods list passed in the launching Intent. It
 * computes the goods total, the cap on red packets and a compact goods string, then asks the
 * server for the user's red-packet balance and the postage for the delivery province. The shared
 * fields totalPrice, red_packet, postage and isOpen feed `pay`, which is recomputed as total minus
 * red packet plus postage whenever postage arrives, the red-packet toggle changes or a packet
 * checkbox is picked. Returning from AddressManagerActivity with request code 100 reloads the
 * default address and requests postage again. Submitting posts the order, using a different action
 * when lottery_id is set, and on success opens ModeOfPaymentActivity and finishes.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.My_Address;
import com.belroro.entry.Order_Goods;
import com.belroro.entry.RedPacket;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.MyMath;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/***
 * 创建订单，第二版
 */

public class SubmitOrdersActivity2 extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_submit_orders_goods;
	private TextView total_price, ex_price;
	private BitmapManager bmpManager;
	private TextView address_name, address;
	private ArrayList<Order_Goods> list;
	/**
	 * Sum of getUsered() times sales_number over all goods; the most red packet this order may
	 * use.
	 */
	private int max_red_packet = 0;
	/**
	 * Red-packet balance reported by the server; stays 0 until that reply arrives or if the
	 * request fails.
	 */
	private int user_red_packet = 0;
	private SimpleDateFormat sf;
	private TextView red_price;
	/**
	 * True only while the toggle is checked and have_red_packet is nonzero; it decides whether
	 * red_packet is sent at submit and whether packet checkboxes may stay checked.
	 */
	private boolean isOpen = false;
	private EditText et_remark;
	private My_Address my_Address;
	/**
	 * Province id of the chosen address; sent with the postage request and parsed with
	 * Integer.valueOf at submit.
	 */
	private String provincial_id;
	/**
	 * Built as "id:number^id:number"; the trailing caret is stripped at the end of onCreate.
	 */
	private String goods_info = "";
	private LinearLayout ll_red_packet;
	/**
	 * Last checked packet checkbox, unchecked when another is picked so at most one stays checked.
	 */
	private CheckBox oldCheckBox;
	/**
	 * Postage as text from the server; null until the first successful postage reply, so every
	 * Double.valueOf(postage) throws before then.
	 */
	private String postage;
	private TextView tv_red_packet;
	/**
	 * Goods total, rounded to two decimals after each item is added; forced to 0 for lottery
	 * orders.
	 */
	private double totalPrice;
	private double red_packet = 0.00; // 红包
	/**
	 * Smaller of max_red_packet and user_red_packet, set by loadRedPacket().
	 */
	private double have_red_packet = 0.00;
	private double pay = 0.00;
	private TextView pay_price;

	/**
	 * Query parameters sid and phone are appended to this in onClick.
	 */
	String baseUrl = "http://203.0.113.10/wx_html/index.php/Public/shop_detail?";
	/**
	 * Space-separated goods names and stock names, filled by getGoodsJson and passed to the
	 * payment screen.
	 */
	private String goods_name = "";
	private String goods_msg = "";
	/**
	 * -1 (the Intent default) means a normal order; any other value marks a lottery prize order
	 * that only pays postage.
	 */
	private int lottery_id;// 抽奖奖品的订单（只付运费）
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_orders);
		setTitle("订单确认", R.drawable.ic_back_white, 0, this);

		bmpManager = BitmapManager.getInstance();
		list = (ArrayList<Order_Goods>) getIntent().getSerializableExtra("list");
		lottery_id = getIntent().getIntExtra("lottery_id", -1);
		ll_submit_orders_goods = (LinearLayout) findViewById(R.id.ll_submit_orders_goods);
		findViewById(R.id.ll_address).setOnClickListener(this);
		findViewById(R.id.canel_order).setOnClickListener(this);
		findViewById(R.id.commit_order).setOnClickListener(this);
		findViewById(R.id.about_seller).setOnClickListener(this);
		et_remark = (EditText) findViewById(R.id.et_remark);
		// If the default address lacks an address, name or phone, a dialog offers the address
		// manager; request code 100 makes onActivityResult refresh the screen afterwards.
		my_Address = UserData.getInstance().get_default_address();
		address_name = (TextView) findViewById(R.id.address_name);
		address = (TextView) findViewById(R.id.address);
		if (my_Address.getAddress() == null || my_Address.getName() == null
				|| my_Address.getPhone() == null) {

			CustomDialog dialog = new CustomDialog(
					SubmitOrdersActivity2.this);
			dialog.setCancelable(true);
			dialog.setTitle("请确认地址");
			dialog.setMessage("请选择您的送货地址!");
			dialog.setCancelButton(R.string.com_cancel);
			dialog.setOtherButtons(new String[] { "确定" });
			dialog.setListener(new CustomDialog.ActionListener() {

				@Override
				public void onClick(CustomDialog dialog, int buttonIndex) {
					if (buttonIndex == CustomDialog.ACTION_OK) {

						Intent intent = new Intent(
								SubmitOrdersActivity2.this,
								AddressManagerActivity.class);
						startActivityForResult(intent, 100);
					}
				}
			});
			dialog.show();

		} else if (my_Address.getName() != null
				&& my_Address.getPhone() != null
				&& my_Address.getAddress() != null) {

			address_name.setText("收货人：" + my_Address.getName() + "    电话： "
					+ my_Address.getPhone());
			address.setText("地址：" + my_Address.getProvincial()
					+ my_Address.getMunicipality() + my_Address.getCounty()
					+ my_Address.getAddress());

			provincial_id = my_Address.getProvincial_id();
		}

		// Each item gets an inflated row. The line total is price times number, e.g. "12.5" x 3 =
		// 37.5, and it is added into totalPrice.
		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				View view = getLayoutInflater().inflate(
						R.layout.submit_orders_goods_item, null);
				Order_Goods orderGoods = list.get(i);

				// 商品图片
				ImageView goods_img = (ImageView) view
						.findViewById(R.id.goods_img);
				bmpManager.loadBitmap("http://img.shop.example/wx3/Public/Uploads/"
						+ orderGoods.getGoods_img(), goods_img);
				// 商品名称
				TextView goods_name = (TextView) view
						.findViewById(R.id.goods_name);
				goods_name.setText(orderGoods.getGoods_name());
				// 商品规格
				TextView goods_stock_name = (TextView) view
						.findViewById(R.id.goods_stock_name);
				goods_stock_name.setText(orderGoods.getGoods_stock_name());
				// 商品数量
				TextView goods_number = (TextView) view
						.findViewById(R.id.goods_number);
				goods_number.setText("x" + orderGoods.getSales_number());

				// 商品总金额
				TextView tv_goods_price = (TextView) view
						.findViewById(R.id.tv_goods_price);
				tv_goods_price.setText("￥"
						+ MyMath.round(MyMath.mul(Double.valueOf(orderGoods
								.getSales_price()), orderGoods
								.getSales_number()), 2));
				totalPrice = MyMath.round(MyMath.add(totalPrice, MyMath.mul(
						Double.valueOf(orderGoods.getSales_price()),
						orderGoods.getSales_number())), 2);

				ll_submit_orders_goods.addView(view);

				// 可使用的最高红包金额
				max_red_packet = max_red_packet
						+ orderGoods.getUsered() * orderGoods.getSales_number();

				// Example: ids 7 and 9 with numbers 3 and 1 give "7:3^9:1^", trimmed below to
				// "7:3^9:1".
				goods_info = goods_info + orderGoods.getGoods_id() + ":"
						+ orderGoods.getSales_number() + "^";
			}

		}
		// Zeroing the total after the loop keeps the item rows showing prices while the prize
		// itself costs nothing, so pay becomes postage minus any red packet.
		if (lottery_id != -1)
			totalPrice = 0;// 奖品免费
		// 去除最后一个"^"
		goods_info = goods_info.substring(0, goods_info.length() - 1);

		total_price = (TextView) findViewById(R.id.total_price);
		// 快递费
		ex_price = (TextView) findViewById(R.id.ex_price);

		total_price.setText("￥" + totalPrice);
		TextView commit_order_time = (TextView) findViewById(R.id.commit_order_time);
		// The date is for display only and is not sent with the order.
		sf = new SimpleDateFormat("yyyy-MM-dd");
		String date2 = sf.format(new java.util.Date());
		commit_order_time.setText("下单时间：" + date2);

		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		// When switched on with a nonzero allowance, the whole have_red_packet is applied: total
		// 100, packet 6 and postage "10" give pay 104. When switched off, the packet goes to 0 and
		// pay is total plus postage. If postage is still null, Double.valueOf throws after
		// red_price is set, and the exception is swallowed, so the pay label keeps its old value.
		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							if (isChecked && have_red_packet != 0.00) {
								isOpen = true;
								red_packet = have_red_packet;
								red_price.setText("-" + red_packet);
								pay = MyMath.round(
										MyMath.sub(totalPrice, red_packet), 2);

								pay = MyMath.round(
										MyMath.add(pay,
												Double.valueOf(postage)), 2);

								pay_price.setText("实付款:￥" + pay);
							} else {
								isOpen = false;
								pay = totalPrice;

								red_packet = 0.00;
								red_price.setText("-" + red_packet);

								pay = MyMath.round(
										MyMath.add(pay,
												Double.valueOf(postage)), 2);

								pay_price.setText("实付款:￥" + pay);

							}
						} catch (Exception e) {

						}
					}
				});

		// These views are looked up after the toggle listener is attached; the listener only fires
		// on later user input, by which time they are set.
		ll_red_packet = (LinearLayout) findViewById(R.id.ll_red_packet);// 红包layout
		tv_red_packet = (TextView) findViewById(R.id.tv_red_packet);
		red_price = (TextView) findViewById(R.id.red_price);
		pay_price = (TextView) findViewById(R.id.pay_price);

		// 获取红包
		get_user_red_packet();

		get_order_postage();

	}

	/**
	 * Caps the usable packet at the smaller of the order's cap and the user's balance: cap 6 and
	 * balance 10 give 6, cap 6 and balance 4 give 4. When they are equal, the else branch picks
	 * max_red_packet.
	 */
	private void loadRedPacket() {

		if (max_red_packet > user_red_packet) {
			tv_red_packet.setText("可使用 " + user_red_packet + "元红包，抵用金额" + user_red_packet
					+ "元");
			have_red_packet = user_red_packet;

		} else {
			tv_red_packet.setText("可使用 " + max_red_packet + "元红包，抵用金额" + max_red_packet
					+ "元");
			have_red_packet = max_red_packet;
		}

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Acts on any result code for request 100, including a cancel, by reloading the default
		// address and recalculating postage for its province.
		if (arg0 == 100) {
			my_Address = UserData.getInstance().get_default_address();
			address_name.setText("收货人：" + my_Address.getName() + "    电话： "
					+ my_Address.getPhone());
			address.setText("地址：" + my_Address.getProvincial()
					+ my_Address.getMunicipality() + my_Address.getCounty()
					+ my_Address.getAddress());
			provincial_id = my_Address.getProvincial_id();
			get_order_postage();
		}

		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.about_seller:
			Intent intcz = new Intent(this, WebViewForShopActivity.class);
			// The seller page URL carries the sid string resource and the logged-in user's phone.
			String url = baseUrl + "sid=" + getString(R.string.sid) + "&phone="
					+ UserData.getInstance().getPhone();
			intcz.putExtra("url", url);
			System.out.println(url);
			startActivity(intcz);
			break;
		case R.id.ll_address:
			// 我地址
			Intent intent = new Intent(SubmitOrdersActivity2.this,
					AddressManagerActivity.class);
			// This extra tells the address manager that it was opened from order submission.
			intent.putExtra("submit_order", "submit_order");
			startActivityForResult(intent, 100);
			break;
		case R.id.canel_order:
			finish();
			break;
		case R.id.commit_order:

			String remark = et_remark.getText().toString().trim();
			// Double.valueOf(postage) acts as a gate. It throws when no postage reply has arrived
			// (null) or the text is not numeric, and then the toast is shown instead of
			// submitting.
			try {
				Double.valueOf(postage);
				insert_order(remark);
			} catch (Exception e) {
				Toast.makeText(this, "下单失败 ，请检查收货所在区域不能为空", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one checkbox row per RedPacket on the UI thread, replacing any previous rows.
	 */
	private void loadRedPacket(final ArrayList<RedPacket> list) {

		runOnUiThread(new Runnable() {
			public void run() {
				ll_red_packet.removeAllViews();
				for (int i = 0; i < list.size(); i++) {

					RedPacket redPacket = list.get(i);
					View view = getLayoutInflater().inflate(
							R.layout.my_order_redpacket_item, null);
					TextView tv_redpacket = (TextView) view
							.findViewById(R.id.tv_redpacket);
					tv_redpacket.setText("使用 " + redPacket.getRed_packet_size()
							+ "元红包，抵用金额" + redPacket.getRed_packet_size() + "元");
					CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
					cb.setTag(redPacket);
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								// A selection only counts while the red-packet toggle is on;
								// otherwise the box is unchecked at once. The picked packet's size
								// replaces red_packet, and pay is recomputed as total minus packet
								// plus postage.
								if (isOpen) {
									if (oldCheckBox != null) {

										oldCheckBox.setChecked(false);
									}
									oldCheckBox = (CheckBox) buttonView;
									RedPacket redPacket = (RedPacket) buttonView
											.getTag();
									red_packet = redPacket
											.getRed_packet_size();

									red_price.setText("-" + red_packet);
									pay = MyMath.round(
											MyMath.sub(totalPrice, red_packet),
											2);

									pay = MyMath.round(MyMath.add(pay,
											Double.valueOf(postage)), 2);

									pay_price.setText("实付款:￥" + pay);

								} else {
									buttonView.setChecked(false);
								}
							} catch (Exception e) {

							}

						}
					});

					ll_red_packet.addView(view);

				}

			}
		});

	}

	/**
	 * The argument is epoch milliseconds. Both times are formatted as yyyyMMddHHmmss, and those
	 * digit strings compare as numbers in time order, so the result is true once now is at least
	 * one second past the end time. A non-numeric argument throws NumberFormatException.
	 */
	private boolean isTime(String string) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String nowTime = dateFormat.format(new Date());

		long oldMills = Long.parseLong(string);
		String oldTime = dateFormat.format(new Date(oldMills));
		long old = Long.parseLong(nowTime) - Long.parseLong(oldTime);
		if (old > 0) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<RedPacket> deserializeRedPacket() {
		ArrayList<RedPacket> list = new ArrayList<RedPacket>();
		ObjectInputStream ois = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/belroro/" + "redpacket.hh");

			ois = new ObjectInputStream(new FileInputStream(file));
			list = (ArrayList<RedPacket>) ois.readObject();

			for (int i = 0; i < list.size(); i++) {
				RedPacket redPacket = list.get(i);

				if (isTime(redPacket.getEnd_time())) {
					// Stepping i back after removal keeps the loop on the element that shifted
					// into this slot.
					list.remove(i);
					i--;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * 把商品数据解析 进 JSONArray数组中
	 * */
	private String getGoodsJson() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("[");
		for (Order_Goods orderGoods : list) {
			sBuilder.append("{").append("\"").append("goods_id").append("\"")
					.append(":").append("\"").append(orderGoods.getGoods_id())
					.append("\"").append(",").append("\"")
					.append("goods_name").append("\"").append(":").append("\"")
					.append(orderGoods.getGoods_name()).append("\"").append(",")
					.append("\"").append("goods_img").append("\"").append(":")
					.append("\"").append(orderGoods.getGoods_img()).append("\"")
					.append(",").append("\"").append("goods_stock_id")
					.append("\"").append(":").append("\"")
					.append(orderGoods.getGoods_stock_id()).append("\"").append(",")
					.append("\"").append("goods_stock_name").append("\"")
					.append(":").append("\"").append(orderGoods.getGoods_stock_name())
					.append("\"").append(",").append("\"")
					.append("sales_price").append("\"").append(":")
					.append("\"").append(orderGoods.getSales_price()).append("\"")
					.append(",").append("\"").append("sales_number")
					.append("\"").append(":").append("\"")
					.append(orderGoods.getSales_number()).append("\"").append(",")
					.append("\"").append("scare_buying_id").append("\"")
					.append(":").append("\"").append(orderGoods.getScare_buying_id())
					.append("\"").append("}").append(",");

			goods_name = goods_name + orderGoods.getGoods_name() + " ";
			goods_msg = goods_msg + orderGoods.getGoods_stock_name() + " ";
		}
		// Removes the comma after the last object; with an empty list it removes the opening
		// bracket instead, leaving "]".
		sBuilder.delete(sBuilder.length() - 1, sBuilder.length());
		sBuilder.append("]");
		System.out.println("list" + sBuilder.toString());
		String result = null;
		try {
			// UTF-8 is always supported by the Java platform, so in practice the result is the
			// encoded string and not null.
			result = URLEncoder.encode(sBuilder.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 获取用户的红包

	private void get_user_red_packet() {

		if (SysTool.isNetworkAvailable()) {

			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {
				}

				protected JSONObject doInBackground(Object... params) {
					ContentValues cValues = new ContentValues();
					cValues.put("belroro_id", UserData.getInstance()
							.getBelroro_id());

					return HttpRequest.requestAction2(
							"get_user_red_packet", cValues);
				}

				// executed in main thread after doInBackground
				@SuppressWarnings("unused")
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						int error = 1;
						String msg = null;
						try {
							// A missing "error" key counts as failure (1).
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}
							if (error == 0) {
								JSONObject data = null;
								if (result.isNull("data")) {
									data = null;
								} else {
									data = result.getJSONObject("data");
								}

								if (data != null) {
									// A nonzero balance triggers loadRedPacket() to compute the
									// usable amount; a zero balance leaves have_red_packet at 0,
									// so the toggle cannot enable a packet.
									user_red_packet = data.getInt("red_packet");

									if (user_red_packet != 0) {
										loadRedPacket();
									}
								}

								System.out.println("resu.packet"
										+ result.toString());

							} else {
								if (result.isNull("msg")) {
									msg = null;

								} else {
									msg = result.getString("msg");

								}

							}
						} catch (Exception e) {
							msg = "网络连接失败";
							e.printStackTrace();
						}

					}
				};

			}.execute();
		}

	}

	/**
	 * Runs the submit in the background with a progress dialog. The failure dialog can call this
	 * method again with the same remark.
	 */
	private void insert_order(final String remark) {
		if (SysTool.isNetworkAvailable()) {

			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {

					showProgressDialog2("提交订单...");

				}

				protected JSONObject doInBackground(Object... params) {
					JSONObject result = null;
					ContentValues cValues = new ContentValues();
					cValues.put("belroro_id", UserData.getInstance()
							.getBelroro_id());
					// Any missing address part ends the request with a null result, so
					// onPostExecute only dismisses the progress dialog.
					if (my_Address.getAddress() == null
							|| my_Address.getName() == null
							|| my_Address.getPhone() == null
							|| my_Address.getProvincial() == null
							|| my_Address.getMunicipality() == null
							|| my_Address.getCounty() == null) {

						showToast("请完善地址!");
						return result;
					}
					cValues.put("telephone", my_Address.getPhone());
					cValues.put("consignee", my_Address.getName());
					cValues.put("address", my_Address.getProvincial()
							+ my_Address.getMunicipality()
							+ my_Address.getCounty() + my_Address.getAddress());

					// The goods total and the current pay are sent separately; the packet amount
					// is sent only while the toggle is on, otherwise "0".
					cValues.put("order_total_money", totalPrice + "");
					cValues.put("total_fee", pay + "");
					cValues.put("red_packet", isOpen ? red_packet + "" : "0");
					cValues.put("remark", remark);
					cValues.put("goods", getGoodsJson());
					try {
						cValues.put("postage", Double.valueOf(postage));
					} catch (Exception e) {
						Toast.makeText(SubmitOrdersActivity2.this, "下单失败 ，请检测收货地址", Toast.LENGTH_SHORT)
								.show();
						return result;
					}
					cValues.put("provincial_id", Integer.valueOf(provincial_id));
					cValues.put("lottery_id", lottery_id);
					// The action is chosen by whether the order is a lottery prize.
					result = HttpRequest
							.requestAction2(lottery_id == -1 ? "scare_buying_insert_order"
									: "lottery_insert_order", cValues);
					return result;
				}

				// executed in main thread after doInBackground
				@SuppressWarnings("unused")
				protected void onPostExecute(final JSONObject result) {
					// The progress dialog is dismissed before the result is checked, so a null
					// result ends silently.
					dismissProgressDialog();

					if (result != null) {
						int error = 0;
						String msg = null;
						Log.e("", result.toString());
						try {
							if (result.isNull("error")) {
								// Although error starts at 0, a missing "error" key still counts
								// as failure.
								error = 1;
							} else {
								error = result.getInt("error");
							}
							if (error == 0) {
								JSONObject data = null;
								if (result.isNull("data")) {
									data = null;
								} else {
									data = result.getJSONObject("data");
								}

								String order_no = null;
								if (data.isNull("order_id")) {
									order_no = null;
								} else {
									order_no = data.getString("order_id");

								}
								System.out.println("order_no" + order_no);

								// With an order id, the payment screen receives type "S" for
								// normal orders or "P" for lottery orders, together with the
								// current pay as the amount.
								if (order_no != null) {
									Intent it = new Intent(
											SubmitOrdersActivity2.this,
											ModeOfPaymentActivity.class);
									it.putExtra("type", lottery_id == -1 ? "S" : "P");
									it.putExtra("sales_price", "" + pay);
									it.putExtra("goods_name", goods_name);
									it.putExtra("order_msg", goods_msg);
									it.putExtra("order_no", order_no);

									startActivity(it);

									finish();
								}

								System.out.println("resu" + result.toString());

							} else {
								if (result.isNull("msg")) {
									msg = null;

								} else {
									msg = result.getString("msg");

								}
								// On a server error, the server's msg is shown, and the retry
								// button resubmits with the same remark.
								CustomDialog dialog = new CustomDialog(
										SubmitOrdersActivity2.this);
								dialog.setCancelable(true);
								dialog.setTitle("订单提交失败");
								dialog.setMessage(msg);
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new String[] { "重新提交" });
								dialog.setListener(new CustomDialog.ActionListener() {

									@Override
									public void onClick(CustomDialog dialog,
											int buttonIndex) {
										if (buttonIndex == CustomDialog.ACTION_OK) {
											insert_order(remark);
										}
									}
								});
								dialog.show();

							}
						} catch (Exception e) {
							msg = "网络连接失败";
							e.printStackTrace();
						}

					}
				};

			}.execute();
		}

	}

	/**
	 * Requests postage for the current province and goods_info. On success it stores the postage,
	 * using "0.0" when the server sends null, and recomputes pay: total 100, packet 0 and postage
	 * "8" give 108. Any exception, including a null result, is swallowed and leaves postage
	 * unchanged.
	 */
	private void get_order_postage() {
		Log.e("goods_info22", goods_info);
		if (SysTool.isNetworkAvailable()) {

			new AsyncTask<Object, String, JSONObject>() {

				protected JSONObject doInBackground(Object... params) {
					ContentValues cValues = new ContentValues();
					cValues.put("belroro_id", UserData.getInstance()
							.getBelroro_id());
					cValues.put("provincial_id", provincial_id);
					cValues.put("goods_info", goods_info);

					return HttpRequest.requestAction2(
							"get_order_postage", cValues);
				}

				// executed in main thread after doInBackground
				@SuppressWarnings("unused")
				protected void onPostExecute(JSONObject result) {
					try {
						int error = 1;
						if (result.isNull("error")) {
							error = 1;
						} else {
							error = result.getInt("error");
						}
						if (error == 0) {
							JSONObject data = result.getJSONObject("data");
							postage = data.isNull("postage") ? "0.0" : data
									.getString("postage");
							ex_price.setText("￥" + postage);
							pay = MyMath.round(
									MyMath.sub(totalPrice, red_packet), 2);

							pay = MyMath.round(
									MyMath.add(pay, Double.valueOf(postage)), 2);

							pay_price.setText("实付款:￥" + pay);

						}
					} catch (Exception e) {

					}

				};

			}.execute("");
		}

	}

}
