/*
 * Fetches the user's withdrawal records from "app_user_withdraw_list" once, in onCreate, and shows
 * them in a ListView through Present_record_Adapter. Before a record is stored in a withdraw
 * entry, its add_time is turned into a yyyy-MM-dd date string.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belroro.R;
import com.belroro.adapter.Present_record_Adapter;
import com.belroro.data.UserData;
import com.belroro.entry.withdraw;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Present_recordActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView listView ;
	/**
	 * Records are appended to this list, and only the single request started in onCreate fills it.
	 */
	private ArrayList<withdraw> list = new ArrayList<withdraw>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present_record);
		setTitle("提现记录",R.drawable.ic_back_white,  0, this);
		listView = (ListView) findViewById(R.id.listView1);
		get_divide_list();
	}

	@Override
	 public void onClick(View v) {
	   switch (v.getId()) {
	   case R.id.iv_title_left:
	    finish();
	    // Back closes this screen and opens MyBonusActivity.
	    Intent intent = new Intent(this,MyBonusActivity.class);
	    startActivity(intent);
	    break;
	   default:
	    break;
	   }
	 }
	
	private void get_divide_list(){
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					// The request starts at item 0 and carries a timestamp and the user id.
					values.put("ts", SysTool.getTimestamp());
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("start_item", "0");
					values.put("length", "11111");

					return HttpRequest.requestAction2(
							"app_user_withdraw_list", values);
				}

				// A null result leaves the list empty and sets no adapter.
				protected void onPostExecute(JSONObject result){
					dismissProgressDialog();
					if(result!=null){
					
					try {
						JSONArray data = result.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							JSONObject json = (JSONObject) data.get(i);
							String amount = json.getString("amount");
							String withdraw_account = json.getString("withdraw_account");
							String is_complete = json.getString("is_complete");
							String complete_time = json.getString("complete_time");
							String add_time = json.getString("add_time");
							
							// add_time is in seconds
							Double addTimeValue = Double.parseDouble(add_time);
							SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
							// The seconds are multiplied by 1000 to give the milliseconds that
							// Date expects, then formatted in the device's default time zone.
							String shijian = sdf.format(new Date((long)(addTimeValue*1000)));
							withdraw withdraw = new withdraw(amount, withdraw_account, is_complete, complete_time, shijian);
							list.add(withdraw);
						}

						// The adapter is set only after every record parses. Any exception is
						// swallowed, which leaves the list view without an adapter even if some
						// records were already added.
						Present_record_Adapter adapter = new Present_record_Adapter(
								list, Present_recordActivity.this);
						listView.setAdapter(adapter);
					} catch (Exception e) {
						
					}				
					}
					
				};

				protected void onPreExecute() {
					showProgressDialog2("获取提成信息...");
				};

			}.execute();
		}
	}

}
