/*
 * Loads the user's saved goods ("user_store_goods" with type "2") in an AsyncTask, turns the
 * response's "data" array into Collection objects through getGoods, and inflates one row per item
 * into linearLayout6. Each row shows either the normal price and stock or the limited-sale price
 * and stock, depending on which id is "0". Tapping a row opens ShopDetailActivity. For
 * limited-sale items the shared isCanBuy field is recomputed from the sale window and remaining
 * count on every tap, and is passed along with the prices and times.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.entry.Collection;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.SysTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class main_me_collectionActivity extends BaseActivity implements
		View.OnClickListener {

	private BitmapManager bmpManager;
	/**
	 * Holds only the result of the most recent tap; each limited-sale click overwrites it before
	 * reading it.
	 */
	private boolean isCanBuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_me_collection);
		setTitle("我的收藏", R.drawable.ic_back_white, 0, this);

		bmpManager = BitmapManager.getInstance();

		user_store_goods();
	}

	private void init() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		}
	}

	private void user_store_goods() {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			AsyncTask<Object, String, JSONObject> asy = new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {
					showProgressDialog2("获取列表信息...");
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues cv = new ContentValues();

					cv.put("type", "2");

					return HttpRequest.requestAction2("user_store_goods", cv);
				}

				protected void onPostExecute(final JSONObject result) {
					dismissProgressDialog();
					if (result != null) {

						try {
							LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout6);
							ArrayList<Collection> list = getGoods(result);
							Log.e("", "list:" + list);
							int error;

							// A missing or null "error" is treated as 1, so such a response adds
							// no rows.
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}
							Log.e("", "error:" + error);
							if (error == 0) {
								Log.e("", "list.size():" + list.size());
								for (int i = 0; i < list.size(); i++) {
									final Collection condition = list.get(i);
									View view = LayoutInflater
											.from(main_me_collectionActivity.this)
											.inflate(
													R.layout.activity_user_store_goods,
													null);

									ImageView imageStore = (ImageView) view
											.findViewById(R.id.imageStore);
									ImageView iv_limit_sign = (ImageView) view
											.findViewById(R.id.iv_limit_sign);
									TextView Tv_storeName = (TextView) view
											.findViewById(R.id.Tv_storeName);
									TextView Tv_storepPrice = (TextView) view
											.findViewById(R.id.Tv_storepPrice);
									TextView tv_storeNum = (TextView) view
											.findViewById(R.id.tv_storeNum);

									// Image names from the response are appended to a fixed upload
									// base URL and loaded asynchronously into the row.
									bmpManager
											.loadBitmap(
													"http://img.shop.example/wx3/Public/Uploads/"
															+ condition
																	.getGoods_home_img(),
													imageStore);

									Tv_storeName.setText(condition
											.getGoods_name());
									Log.e("1111111", "11111");
									// Normal goods have scare_buying_id "0" and a non-"0" stock
									// id; limited goods are the reverse. When both ids are "0" or
									// both are non-"0", the price and stock keep the layout's
									// defaults. A null id throws here, and the outer catch stops
									// the loop, so rows added before it remain.
									if (condition.getScare_buying_id()
											.equals("0")
											&& !condition.getGoods_stock_id()
													.equals("0")) {
										Log.e("1111111", "2222222");
										Tv_storepPrice.setText("￥"
												+ condition.getGoods_price());

										tv_storeNum.setText("库存  "
												+ condition.getGoods_number());

									}
									if (!condition.getScare_buying_id()
											.equals("0")
											&& condition.getGoods_stock_id()
													.equals("0")) {
										Tv_storepPrice.setText("￥"
												+ condition.getScare_buying_price());

										tv_storeNum.setText("库存  "
												+ condition.getScare_buying_number());
										
										iv_limit_sign.setVisibility(View.VISIBLE);

									}
									Log.e("1111111", "33333");

									view.setTag(condition);
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The Collection is read back from the row's tag, not
											// from the loop variable.
											Collection condition = (Collection) view
													.getTag();
											
											Intent intent = null;

											if (!condition
													.getScare_buying_id()
													.equals("0")) {//限购
												
												long current_time =  System.currentTimeMillis();
												
												// Times are in milliseconds after getGoods: with
												// begin 100 s stored as 100000 ms, end 200 s stored
												// as 200000 ms, a current time of 150000 ms and a
												// count of 3, buying is allowed; a count of 0
												// forbids it regardless of time.
												if(condition.getBegin_time() <= current_time && condition.getEnd_time() >= current_time && condition.getScare_buying_number() != 0){
													isCanBuy = true;
												}else{
													isCanBuy = false;
												}
												
												intent = new Intent(
														main_me_collectionActivity.this,
														ShopDetailActivity.class);

												// Ids must be numeric strings, because
												// Integer.valueOf throws otherwise and this click
												// handler has no catch.
												intent.putExtra("goods_id", Integer.valueOf(condition.getGoods_id()));
												intent.putExtra("scare_buying_id", Integer.valueOf(condition.getScare_buying_id()));
												intent.putExtra("is_limit", true);
												intent.putExtra("isCanBuy", isCanBuy);
												intent.putExtra("goods_price", condition.getGoods_price());
												intent.putExtra("scare_buying_price", condition.getScare_buying_price());
												// Times are divided back by 1000, so the detail
												// screen receives seconds, as the server sent them.
												intent.putExtra("begin_time", condition.getBegin_time()/1000);
												intent.putExtra("end_time", condition.getEnd_time()/1000);
												intent.putExtra("goods_number", condition.getScare_buying_number());
												intent.putExtra("goods_stock_id", Integer.valueOf(condition.getGoods_stock_id()));
												intent.putExtra("user_scare_buying_number", condition.getUser_scare_buying_number());
												
												
											}else if(!condition.getGoods_stock_id().equals("0")){

												intent = new Intent(
														main_me_collectionActivity.this,
														ShopDetailActivity.class);
												intent.putExtra("goods_id", Integer.valueOf(condition.getGoods_id()));

											}
											
											if(intent != null){
												startActivity(intent);
											}
										}
									});

									linearLayout.addView(view);
									Log.e("linearLayout", "" + linearLayout.getChildCount());
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			};
			asy.execute("");
		}
	}

	/**
	 * 获取商品信息
	 */
	public ArrayList<Collection> getGoods(JSONObject result) {
		ArrayList<Collection> arrayList = new ArrayList<Collection>();
		try {
			// A missing "data" array or a missing "goods" object throws, and the catch returns
			// only the items parsed before the failure; an empty array yields an empty list.
			JSONArray data = result.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonObject1 = null;
				Collection collection = new Collection();

				JSONObject jsonObject = data.getJSONObject(i);
				collection
						.setGoods_id(jsonObject.isNull("goods_id") ? null
								: jsonObject.getString("goods_id"));
				collection.setGoods_stock_id(jsonObject
						.isNull("goods_stock_id") ? null : jsonObject
						.getString("goods_stock_id"));
				collection.setScare_buying_id(jsonObject
						.isNull("scare_buying_id") ? null : jsonObject
						.getString("scare_buying_id"));
				// The seller's user id from the response is stored as the Collection's store id.
				collection.setUser_store_id(jsonObject.isNull("seller_user_id")?null: jsonObject.getString("seller_user_id"));
				jsonObject1 = jsonObject.getJSONObject("goods");
				collection.setGoods_name(jsonObject1.isNull("goods_name") ? null
						: jsonObject1.getString("goods_name"));
				collection
						.setGoods_home_img(jsonObject1.isNull("goods_home_img") ? null
								: jsonObject1.getString("goods_home_img"));
				collection
						.setGoods_price(jsonObject1.isNull("goods_price") ? null
								: jsonObject1.getString("goods_price"));
				
				collection.setScare_buying_price(jsonObject1.isNull("scare_buying_price") ? null
								: jsonObject1.getString("scare_buying_price"));
				// Null string fields become null and null numeric fields become 0, so a null count
				// later blocks buying in the click check.
				collection
						.setGoods_number(jsonObject1.isNull("goods_number") ? 0
								: jsonObject1.getInt("goods_number"));
				
				collection.setScare_buying_number(jsonObject1.isNull("scare_buying_number") ? 0
								: jsonObject1.getInt("scare_buying_number"));
				// 秒转毫秒
				collection.setBegin_time(jsonObject1.isNull("begin_time") ? 0
						: jsonObject1.getLong("begin_time") * 1000);
				collection
						.setEnd_time(jsonObject1.isNull("end_time") ? 0
								: jsonObject1.getLong("end_time") * 1000);
				collection
						.setUser_scare_buying_number(jsonObject1
								.isNull("user_scare_buying_number") ? 0
								: jsonObject1.getInt("user_scare_buying_number"));
				

				arrayList.add(collection);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return arrayList;
	}

}
