/*
 * Lets the user pick a fixed top-up amount and turns it into a payment order. Each amount button
 * sets total_fee, goods_name and goods_msg, then app_recharge asks the "insert_recharge_order"
 * action for an order on an AsyncTask. On success, the returned order id and fee, plus the name
 * and description stored by the click, are passed to ModeOfPaymentActivity. On failure, a dialog
 * shows the server's msg. The three fields link the click to the async callback, so they must be
 * set before app_recharge runs.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.belroro.R;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import org.json.JSONObject;

/**
 * 充值中心
 */

public class RechargeSelectActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Amount as a decimal string matching the pressed button, e.g. "50" for balance_50; null until
	 * a button is pressed.
	 */
	private String total_fee;  //金额
	private String goods_name; //商品名称
	private String goods_msg; //商品详情
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_select_balance_pay);
		setTitle("充值", R.drawable.ic_back_white, 0, this);

		findViewById(R.id.balance_10).setOnClickListener(this);
		findViewById(R.id.balance_30).setOnClickListener(this);
		findViewById(R.id.balance_50).setOnClickListener(this);
		findViewById(R.id.balance_100).setOnClickListener(this);
		findViewById(R.id.balance_300).setOnClickListener(this);
		findViewById(R.id.balance_500).setOnClickListener(this);
		findViewById(R.id.balance_1000).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every amount case follows one pattern: set the fee string, load the name and description
		// from string resources, then request an order. A new amount needs a button id, two
		// strings and a case here.
		case R.id.balance_10:
			total_fee = "10";
			goods_name = getString(R.string.balance_10);
			goods_msg = getString(R.string.balance_10msg);
			app_recharge();
			break;
		case R.id.balance_30:
			total_fee = "30";
			goods_name = getString(R.string.balance_30);
			goods_msg = getString(R.string.balance_30msg);
			app_recharge();
			break;
		case R.id.balance_50:
			total_fee = "50";
			goods_name = getString(R.string.balance_50);
			goods_msg = getString(R.string.balance_50msg);
			app_recharge();
			break;
		case R.id.balance_100:
			total_fee = "100";
			goods_name = getString(R.string.balance_100);
			goods_msg = getString(R.string.balance_100msg);
			app_recharge();
			break;
		case R.id.balance_300:
			total_fee = "300";
			goods_name = getString(R.string.balance_300);
			goods_msg = getString(R.string.balance_300msg);
			app_recharge();
			break;
		case R.id.balance_500:
			total_fee = "500";
			goods_name = getString(R.string.balance_500);
			goods_msg = getString(R.string.balance_500msg);
			app_recharge();
			break;
		case R.id.balance_1000:
			total_fee = "1000";
			goods_name = getString(R.string.balance_1000);
			goods_msg = getString(R.string.balance_1000msg);
			app_recharge();
			break;
		case R.id.iv_title_left: {
			finish();
		}
			break;
		}
	}

	/**
	 * 充值
	 */
	private void app_recharge() {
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
				ContentValues params2 = new ContentValues();
				// Every amount case sets total_fee before app_recharge runs; the guard leaves the
				// parameter out if it is still null.
				if (total_fee!=null) {
					params2.put("total_fee", total_fee);
				}
				return HttpRequest.requestAction2("insert_recharge_order", params2);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				int error;
				try {
					// A missing "error" key counts as a failure. A null result or a JSON exception
					// is caught, the trace is printed, and nothing is shown.
					error = result.isNull("error") ? 1 : result.getInt("error");
					System.out.print(result.toString());
					if (error == 0) {// 下单成功，跳转到支付页
						// getJSONObject and getString throw when a key is missing, which sends
						// that case to the catch below with no navigation.
						JSONObject json_data = result.getJSONObject("data");
						if (json_data != null) {
							String order_id = json_data.getString("order_id");
							String fee = json_data.getString("total_fee");
							if (order_id!=null&&fee!=null) {
								Intent intent = new Intent(RechargeSelectActivity.this,ModeOfPaymentActivity.class);
								intent.putExtra("type", "R");
								// The price comes from the server's total_fee rather than the
								// local one, so the payment screen shows the amount the order
								// records. Type "R" is sent along with it.
								intent.putExtra("sales_price", fee);
								intent.putExtra("goods_name", goods_name); //商品名
								intent.putExtra("order_msg", goods_msg);   //商品详情
								intent.putExtra("order_no", order_id);   //订单号
								startActivity(intent);
							}
							
						}
						
					} else {
						String msg;
						// Same failure handling as the recharge screen: msg may be null, and the
						// dialog buttons do nothing beyond closing it.
						msg = result.isNull("msg") ? null : result.getString("msg");
						CustomDialog dialog = new CustomDialog(RechargeSelectActivity.this);
						dialog.setCancelable(true);
						dialog.setTitle("提示！");
						dialog.setMessage(msg);
						dialog.setCancelButton(R.string.com_cancel);
						dialog.setOtherButtons(new String[] { "确定" });
						dialog.setListener(new CustomDialog.ActionListener() {
							@Override
							public void onClick(CustomDialog dialog,
									int buttonIndex) {
							}
						});
						dialog.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
