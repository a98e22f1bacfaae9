/*
 * Lets the user pick a province, then a city, then a county from a region list cached as JSON
 * under the "area" preferences, and returns the choice to the calling activity. onCreate reads the
 * cached text and init binds three lists and their header text views. initdata then parses every
 * record into arrayList, and init1 fills the first list with top-level entries. Each tap in
 * onItemClick filters arrayList by the tapped entry's id into the next list, hides the current
 * list and shows the next one. The third tap packs the names and ids into a result and finishes.
 */
package com.belroro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class Select_the_addressActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	TextView tvAddress, tvAddress1, tvAddress2;

	private String province = null, city = null, district = null,
			county_id = null;// 省.市.区,区 id

	/**
	 * Flat list of every parsed region; each level below is picked out of it by matching parent_id
	 * against the chosen area_id.
	 */
	private ArrayList<Area> arrayList = new ArrayList<Area>();
	/**
	 * Top-level regions, those with parent_id "0", shown in listAddress.
	 */
	private ArrayList<Area> arrayList1 = new ArrayList<Area>();
	/**
	 * Children of the chosen province, and in arrayList3 the children of the chosen city, backing
	 * listAddress1 and listAddress2.
	 */
	private ArrayList<Area> arrayList2 = new ArrayList<Area>();
	private ArrayList<Area> arrayList3 = new ArrayList<Area>();

	/**
	 * Ids of the chosen city and province, set by taps and returned together with county_id in the
	 * result.
	 */
	private String municipality_id;
	private String provincial_id;

	/**
	 * Raw region JSON read from preferences in onCreate and parsed once, in initdata.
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
		listAddress1.setOnItemClickListener(this);
		listAddress2.setOnItemClickListener(this);

		initdata();
	}

	private void initdata() {
		try {
			JSONObject object = new JSONObject(name);
			// A missing error key counts as 1, so the list loads only when the data explicitly
			// says 0.
			int error = object.isNull("error") ? 1 : object.getInt("error");
			if (error == 0) {
				JSONArray data = object.getJSONArray("data");

				Area area;

				for (int i = 0; i < data.length(); i++) {
					area = new Area();
					JSONObject object2 = data.getJSONObject(i);
					// JSON nulls and absent keys become Java null in the Area.
					area.setArea_id(object2.isNull("area_id") ? null : object2
							.getString("area_id"));
					area.setArea_name(object2.isNull("area_name") ? null
							: object2.getString("area_name"));
					area.setParent_id(object2.isNull("parent_id") ? null
							: object2.getString("parent_id"));
					arrayList.add(area);
				}
				// Any exception here or in init1, such as from a record whose parent_id is null,
				// lands in the empty catch; no adapter is set and the first list stays empty.
				init1();

			}
		} catch (Exception e) {

		}

	}

	private void init1() {

		for (int i = 0; i < arrayList.size(); i++) {
			// Example: a record with area_id "5" and parent_id "0" is listed here; records with
			// parent_id "5" appear only after it is tapped.
			if (arrayList.get(i).getParent_id().equals("0")) {
				arrayList1.add(arrayList.get(i));
			}
		}
		myAdapter = new MyAdapter(Select_the_addressActivity.this, arrayList1);

		listAddress.setAdapter(myAdapter);
	}

	private void init2(Area area) {

		for (int i = 0; i < arrayList.size(); i++) {
			// Matching is by string equality, so a child's parent_id must be written exactly like
			// its parent's area_id.
			if (arrayList.get(i).getParent_id().equals(area.getArea_id())) {
				arrayList2.add(arrayList.get(i));
			}
		}
		myAdapter1 = new MyAdapter(Select_the_addressActivity.this, arrayList2);

		listAddress1.setAdapter(myAdapter1);

	}

	/**
	 * Same filter as init2, one level down, feeding the county list.
	 */
	private void init3(Area area) {

		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).getParent_id().equals(area.getArea_id())) {
				arrayList3.add(arrayList.get(i));
			}
		}
		myAdapter2 = new MyAdapter(Select_the_addressActivity.this, arrayList3);

		listAddress2.setAdapter(myAdapter2);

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
			// arg0 tells which of the three lists was tapped; only one list is visible at a time,
			// so one branch runs per tap.
			if (arg0 == listAddress) {
				tvAddress.setVisibility(View.VISIBLE);
				tvAddress.setText(myAdapter.getItem(arg2).getArea_name());
				init2(myAdapter.getItem(arg2));
				provincial_id = myAdapter.getItem(arg2).getArea_id();
				listAddress.setVisibility(View.GONE);
				listAddress1.setVisibility(View.VISIBLE);
			}
			if (arg0 == listAddress1) {
				tvAddress1.setVisibility(View.VISIBLE);
				// append adds the city name to the view's existing text, unlike the setText used
				// for the province.
				tvAddress1.append(myAdapter1.getItem(arg2).getArea_name());
				init3(myAdapter1.getItem(arg2));
				municipality_id = myAdapter1.getItem(arg2).getArea_id();
				listAddress1.setVisibility(View.GONE);
				listAddress2.setVisibility(View.VISIBLE);
			}
			if (arg0 == listAddress2) {
				// This view's visibility is not changed here; its text is only read below for the
				// result.
				tvAddress2.append(myAdapter2.getItem(arg2).getArea_name());
				county_id = myAdapter2.getItem(arg2).getArea_id();

				// setResult hands these extras back to the activity that started this one; the
				// class named in the Intent is not launched.
				Intent intent = new Intent(Select_the_addressActivity.this,
						AddressEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("provincial", tvAddress.getText().toString());
				bundle.putString("municipality", tvAddress1.getText()
						.toString());
				bundle.putString("county", tvAddress2.getText().toString());
				bundle.putString("provincial_id", provincial_id);
				bundle.putString("municipality_id", municipality_id);
				bundle.putString("county_id", county_id);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	}

}
