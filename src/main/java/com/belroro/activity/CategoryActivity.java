/*
 * Shows a two-pane category browser: a list of top-level categories and a grid with the selected
 * category's sub-items. onCreate binds the views and listeners, reads an optional "cat_id" extra,
 * then calls get_top_category. That method fetches the categories on a background thread, parses
 * them into list, picks the first selection and hands its sub-items to the grid adapter. The
 * fields list, arraySubdata and subdataFlag are shared: a list tap replaces all the selection
 * state, and a grid tap reads it to open a goods detail screen (flag "1") or a goods list screen
 * (flag "2").
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belroro.R;
import com.belroro.adapter.CategoryAdapter;
import com.belroro.adapter.DetailsAdapter;
import com.belroro.data.UserData;
import com.belroro.entry.Category;
import com.belroro.entry.Subdata;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {

	private ListView listCategory;
	private RelativeLayout relativeLayout;
	private GridView gridCategory;
	private DetailsAdapter adapter2;
	private CategoryAdapter adapter;
	/**
	 * Filled from the response in get_top_category; its positions match the rows of listCategory,
	 * and Categorys indexes it by the tapped position.
	 */
	ArrayList<Category> list = new ArrayList<Category>();
	/**
	 * Sub-items of the selected category. Whenever the selection changes it is reassigned together
	 * with subdataFlag, so a grid position always indexes the list the grid shows.
	 */
	private ArrayList<Subdata> arraySubdata = new ArrayList<Subdata>();
	private String subdataFlag;
	/**
	 * Requested category from the intent, 0 when the extra is absent. cat_idString is its decimal
	 * text, because the category ids parsed from the response are strings.
	 */
	int cat_id;
	String cat_idString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		setTitle("分类", R.drawable.ic_back_white, 0, this);
		listCategory = (ListView) findViewById(R.id.listCategory);
		relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		gridCategory = (GridView) findViewById(R.id.gridCategory);
		listCategory.setOnItemClickListener(new Categorys());
		relativeLayout.setOnClickListener(this);
		gridCategory.setOnItemClickListener(new gridCategorys());
		listCategory.setDivider(null);
		Intent intent = getIntent();
		cat_id = intent.getIntExtra("cat_id", 0);
		cat_idString = cat_id + "";
		// The grid adapter starts over the empty arraySubdata so the grid exists before data
		// arrives; later contents reach it through setsubdatas.
		adapter2 = new DetailsAdapter(arraySubdata, this);
		gridCategory.setAdapter(adapter2);
		get_top_category();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.RelativeLayout1:
			Intent intent = new Intent(CategoryActivity.this,
			Search_for_goodsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void get_top_category() {
		// With no network, no request is made and the screen stays empty.
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("ts", SysTool.getTimestamp());
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					return HttpRequest.requestAction2("get_top_category",
							values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					try {
						// A missing "error" counts as 1, so only an explicit 0 fills the screen;
						// any other value leaves it unchanged without a message. A null result
						// throws here and lands in the outer catch, which shows a toast.
						int error = result.isNull("error") ? 1 : result
								.getInt("error");
						if (error == 0) {
							JSONArray data = result.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								// Each category gets its own new list, so categories never share
								// sub-items.
								ArrayList<Subdata> subdatas = new ArrayList<Subdata>();
								JSONObject object = data.getJSONObject(i);
								Category category = new Category();
								category.setCat_id(object.isNull("cat_id") ? null
										: object.getString("cat_id"));
								category.setCat_name(object
										.isNull("cat_name") ? null : object
												.getString("cat_name"));
								category.setFlag(object.isNull("flag") ? null
										: object.getString("flag"));
								// getJSONArray throws when "subdata" is absent, which ends parsing
								// in the outer catch.
								JSONArray subdataarray = object
										.getJSONArray("subdata");
								for (int j = 0; j < subdataarray.length(); j++) {
									JSONObject subdataobject = subdataarray
											.getJSONObject(j);
									Subdata subdata = new Subdata();
									// The flag picks the field names: "2" reads subcategories from
									// cat_id, cat_name and cat_img, and "1" reads goods. Any other
									// flag adds an empty Subdata. A null flag throws here.
									if (category.getFlag().equals("2")) {
										subdata.setGoods_id(subdataobject
												.isNull("cat_id") ? null
														: subdataobject
														.getString("cat_id"));
										subdata.setGoods_name(subdataobject
												.isNull("cat_name") ? null
														: subdataobject
														.getString("cat_name"));
										subdata.setGoods_home_img(subdataobject.isNull("cat_img") ? null : subdataobject.getString("cat_img"));
									} else if (category.getFlag().equals("1")) {
										subdata.setGoods_id(subdataobject
												.isNull("goods_id") ? null
														: subdataobject
														.getString("goods_id"));
										subdata.setGoods_name(subdataobject
												.isNull("goods_name") ? null
														: subdataobject
														.getString("goods_name"));
										subdata.setGoods_home_img(subdataobject
												.isNull("goods_home_img") ? null
														: subdataobject
														.getString("goods_home_img"));
									}
									subdatas.add(subdata);
									// Called on every pass with the same list; a category whose
									// subdata array is empty never reaches this call.
									category.setSubdata(subdatas);
								}
								list.add(category);
							}
							try {
								adapter = new CategoryAdapter(list,CategoryActivity.this);
								// Only a match clears notFound, so the fallback below also runs
								// when cat_id is 0 and selects position 0 again.
								boolean notFound =true;
								if (cat_id!=0) {
									for (int i = 0; i < list.size(); i++) {
										Category c = list.get(i);
										// Example: extra 12 gives "12", which matches the category
										// whose cat_id is "12". The loop does not break, so if
										// several match, the last one wins.
										if(c.getCat_id().equals(cat_idString)){
											adapter.setSelectedPosition(i);
											arraySubdata = list.get(i).getSubdata();
											subdataFlag = list.get(i).getFlag();
											notFound=false;
										}
									}

								}else{
									// On an empty list, get(0) throws into the inner catch, and
									// both views are left without data.
									adapter.setSelectedPosition(0);
									arraySubdata = list.get(0).getSubdata();
									subdataFlag = list.get(0).getFlag();
								}
								// fall back to the first category when the requested one was not found
								if (notFound) {
									adapter.setSelectedPosition(0);
									arraySubdata = list.get(0).getSubdata();
									subdataFlag = list.get(0).getFlag();
								}
								listCategory.setAdapter(adapter);
								if(arraySubdata==null){
								}
								adapter2.setsubdatas(arraySubdata);
								adapter2.notifyDataSetInvalidated();
								adapter2.notifyDataSetChanged();
							} catch (Exception e1) {
							}
						}
					} catch (Exception e) {
						showToast("网络连接失败");
					}
				}

				@Override
				protected void onPreExecute() {
					showProgressDialog2("获取分类信息...");
				}

			}.execute("");
		}
	}

	/**
	 * A list tap moves the highlight, swaps the grid contents and updates the shared selection
	 * fields together, so gridCategorys indexes what is shown.
	 */
	class Categorys implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
			if (adapter2!=null) {
				adapter2.setsubdatas(list.get(position).getSubdata());
				adapter2.notifyDataSetInvalidated();
				adapter2.notifyDataSetChanged();
			}
			arraySubdata = list.get(position).getSubdata();
			subdataFlag = list.get(position).getFlag();
		}

	}

	class gridCategorys implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For flag "1", goods_id is parsed to an int, and a null or non-numeric id throws
			// NumberFormatException. For "2", the id goes on as a String "cat_id" extra. Any other
			// flag ignores the tap.
			if (subdataFlag.equals("1")) {
				Intent intent = new Intent(CategoryActivity.this,
						ShopDetailActivity.class);
				int goods_id = Integer.valueOf(arraySubdata.get(position).getGoods_id());
				intent.putExtra("goods_id", goods_id);
				startActivity(intent);
			} else if (subdataFlag.equals("2")) {
				Intent intent = new Intent(CategoryActivity.this,
						GoodsListActivity.class);
				intent.putExtra("cat_id", arraySubdata.get(position).getGoods_id());
				startActivity(intent);
			}

		}
	}

}
