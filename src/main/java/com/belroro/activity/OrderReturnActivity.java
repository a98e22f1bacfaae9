/*
 * Lists the order's goods that have no refund state yet, lets the user tick one item or all of
 * them, shows the matching refund total, and sends a refund request to the server. onCreate reads
 * the Order from the intent extra "order". Without it, a dialog that cannot be cancelled closes
 * the screen; otherwise initdata builds one row per refundable item, and each row's checkbox is
 * tagged with its Order_Goods. The checkbox listeners and the select-all button share totalprice,
 * oldBox and selectingAll to keep the total label in step. The submit button reads the checkbox
 * state back from the row views and calls either the whole-order or the single-item request; both
 * run on an AsyncTask and report through CustomDialog.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.Order;
import com.belroro.entry.Order_Goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.MyMath;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderReturnActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout rootView;
	/**
	 * Order passed in by the caller; it is null only when the extra is missing, and then initdata
	 * never runs.
	 */
	private Order order;
	private BitmapManager bitmapManager;

	private TextView return_bt;
	private String state;
	/**
	 * Total shown in the label, rounded to two decimals; select-all resets it to 0, and checkbox
	 * changes replace or reduce it.
	 */
	private double totalprice = 0;
	private TextView return_order_total_price;
	private EditText et_cause;
	/**
	 * Checkbox most recently ticked by hand; ticking another one unticks this one, so at most one
	 * item is picked outside of select-all. Select-all clears it to null.
	 */
	private CheckBox oldBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_return);
		setTitle("订单详情", R.drawable.ic_back_white, 0, this);
		bitmapManager = BitmapManager.getInstance();
		rootView = (LinearLayout) findViewById(R.id.ll_order_return_rootview);
		return_order_total_price = (TextView) findViewById(R.id.return_order_total_price);
		et_cause = (EditText) findViewById(R.id.et_cause);
		findViewById(R.id.order_return_select).setOnClickListener(this);
		return_bt = (TextView) findViewById(R.id.order_return_bt);
		return_bt.setOnClickListener(this);
		order = (Order) getIntent().getSerializableExtra("order");
		// Both dialog buttons finish the activity and the dialog cannot be cancelled, so the
		// screen never stays open without an order.
		if (order == null) {
			CustomDialog dialog = new CustomDialog(this);
			dialog.setCancelable(false);
			dialog.setTitle("提示！");
			dialog.setMessage("没有取得订单信息!");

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
			initdata();
		}
	}

	private void initdata() {
		// Clears old rows so that a repeated call does not duplicate them.
		rootView.removeAllViews();
		ArrayList<Order_Goods> list = order.getOrder_Goods();
		for (int i = 0; i < list.size(); i++) {
			Order_Goods order_Goods = list.get(i);
			// Items whose refund state is non-zero are left out, so only goods with no refund yet
			// can be chosen.
			if (order_Goods.getRefund_state() != 0) {
			} else {
				View view = getLayoutInflater().inflate(R.layout.order_return_item, null);
				CheckBox order_return_checkbox = (CheckBox) view.findViewById(R.id.order_return_checkbox);
				// The tag carries the item, so the listener and the submit button can recover it
				// from the checkbox alone.
				order_return_checkbox.setTag(order_Goods);
				order_return_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Order_Goods order_Goods = (Order_Goods) buttonView.getTag();
						// While select-all runs, checking boxes does nothing to the total.
						if (!selectingAll) {
							if (isChecked) {
								// Unticking the previous box fires this listener again,
								// synchronously and with isChecked false, which subtracts its
								// price before the next lines overwrite the total with the new
								// item's pay money. Example: tick A (30) and the total is 30; then
								// tick B (20) and the total goes to 0, then to 20.
								if (oldBox != null && oldBox != buttonView) {
									oldBox.setChecked(false);
								}
								oldBox = (CheckBox) buttonView;
								totalprice = MyMath.round(order_Goods.getFact_pay_money(), 2);
							} else {
								// Unticking subtracts the item's pay money from the current total;
								// after select-all this reduces the order total item by item.
								totalprice = MyMath.round(MyMath.sub(totalprice, order_Goods.getFact_pay_money()), 2);
							}
							return_order_total_price.setText("合计：￥" + totalprice);
						}
					}
				});
				ImageView order_return_img = (ImageView) view.findViewById(R.id.order_return_img);
				// The item's image path is appended to the fixed uploads base URL, and
				// BitmapManager loads it into the row's image view.
				bitmapManager.loadBitmap("http://uploads.example/Public/Uploads/" + order_Goods.getGoods_img(), order_return_img);
				TextView order_return_name = (TextView) view.findViewById(R.id.order_return_name);
				order_return_name.setText(order_Goods.getGoods_name());
				TextView order_return_msg = (TextView) view.findViewById(R.id.order_return_msg);
				order_return_msg.setText(order_Goods.getGoods_stock_name());
				TextView order_return_state = (TextView) view.findViewById(R.id.order_return_state);
				// The refund status text is hidden but keeps its space, since only unrefunded
				// items reach this point.
				order_return_state.setVisibility(View.INVISIBLE);
				TextView order_return_price = (TextView) view.findViewById(R.id.order_return_price);
				order_return_price.setText("￥" + order_Goods.getSales_price());
				TextView order_return_num = (TextView) view.findViewById(R.id.order_return_num);
				order_return_num.setText("x" + order_Goods.getSales_number());
				rootView.addView(view);
			}
		}
	}

	// While true, checkbox changes do not update the total (used during "select all")
	private boolean selectingAll = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.order_return_select:
			// Select-all first forgets the single pick and zeroes the total; selectingAll stays
			// true while every box is ticked, so the listeners leave totalprice alone.
			oldBox = null;
			totalprice = 0;
			selectingAll = true;
			for (int i = 0; i < rootView.getChildCount(); i++) {
				View view = rootView.getChildAt(i);
				CheckBox order_return_checkbox = (CheckBox) view.findViewById(R.id.order_return_checkbox);
				order_return_checkbox.setChecked(true);
			}
			// The total comes from the order, not from summing the rows: it is the order total
			// minus the red packet when one is set. Example: total "100.5" and red packet "10"
			// give 90.5. The red packet string is parsed with Integer.valueOf, so it must be a
			// whole number or a NumberFormatException is thrown here.
			if (order.getRed_packet() == null || "".equals(order.getRed_packet())) {
				totalprice = MyMath.round(Double.valueOf(order.getOrder_total_money()), 2);
			} else {
				totalprice = MyMath.round(MyMath.sub(Double.valueOf(order.getOrder_total_money()), Integer.valueOf(order.getRed_packet())), 2);
			}
			System.out.println("totalprice" + totalprice);
			return_order_total_price.setText("合计：￥" + totalprice);
			// Resetting the flag lets later single ticks and unticks update the total again.
			selectingAll = false;

			break;
		case R.id.order_return_bt:
			// isAll ends true only if every row is ticked, which includes the case of no rows;
			// order_Goods keeps the item of the last ticked row.
			isAll = true;
			Order_Goods order_Goods = null;
			for (int i = 0; i < rootView.getChildCount(); i++) {
				View view = rootView.getChildAt(i);
				CheckBox order_return_checkbox = (CheckBox) view.findViewById(R.id.order_return_checkbox);
				if (order_return_checkbox.isChecked()) {
					order_Goods = (Order_Goods) order_return_checkbox.getTag();
				} else {
					isAll = false;
				}
			}
			String cause = et_cause.getText().toString().trim();
			// An empty reason is replaced by a fixed default text before sending.
			if (cause == null || "".equals(cause)) {
				cause = "退货";
			}
			// If every row is ticked, the whole-order request is sent; otherwise the single
			// request uses the last ticked item, and nothing is sent when no box is ticked.
			if (isAll && order != null) {
				update_order_refund_all(order.getOrder_id(), cause);
			} else {
				if (order != null && order_Goods != null) {
					update_order_refund(order.getOrder_id(), order_Goods.getOrder_goods_id(), cause);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The submit branch of onClick sets this on each press and reads it later in the same call.
	 */
	private boolean isAll;

	/**
	 * Sends a whole-order refund (type "1") with the user id, the order id and the reason. With no
	 * network it shows the network notice and sends nothing.
	 */
	private void update_order_refund_all(final int order_id, final String cause) {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {
				// Runs off the UI thread; the ids are sent as strings.
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("order_id", order_id + "");
					values.put("type", "1");
					values.put("apply_refund_cause", cause);
					return HttpRequest.requestAction2("update_order_refund", values);
				}

				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					// A missing "error" field counts as failure. If result is null, isNull throws
					// and the catch only prints the trace, after the progress dialog has already
					// been dismissed.
					try {
						int error = 1;
						if (result.isNull("error")) {
							error = 1;
						} else {
							error = result.getInt("error");
						}
						if (error == 0) {
							CustomDialog dialog = new CustomDialog(OrderReturnActivity.this);
							dialog.setCancelable(true);
							dialog.setTitle("提示！");
							dialog.setMessage("退款请求成功，请等待商家退款操作!");
							dialog.setCancelButton(R.string.com_cancel);
							dialog.setOtherButtons(new String[] { "确定" });
							// On success either button finishes the screen, so the user leaves
							// once the request is accepted.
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
							// On failure the dialog shows the server's "msg", or null when it is
							// absent; its buttons do nothing else, so the screen stays open for
							// another try.
							String reason = null;
							if (result.isNull("msg")) {
								reason = null;
							} else {
								reason = result.getString("msg");
							}

							CustomDialog dialog = new CustomDialog(OrderReturnActivity.this);
							dialog.setCancelable(true);
							dialog.setTitle("提示！");
							dialog.setMessage(reason);
							dialog.setCancelButton(R.string.com_cancel);
							dialog.setOtherButtons(new String[] { "确定" });
							dialog.setListener(new CustomDialog.ActionListener() {
								@Override
								public void onClick(CustomDialog dialog, int buttonIndex) {
								}
							});
							dialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

				// Runs on the UI thread before doInBackground; onPostExecute dismisses this
				// dialog.
				protected void onPreExecute() {
					showProgressDialog2("退款...");
				};
			}.execute();
		}
	}

	/**
	 * Same flow as update_order_refund_all, but it sends type "2" with the order_goods_id of the
	 * chosen item, so it refunds one line of the order.
	 */
	private void update_order_refund(final int order_id, final int order_goods_id, final String cause) {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("order_id", order_id + "");
					values.put("order_goods_id", order_goods_id + "");
					values.put("type", "2");
					values.put("apply_refund_cause", cause);
					return HttpRequest.requestAction2("update_order_refund", values);
				}

				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					try {
						int error = 1;
						if (result.isNull("error")) {
							error = 1;
						} else {
							error = result.getInt("error");
						}
						System.out.println("refund" + result.toString());
						if (error == 0) {

							CustomDialog dialog = new CustomDialog(OrderReturnActivity.this);
							dialog.setCancelable(true);
							dialog.setTitle("提示！");
							dialog.setMessage("退款请求成功，请等待商家退款操作!");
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
							String reason = null;
							if (result.isNull("msg")) {
								reason = null;
							} else {
								reason = result.getString("msg");
							}

							CustomDialog dialog = new CustomDialog(OrderReturnActivity.this);
							dialog.setCancelable(true);
							dialog.setTitle("提示！");
							dialog.setMessage(reason);
							dialog.setCancelButton(R.string.com_cancel);
							dialog.setOtherButtons(new String[] { "确定" });
							dialog.setListener(new CustomDialog.ActionListener() {
								@Override
								public void onClick(CustomDialog dialog, int buttonIndex) {
								}
							});
							dialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

				protected void onPreExecute() {
					showProgressDialog2("退款...");
				};
			}.execute();
		}
	}
}
