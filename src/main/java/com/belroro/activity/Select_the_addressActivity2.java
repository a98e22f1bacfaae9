/*
 * Two-level region picker: it reads the cached region JSON from the "area" preferences, lets the
 * user pick a province and then a city, and returns the city name with the province and city ids.
 * initdata parses every record into arrayList, init1 lists the top-level entries, and a province
 * tap filters its children into the second list through init2. A city tap ends the activity with
 * RESULT_OK.
 */
package com.belroro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.dp.MyAdapter;
import com.belroro.entry.Area;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Select_the_addressActivity2 extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	TextView tvAddress, tvAddress1, tvAddress2;

	private String province = null, city = null, district = null,
			county_id = null;// 省.市.区,区 id

	/**
	 * Flat list of every parsed region; arrayList1 holds the top-level entries and arrayList2 the
	 * children of the chosen province.
	 */
	private ArrayList<Area> arrayList = new ArrayList<Area>();
	private ArrayList<Area> arrayList1 = new ArrayList<Area>();
	private ArrayList<Area> arrayList2 = new ArrayList<Area>();

	private String municipality_id;
	private String provincial_id;

	/**
	 * Raw region JSON stored under the key "name" in the "area" preferences.
	 */
	String name;

	// 显示地区的列表
	private ListView listAddress;
	private ListView listAddress1;
	private ListView listAddress2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_the_address);
		setTitle("选择地址", R.drawable.ic_back_white, 0, this);
		SharedPreferences sharedPreferences = getSharedPreferences("area",
				Context.MODE_PRIVATE);

		name = sharedPreferences.getString("name", "");
		init();
	}

	private void init() {
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvAddress1 = (TextView) findViewById(R.id.tvAddress1);
		tvAddress2 = (TextView) findViewById(R.id.tvAddress2);
		listAddress = (ListView) findViewById(R.id.listAddress);
		listAddress1 = (ListView) findViewById(R.id.listAddress1);
		listAddress2 = (ListView) findViewById(R.id.listAddress2);

		listAddress.setOnItemClickListener(this);
		// Only the first two lists get a click listener, so the selection ends at the city level.
		listAddress1.setOnItemClickListener(this);

		initdata();
	}

	private void initdata() {
		try {
			JSONObject object = new JSONObject(name);
			// Logs the whole cached JSON at error level each time the screen opens.
			Log.e("", "" + name.toString());

			// error defaults to 1 when absent, so only an explicit 0 loads data.
			int error = object.isNull("error") ? 1 : object.getInt("error");
			if (error == 0) {
				JSONArray data = object.getJSONArray("data");

				Area area;

				for (int i = 0; i < data.length(); i++) {
					area = new Area();
					JSONObject object2 = data.getJSONObject(i);
					area.setArea_id(object2.isNull("area_id") ? null : object2
							.getString("area_id"));
					area.setArea_name(object2.isNull("area_name") ? null
							: object2.getString("area_name"));
					area.setParent_id(object2.isNull("parent_id") ? null
							: object2.getString("parent_id"));
					arrayList.add(area);
				}
				// Parse or filter failures fall into the empty catch below, leaving the province
				// list without an adapter.
				init1();

			}
		} catch (Exception e) {

		}

	}

	private void init1() {

		for (int i = 0; i < arrayList.size(); i++) {
			// parent_id "0" marks a province; a null parent_id here throws and is caught in
			// initdata.
			if (arrayList.get(i).getParent_id().equals("0")) {
				arrayList1.add(arrayList.get(i));
			}
		}
		myAdapter = new MyAdapter(Select_the_addressActivity2.this, arrayList1);

		listAddress.setAdapter(myAdapter);
	}

	private void init2(Area area) {

		for (int i = 0; i < arrayList.size(); i++) {
			// Example: tapping a province with area_id "12" keeps the records whose parent_id is
			// "12".
			if (arrayList.get(i).getParent_id().equals(area.getArea_id())) {
				arrayList2.add(arrayList.get(i));
			}
		}
		myAdapter1 = new MyAdapter(Select_the_addressActivity2.this, arrayList2);

		listAddress1.setAdapter(myAdapter1);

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

	MyAdapter myAdapter;
	MyAdapter myAdapter1;
	MyAdapter myAdapter2;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// myAdapter is null until init1 succeeds, so taps before that are ignored.
		if (myAdapter != null) {
			if (arg0 == listAddress) {
				tvAddress.setVisibility(View.VISIBLE);
				tvAddress.setText(myAdapter.getItem(arg2).getArea_name());
				init2(myAdapter.getItem(arg2));
				// The province id is kept for the result; the province name goes to tvAddress but
				// is not returned.
				provincial_id = myAdapter.getItem(arg2).getArea_id();
				listAddress.setVisibility(View.GONE);
				listAddress1.setVisibility(View.VISIBLE);
			}
			if (arg0 == listAddress1) {
				tvAddress1.setVisibility(View.VISIBLE);
				// append adds the city name after any text already in tvAddress1, and that whole
				// text becomes the returned municipality.
				tvAddress1.append(myAdapter1.getItem(arg2).getArea_name());
				municipality_id = myAdapter1.getItem(arg2).getArea_id();
				listAddress1.setVisibility(View.GONE);

				// setResult returns these extras to the caller; the class named in the Intent is
				// not launched.
				Intent intent = new Intent(Select_the_addressActivity2.this,
						MerchantsActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("municipality", tvAddress1.getText()
						.toString());
				bundle.putString("provincial_id", provincial_id);
				bundle.putString("municipality_id", municipality_id);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	}
}
