package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付方式：显示应付金额，用支付宝支付；支付成功后通知服务器该订单已付款
 */
public class ModeOfPaymentActivity extends BaseActivity implements View.OnClickListener {
	private static final int SDK_PAY_FLAG = 1;

	private String type; // S:商品支付 R:充值 P:抽奖邮费
	private String sales_price; // 金额
	private String goods_name; // 商品名
	private String order_msg; // 商品详情
	private String order_no; // 订单号

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * where pay() may start its AsyncTask.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				@SuppressWarnings("unchecked")
				Map<String, String> result = (Map<String, String>) msg.obj;
				// Only resultStatus "9000" leads to telling the server the order is paid. Any
				// other status, including a missing one, leaves the order unpaid.
				if ("9000".equals(result.get("resultStatus"))) {
					pay();
				} else {// 未付款，订单保持待付款
					showToast(getString(R.string.errcode_cancel));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_of_payment);
		setTitle(R.string.title_activity_pay, R.drawable.ic_back_white, 0, this);
		type = getIntent().getStringExtra("type");
		sales_price = getIntent().getStringExtra("sales_price");
		goods_name = getIntent().getStringExtra("goods_name");
		order_msg = getIntent().getStringExtra("order_msg");
		order_no = getIntent().getStringExtra("order_no");
		((TextView) findViewById(R.id.goods_name)).setText(goods_name);
		((TextView) findViewById(R.id.pay_price)).setText("￥" + sales_price);
		findViewById(R.id.pay_taobao).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.pay_taobao:
			alipay();
			break;
		}
	}

	/**
	 * 支付宝支付（在子线程中调用）
	 */
	private void alipay() {
		// The type letter is put in front of the order number. For example, type "S" and order
		// "123" give out_trade_no "S123".
		final String orderInfo = "out_trade_no=\"" + type + order_no + "\"&subject=\"" + goods_name
				+ "\"&body=\"" + order_msg + "\"&total_fee=\"" + sales_price + "\"";
		// payV2 blocks until the payment screen returns, so it runs on its own thread. The result
		// is posted back through mHandler.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(ModeOfPaymentActivity.this).payV2(orderInfo, true);
				mHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}.start();
	}

	/**
	 * 通知服务器订单已付款
	 */
	private void pay() {
		new AsyncTask<Object, String, JSONObject>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.net_request);
			}

			@Override
			protected JSONObject doInBackground(Object... params) {
				ContentValues values = new ContentValues();
				values.put("type", type);
				values.put("order_no", order_no);
				// The same sales_price sent as total_fee to Alipay is reported to the server.
				values.put("total_fee", sales_price);
				return HttpRequest.requestAction(HttpRequest.pay, UserData.getInstance().getBelroro_id(),
						UserData.getInstance().getToken(), values);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				// This call reports success through "success" == 1, not through an "error" field.
				if (result != null && result.optInt("success") == 1) {
					showToast(getString(R.string.errcode_success));
					finish();
				} else {
					// null means no response. Otherwise the server msg is shown, which is empty if
					// the key is missing.
					showToast(result == null ? "网络连接失败" : result.optString("msg"));
				}
			}
		}.execute();
	}
}
