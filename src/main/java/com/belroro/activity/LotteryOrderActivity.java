package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.SysTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的抽奖订单
 */
public class LotteryOrderActivity extends BaseActivity implements View.OnClickListener {

	/** LotterMyOrderDetailActivity 读取的参数，服务端字段为其小写 */
	private static final String[] KEYS = { "Is_payment", "Consignee", "Telephone", "Address",
			"Total_fee", "Order_id", "Shipments_type", "Tracking_number", "Market_price", "Goods_img",
			"Add_time", "Goods_name", "Goods_stock_name", "services" };

	private ListView listView;

	/**
	 * orders and rows share indexes, so a clicked position maps back to the raw order. Both are
	 * replaced together on success.
	 */
	private JSONArray orders = new JSONArray();

	private ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lotteryactivity_my_order);
		setTitle("我的奖品", R.drawable.ic_back_white, 0, this);
		listView = (ListView) findViewById(R.id.lotterll_my_order);
		SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.lottery_prize_item,
				new String[] { "goods_name", "total_fee", "state", "goods_img" }, new int[] {
						R.id.lottery_name, R.id.lottery_price, R.id.lottery_market_price, R.id.lottery_img });
		// 奖品图片与奖品列表一样由 BitmapManager 加载
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String text) {
				if (view instanceof ImageView) {
					// Only the image view is bound by hand. Returning false lets SimpleAdapter
					// bind the text views itself. text is the goods_img file name.
					BitmapManager.getInstance().loadBitmap("http://uploads.example/wx3/Public/Uploads/" + text, (ImageView) view);
					return true;
				}
				return false;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LotteryOrderActivity.this, LotterMyOrderDetailActivity.class);
				// Each extra uses the capitalised key and reads the lowercase field, e.g. extra
				// Order_id from order_id. A missing field becomes "".
				JSONObject order = orders.optJSONObject(position);
				for (String key : KEYS) {
					intent.putExtra(key, order.optString(key.toLowerCase()));
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads on every resume. rows is cleared before refilling, so orders do not
		// pile up.
		get_lottery_order();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			finish();
		}
	}

	/**
	 * 获取抽奖订单
	 */
	private void get_lottery_order() {
		// Without network nothing is shown, not even the network dialog.
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					return HttpRequest.requestAction2("get_lottery_order", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						try {
							// A missing field in any order aborts the refill and shows the
							// network-failure toast.
							if (!result.isNull("error") && result.getInt("error") == 0) {
								orders = result.getJSONArray("data");
								rows.clear();
								for (int i = 0; i < orders.length(); i++) {
									JSONObject o = orders.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("goods_name", o.getString("goods_name"));
									map.put("goods_img", o.getString("goods_img"));
									map.put("total_fee", "运费：￥" + o.getString("total_fee"));
									// Only "0" reads as 未领取. Any other value counts as 已领取.
									map.put("state", "0".equals(o.getString("is_payment")) ? "未领取" : "已领取");
									rows.add(map);
								}
								((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
							} else if (!result.isNull("msg")) {
								showToast(result.getString("msg"));
							}
						} catch (Exception e) {
							showToast("网络连接失败");
						}
					}
				}
			}.execute();
		}
	}
}
