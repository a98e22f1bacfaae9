/*
 * Shows the return details for one ordered item: the item row, plus the consignee, phone and
 * address to send it back to. onCreate reads the Order_Goods from the intent extra "order_goods";
 * if it is missing, a dialog that cannot be cancelled closes the screen. Otherwise it starts the
 * get_refund_info request and builds the item row. The request is asynchronous, so the row is
 * built first and the three text views are filled when the reply arrives.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.Order_Goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import org.json.JSONObject;

public class OrderReturnSuccessActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout rootView;

	private BitmapManager bitmapManager;

	private Order_Goods order_goods;
	private TextView name;
	private TextView phone;
	private TextView address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_return_success);
		setTitle("退款退货信息", R.drawable.ic_back_white, 0, this);
		bitmapManager = BitmapManager.getInstance();
		rootView = (LinearLayout) findViewById(R.id.ll_order_return_rootview);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		order_goods = (Order_Goods) getIntent().getSerializableExtra("order_goods");
		if (order_goods == null) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setCancelable(false);
			dialog.setTitle("提示！");
			dialog.setMessage("没有取得退货商品信息!");

			dialog.setCancelButton(R.string.com_cancel);
			dialog.setOtherButtons(new String[] { "确定" });
			dialog.setListener(new CustomDialog.ActionListener() {
				@Override
				public void onClick(CustomDialog dialog, int buttonIndex) {
					if (buttonIndex == CustomDialog.ACTION_OK) {
						finish();
					} else if (buttonIndex == CustomDialog.ACTION_CANCEL) {
						finish();
					}
				}
			});
			dialog.show();
		} else {
			get_refund_info();
			initdata();
		}
	}

	/**
	 * Adds the row only when the item's refund state is 1 and agree_refund is 1; in any other case
	 * the container is left empty.
	 */
	private void initdata() {
		if (order_goods == null) {
		} else {
			rootView.removeAllViews();
			if (order_goods.getRefund_state() != 1) {
			} else {
				if (order_goods.getAgree_refund() != 1) {
				} else {
					View view = getLayoutInflater().inflate(R.layout.order_return_item, null);
					CheckBox order_return_checkbox = (CheckBox) view.findViewById(R.id.order_return_checkbox);
					// The shared row layout has a checkbox, which is hidden here because nothing
					// is selected on this screen.
					order_return_checkbox.setVisibility(View.GONE);
					ImageView order_return_img = (ImageView) view.findViewById(R.id.order_return_img);
					bitmapManager.loadBitmap("http://uploads.example/Public/Uploads/" + order_goods.getGoods_img(), order_return_img);
					TextView order_return_name = (TextView) view.findViewById(R.id.order_return_name);
					order_return_name.setText(order_goods.getGoods_name());
					TextView order_return_msg = (TextView) view.findViewById(R.id.order_return_msg);
					order_return_msg.setText(order_goods.getGoods_stock_name());
					TextView order_return_state = (TextView) view.findViewById(R.id.order_return_state);
					order_return_state.setVisibility(View.INVISIBLE);
					TextView order_return_price = (TextView) view.findViewById(R.id.order_return_price);
					order_return_price.setText("￥" + order_goods.getSales_price());
					TextView order_return_num = (TextView) view.findViewById(R.id.order_return_num);
					order_return_num.setText("x" + order_goods.getSales_number());
					rootView.addView(view);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the user id and the order_goods_id to "get_refund_info". With no network it shows the
	 * network notice, and the address fields keep their layout text.
	 */
	private void get_refund_info() {

		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("order_goods_id", order_goods.getOrder_goods_id() + "");
					return HttpRequest.requestAction2("get_refund_info", values);
				}

				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					String msg = null;
					int error = 1;
					try {
						// Unlike the refund requests, this request treats a missing "error" field
						// as success.
						if (result.isNull("error")) {
							error = 0;
						} else {
							error = result.getInt("error");
						}
						System.out.println("re" + result.toString());
						if (error == 0) {
							JSONObject data = null;
							if (result.isNull("data")) {
								data = null;
							} else {
								data = result.getJSONObject("data");
							}
							// If "data" is absent, data is null and this throws. The catch then
							// sets the network-failure text and marks the reply failed, so it is
							// shown.
							String refund_address = data.getString("refund_address");
							String refund_consignee = data.getString("refund_consignee");
							String refund_telephone = data.getString("refund_telephone");

							// Each field is written only when non-null; otherwise the layout text
							// stays.
							if (refund_consignee != null) {
								name.setText("收货人：" + refund_consignee);
							}
							if (refund_telephone != null) {
								phone.setText("联系电话：" + refund_telephone);

							}
							if (refund_address != null) {
								address.setText("退货地址：" + refund_address);
							}
						} else {
							// The server's error text is kept for the toast below; with no "msg",
							// nothing is shown.
							if (result.isNull("msg")) {
								msg = null;
							} else {
								msg = result.getString("msg");
							}
						}
					} catch (Exception e) {
						// Any exception, including a null result or a missing field, becomes a
						// generic network-failure toast.
						msg = "网络连接失败";
						error = 1;
						e.printStackTrace();
					}
					// A toast appears only for failures that have text; success shows nothing
					// beyond the filled fields.
					if (msg != null && error != 0) {
						showToast(msg);
						return;
					}

				};

				// This request opens no progress dialog.
				protected void onPreExecute() {
				};
			}.execute();
		}
	}

}
