/*
 * Drives a goods search screen: each text change sends the keyword to the app_search action and
 * fills a suggestion list from the returned goods, and when the field is empty the saved history
 * list is shown instead. History lives in the search_history preferences as one string of entries
 * each followed by a comma; save appends new entries, initData reads them back newest first and
 * shows at most ten, and cleanHistory wipes them after confirmation. Tapping a history entry or
 * the search button opens GoodsListActivity with the keyword, while tapping a suggestion saves its
 * name and opens ShopDetailActivity.
 */
package com.belroro.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.adapter.App_searchAdapter;
import com.belroro.adapter.Historical_Adapter;
import com.belroro.data.UserData;
import com.belroro.entry.app_search;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search_for_goodsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listHistory;
	private ArrayAdapter<String> arr_adapter2;
	private Historical_Adapter historical_Adapter;

	/**
	 * history_arr holds entries in stored order, oldest first; history_arr2 the same entries
	 * reversed; history_arr3 at most the first ten of history_arr2, which is what the list shows.
	 */
	private String[] history_arr, history_arr2, history_arr3;

	private ImageView imagecha,iv_back;

	private LinearLayout dianpu, shangpin, listLayout, Choice;

	private TextView tv_goods, tv_search;

	private EditText auto;

	/**
	 * Sent as the search type and chooses where a suggestion tap leads; nothing in this class
	 * changes it from "1".
	 */
	private String type = "1";

	/**
	 * Filled by getwatcherData and read by listApp_Item by position, so it must stay in step with
	 * what the adapter shows.
	 */
	private ArrayList<app_search> app_searchs = new ArrayList<app_search>();
	private ListView listApp_searchs;
	private String[] app_search_data;
	private App_searchAdapter adapter;
	View divider;
	private TextView shanchu;
	private LinearLayout sousuolist;
	private TextView tv_sousuo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_for_goods);
		init();
	}

	/**
	 * 
	 * Describe:初始化;
	 */
	private void init() {
		Choice = (LinearLayout) this.findViewById(R.id.Choice);
		shangpin = (LinearLayout) this.findViewById(R.id.shangpin);
		dianpu = (LinearLayout) this.findViewById(R.id.dianpu);
		tv_goods = (TextView) this.findViewById(R.id.tv_goods);
		iv_back=(ImageView) this.findViewById(R.id.iv_back);
		listHistory = (ListView) this.findViewById(R.id.listHistory);
		auto = (EditText) this.findViewById(R.id.Auto_search);
		listLayout = (LinearLayout) this.findViewById(R.id.list);
		tv_search = (TextView) this.findViewById(R.id.tv_search);
		listApp_searchs = (ListView) this.findViewById(R.id.listApp_searchs);
		imagecha = (ImageView) this.findViewById(R.id.imagecha);
		tv_sousuo=(TextView) this.findViewById(R.id.tv_sousuo);
		sousuolist=(LinearLayout) this.findViewById(R.id.sousuolist);
		shanchu=(TextView) this.findViewById(R.id.shanchu);
		divider=this.findViewById(R.id.xian);
		shangpin.setOnClickListener(this);
		dianpu.setOnClickListener(this);
		tv_goods.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		listHistory.setOnItemClickListener(this);
		imagecha.setOnClickListener(this);
		listHistory.setDividerHeight(0);
		listApp_searchs.setDividerHeight(0);
		auto.setOnClickListener(this);
		initData();
		auto.addTextChangedListener(new watcher());
		
		adapter=new App_searchAdapter(app_searchs, this);
		listApp_searchs.setAdapter(adapter);
		listApp_searchs.setOnItemClickListener(new listApp_Item());
		shanchu.setOnClickListener(this);
		// Choice starts hidden and this class never shows it again.
		Choice.setVisibility(View.GONE);
	}

	private void initData() {
		SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
		String Stringhistory = sp.getString("history", "");
		// String.split drops trailing empty strings, so "a,b,c," gives [a, b, c]; an empty store
		// gives one empty string.
		history_arr = Stringhistory.split(",");
		history_arr2 = new String[history_arr.length];
		for (int i = 0; i < history_arr.length; i++) {
			// Reverses so the newest entry comes first: [a, b, c] becomes [c, b, a].
			history_arr2[i] = history_arr[history_arr.length - 1 - i];
		}
		history_arr3 = history_arr2;
		historical_Adapter = new Historical_Adapter(history_arr3, this);
		// With 12 stored entries only the newest 10 are shown; history_arr2 keeps all 12, which
		// onItemClick can index safely because list positions stay below 10.
		if (history_arr.length > 10) {
			history_arr3 = new String[10];
			System.arraycopy(history_arr2, 0, history_arr3, 0, 10);
			historical_Adapter = new Historical_Adapter(history_arr3, this);
		}
		// Skips the adapter when the store is empty, where the split gives one empty string; an
		// adapter set earlier stays in place.
		if (history_arr3.length > 0 && !history_arr3[0].equals("")) {
			listHistory.setAdapter(historical_Adapter);
			historical_Adapter.notifyDataSetInvalidated();
			historical_Adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.Auto_search:
                listLayout.setVisibility(View.GONE);
                break;
            case R.id.imagecha:
                //清除搜索框文字和搜索到的联想列表
                app_searchs.clear();
                adapter.clearSearchList();
                auto.setText("");
                break;
            case R.id.tv_search:
                String text = auto.getText().toString();
                // Empty text is refused, but whitespace-only text still searches even though it is
                // not saved.
                if(text.isEmpty()){
                    showToast("请输入关键字再进行搜索");
                    return;
                }
                if(!text.trim().isEmpty())
                    save(text);
                // Passes startType 2 and the untrimmed keyword.
                Intent intent = new Intent(this, GoodsListActivity.class).putExtra("startType", 2).putExtra("keyword",
                        auto.getText().toString());
                gotoActivity(intent);
                break;
            case R.id.shanchu:
                confirmCleanHistory();
                break;
		}
	}

	private void save(String text) {
		SharedPreferences mysp = getSharedPreferences("search_history", MODE_PRIVATE);
		String old_text = mysp.getString("history", "");
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(text + ",");
		// The leading comma lets each entry be matched whole: with "a,b," stored, ",a,b," contains
		// ",b," so "b" is not added again and keeps its old place. Text containing a comma will be
		// split into separate entries on the next read.
		if (!("," + old_text).contains("," + text + ",")) {
			SharedPreferences.Editor myeditor = mysp.edit();
			myeditor.putString("history", builder.toString());
			myeditor.commit();
			// Rebuilds the history list so the new entry appears at the top.
			initData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // history_arr2 is newest first, the same order the list shows.
        Intent intent = new Intent(this, GoodsListActivity.class).putExtra("startType", 2).putExtra("keyword",history_arr2[position]);
        gotoActivity(intent);
	}

	class watcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
            // Every edit, clearing the field included, sends a new request; the history list stays
            // hidden until the response decides what to show.
            listLayout.setVisibility(View.GONE);
            sousuolist.setVisibility(View.VISIBLE);
            getwatcherData(auto.getText().toString());
		}
	}

	public void getwatcherData(final String keyword) {
		new AsyncTask<Object, String, JSONObject>() {
			@Override
			protected JSONObject doInBackground(final Object... params) {
				ContentValues values = new ContentValues();
				values.put("type", type);
				// The current user's id and a timestamp travel with the keyword.
				values.put("belroro_id", UserData.getInstance().getBelroro_id());
				values.put("keyword", keyword);
				values.put("ts", SysTool.getTimestamp());
				return HttpRequest.requestAction2("app_search", values);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				try {
					int error = result.isNull("error") ? 1 : result.getInt("error");
					if (error == 0) {
						// Clears before refilling so each response replaces, rather than extends,
						// the suggestions.
						app_searchs.clear();
						adapter.clearSearchList();
						JSONArray datas = result.getJSONArray("data");
						for (int i = 0; i < datas.length(); i++) {
							app_search a = new app_search();
							JSONObject jsonObj = datas.getJSONObject(i);
							String goods_id = jsonObj.isNull("goods_id") ? null : jsonObj.getString("goods_id");
							String goods_name = jsonObj.isNull("goods_name") ? null : jsonObj.getString("goods_name");
							a.setGoods_id(goods_id);
							a.setGoods_name(goods_name);
							app_searchs.add(a);
						}
						adapter.setSearchList(app_searchs);
						listApp_searchs.setVisibility(View.VISIBLE);
                        tv_sousuo.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
					} else {
						app_searchs.clear();
						adapter.clearSearchList();
                        // A failed search with an empty field falls back to history; otherwise
                        // tv_sousuo and the divider are shown in the suggestion area.
                        if (auto.getText().toString().length() == 0) {
                            sousuolist.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);
                        } else {
                            sousuolist.setVisibility(View.VISIBLE);
                            tv_sousuo.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                        }
					}
				} catch (Exception e) {
                    // Reached on a null result or malformed JSON; visibility is again chosen by
                    // whether the field is empty.
                    if (auto.getText().toString().length() == 0) {
                        sousuolist.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        tv_sousuo.setVisibility(View.VISIBLE);
                    } else {
                        sousuolist.setVisibility(View.VISIBLE);
                        tv_sousuo.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                    }

				}

			}
		}.execute("");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Repeats the query for the current text so suggestions are refreshed after returning from
		// another screen.
		getwatcherData(auto.getText().toString());
	}

	class listApp_Item implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listApp_searchs.setVisibility(View.GONE);
            // The goods name, not the typed text, goes into history.
            save(app_searchs.get(position).getGoods_name());
            switch (type) {
                case "1":
                    Intent intent = new Intent(Search_for_goodsActivity.this, ShopDetailActivity.class);
                    // goods_id must be a numeric string; a null or non-numeric id throws
                    // NumberFormatException here.
                    int goods_id = Integer.valueOf(app_searchs.get(position).getGoods_id());
                    intent.putExtra("goods_id", goods_id);
                    startActivity(intent);
                    break;
                case "2":

                    break;
            }
		}
	}

	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clears every key in search_history, not only history. Removing the adapter empties the
		// list at once, while history_arr2 keeps old values until initData runs again.
		editor.clear();
		editor.commit();
		listHistory.setAdapter(null);
	}

	public void confirmCleanHistory() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("清空");
		dialog.setMessage("亲，确定要清空吗，要三思啊");
		// Only the positive button clears; the negative one just closes the dialog.
		dialog.setPositiveButton("清空", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cleanHistory();
			}
		});
		dialog.setNegativeButton("保留", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

}
