package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;

	/**
	 * The SimpleAdapter reads this list directly. It is changed in place and then notified. The
	 * adapter shows title, content and date; msg_id is kept only for the click.
	 */
	private ArrayList<Map<String, String>> messages = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		setTitle("消息", R.drawable.ic_back_white, 0, this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new SimpleAdapter(this, messages, R.layout.message_item,
				new String[] { "title", "content", "date" }, new int[] {
						R.id.msg_title, R.id.msg_content, R.id.msg_date }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 消息详情
				Intent i = new Intent(MessageActivity.this, WebViewForShopActivity.class);
				// The detail page is chosen by the user's phone and the msg_id of the tapped row.
				String url = "http://shop.example/wx_html/index.php/Public/messages?phone="
						+ UserData.getInstance().getPhone() + "&msg_id=" + messages.get(position).get("msg_id");
				i.putExtra("url", url);
				startActivity(i);
			}
		});
		get_user_message();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			finish();
		}
	}

	/**
	 * 获取消息列表
	 */
	private void get_user_message() {
		// With no network, the list stays as it is and no notice is shown.
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					return HttpRequest.requestAction2("get_user_message", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result is ignored and the old list stays.
					if (result != null) {
						try {
							if (!result.isNull("error") && result.getInt("error") == 0) {
								JSONArray data = result.getJSONArray("data");
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								// Cleared only after the response reports success, so a server
								// error keeps the previous messages.
								messages.clear();
								for (int i = 0; i < data.length(); i++) {
									JSONObject m = data.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("msg_id", m.getString("msg_id"));
									map.put("title", m.getString("title"));
									map.put("content", m.getString("content"));
									// add_time is in seconds, and Date needs milliseconds. For
									// example, 1000 becomes 1000000. The date is formatted in the
									// device's default time zone.
									map.put("date", sdf.format(new Date(m.getLong("add_time") * 1000)));
									messages.add(map);
								}
								((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
							} else if (!result.isNull("msg")) {
								showToast(result.getString("msg"));
							}
						} catch (Exception e) {
							// Any missing key or parse error is reported as a network failure.
							showToast("网络连接失败");
						}
					}
				}
			}.execute();
		}
	}
}
