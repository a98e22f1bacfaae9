package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.CallLogUtil;
import com.belroro.utils.SysTool;
import com.belroro.utils.Tools;

import org.json.JSONObject;

/**
 * 回拨：请服务器先呼叫本机，接通后再呼叫对方；可挂断
 */
public class BackCallActivity extends BaseActivity implements View.OnClickListener {

	private String name;
	private String phone;
	private TextView call_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_call);
		name = getIntent().getStringExtra("name");
		// The number is filtered once here so the shown number, the call log entry and the
		// to_number sent to the server all use the same digits.
		phone = Tools.filterNumber(getIntent().getStringExtra("phone"));
		((TextView) findViewById(R.id.call_back_name)).setText(name);
		((TextView) findViewById(R.id.call_back_to_number)).setText(phone);
		((TextView) findViewById(R.id.call_back_phone)).setText(UserData.getInstance().getPhone());
		call_msg = (TextView) findViewById(R.id.call_msg);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.hangup).setOnClickListener(this);
		// The call is logged before the request runs, so a call that fails or has no network still
		// leaves a log entry.
		CallLogUtil.getInstance().insertCallLog(this, phone, name);
		callAction(HttpRequest.call);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.hangup:
			callAction(HttpRequest.hangup);
			break;
		}
	}

	/**
	 * 回拨或挂断请求，显示服务器的提示；挂断后关闭界面
	 */
	private void callAction(final String cmd) {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Object... params) {
				ContentValues values = new ContentValues();
				// Only the call command sends to_number. A hangup carries just the account id and
				// token.
				if (HttpRequest.call.equals(cmd)) {
					values.put("to_number", phone);
				}
				return HttpRequest.requestAction(cmd, UserData.getInstance().getBelroro_id(), UserData.getInstance().getToken(), values);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				String msg = getString(R.string.net_error);
				int success = 0;
				// A null result keeps the net_error text and success 0, so the screen stays open.
				if (result != null) {
					success = result.optInt("success");
					msg = result.optString("msg", msg);
				}
				call_msg.setText(msg);
				showToast(msg);
				// Only a successful hangup closes the screen. A failed hangup leaves it open so
				// the user can press it again.
				if (success == 1 && HttpRequest.hangup.equals(cmd)) {
					finish();
				}
			}
		}.execute();
	}
}
