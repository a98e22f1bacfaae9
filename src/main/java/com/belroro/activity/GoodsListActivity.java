package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belroro.R;
import com.belroro.adapter.GoodsListAdapter;
import com.belroro.data.UserData;
import com.belroro.entry.Cat_goods;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表：分类（cat_id）的商品，或 startType 为 2 时关键字（keyword）搜到的商品
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private ArrayList<Cat_goods> list = new ArrayList<Cat_goods>();
	private GoodsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		Intent intent = getIntent();
		// The keyword is used only when startType is 2. Otherwise the cat_id listing runs even if
		// a keyword extra exists. startType 2 with no keyword falls back to the listing titled
		// 商品列表.
		String keyword = intent.getIntExtra("startType", 0) == 2 ? intent.getStringExtra("keyword") : null;
		setTitle(keyword == null ? "商品列表" : keyword, R.drawable.ic_back_white, 0, this);
		listView = (ListView) findViewById(R.id.listView_goodsList);
		adapter = new GoodsListAdapter(list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GoodsListActivity.this, ShopDetailActivity.class);
				// goods_id must be numeric, or Integer.valueOf throws on click.
				intent.putExtra("goods_id", Integer.valueOf(list.get(position).getGoods_id()));
				startActivity(intent);
			}
		});
		get_cat_goods(intent.getStringExtra("cat_id"), keyword);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			finish();
		}
	}

	private void get_cat_goods(final String cat_id, final String keyword) {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, JSONObject>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog2("正在加载商品信息");
			}

			@Override
			protected JSONObject doInBackground(Object... params) {
				ContentValues values = new ContentValues();
				values.put("belroro_id", UserData.getInstance().getBelroro_id());
				// A keyword search sends no cat_id at all.
				if (keyword != null) {
					values.put("keyword", keyword);
				} else {
					// A missing cat_id is sent as an empty string.
					values.put("cat_id", cat_id == null ? "" : cat_id);
				}
				return HttpRequest.requestAction2("get_cat_goods", values);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				try {
					// A null result throws and ends in the catch with 没有找到商品.
					int error = result.isNull("error") ? 1 : result.getInt("error");
					if (error != 0) {
						showToast(result.isNull("msg") ? "没有找到商品" : result.getString("msg"));
						return;
					}
					JSONArray data = result.getJSONArray("data");
					// Items are appended to the list, which is filled once from onCreate. A
					// missing field in any item aborts the loop and shows the toast.
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						Cat_goods g = new Cat_goods();
						g.setGoods_id(o.getString("goods_id"));
						g.setGoods_name(o.getString("goods_name"));
						g.setGoods_price(o.getString("goods_price"));
						g.setMarket_price(o.getString("market_price"));
						g.setGoods_home_img(o.getString("goods_home_img"));
						list.add(g);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					showToast("没有找到商品");
				}
			}
		}.execute("");
	}
}
