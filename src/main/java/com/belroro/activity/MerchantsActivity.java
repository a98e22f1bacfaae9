package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联盟商家：所选城市的商家，城市由Select_the_addressActivity2选择
 */
public class MerchantsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the city picker. Only results carrying this code reload the list.
	 */
	private static final int SELECT_CITY = 1;

	private TextView tvCity;
	private GridView gridArea;
	/**
	 * Empty until a city is picked, so the first request sends an empty municipality_id.
	 */
	private String municipality_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants);
		setTitle("联盟商家", R.drawable.ic_back_white, 0, this);
		tvCity = (TextView) findViewById(R.id.TV_current_city);
		gridArea = (GridView) findViewById(R.id.gridarea);
		findViewById(R.id.ll_exchange_city).setOnClickListener(this);
		get_merchants();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.ll_exchange_city:
			startActivityForResult(new Intent(this, Select_the_addressActivity2.class), SELECT_CITY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves both the city label and the list unchanged.
		if (requestCode == SELECT_CITY && resultCode == RESULT_OK) {
			tvCity.setText(data.getStringExtra("municipality"));
			municipality_id = data.getStringExtra("municipality_id");
			get_merchants();
		}
	}

	/**
	 * 获取所选城市的联盟商家
	 */
	private void get_merchants() {
		// With no network, nothing is requested and the grid keeps what it shows.
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Object... params) {
				ContentValues values = new ContentValues();
				values.put("belroro_id", UserData.getInstance().getBelroro_id());
				values.put("municipality_id", municipality_id);
				return HttpRequest.requestAction2("get_merchants", values);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				ArrayList<String> merchants = new ArrayList<String>();
				String msg = null;
				try {
					// A null result throws here and ends in the catch, which shows net_error. A
					// missing or non-zero error shows the server msg, if there is one.
					if (result.isNull("error") || result.getInt("error") != 0) {
						msg = result.isNull("msg") ? null : result.getString("msg");
					} else {
						JSONArray data = result.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject m = data.getJSONObject(i);
							// Each cell shows the name and the address on two lines.
							merchants.add(m.getString("merchant_name") + "\n" + m.getString("merchant_address"));
						}
					}
				} catch (Exception e) {
					msg = getString(R.string.net_error);
					e.printStackTrace();
				}
				// The adapter is always replaced, so any failure leaves an empty grid.
				gridArea.setAdapter(new ArrayAdapter<String>(MerchantsActivity.this, R.layout.gridareaitem, merchants));
				if (msg != null) {
					showToast(msg);
				}
			}
		}.execute();
	}
}
