/*
 * Registers a new account from a phone number, SMS code, password and optional referrer. The code
 * button calls get_rcode, disables itself and schedules a 60-second timer that re-enables it; a
 * successful reply stores rand_id. The register button validates the fields, then registerAction
 * sends app_register with the password hashed by MD5 and rand_id when one was received. On
 * success, the phone and plain password go to loginAction for automatic sign-in; errors appear in
 * dialogs or toasts. rand_id is static, so every instance of this activity shares it.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.testin.agent.TestinAgent;
import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.MD5;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText phone;
	private EditText password;
	private EditText recommend;
	private EditText et_code;
	private TextView bt_recode;
	/**
	 * Id returned by a successful code request. It is static, so it outlives this instance until
	 * the next successful get_rcode overwrites it.
	 */
	private static String rand_id;

	Handler handler;
	int count = 30;
	/**
	 * Timer owned by this activity; each code request schedules one one-shot myTask on it.
	 */
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		init();
	}

	private void init() {
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.bt_register).setOnClickListener(this);
		bt_recode = (TextView) findViewById(R.id.get_recode);
		bt_recode.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.register_phone);
		password = (EditText) findViewById(R.id.register_password);
		et_code = (EditText) findViewById(R.id.et_reset_code);
		recommend = (EditText) findViewById(R.id.register_recommend_phone);
		recommend.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * Runs on the Timer's own thread, so it hands UI work to changeState rather than touching
	 * views directly.
	 */
	class myTask extends TimerTask {

		@Override
		public void run() {
			changeState();
		}

	}

	private void changeState() {
		// Views may only be changed on the main thread, which is why the reset of the code button
		// is posted through runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bt_recode != null) {
					bt_recode.setText("获取验证码");
					bt_recode.setClickable(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		case R.id.bt_register:
			// The rules run in order: the phone must be exactly 11 characters, the code must not
			// be empty, and the trimmed password must have at least 6 characters. For example, "
			// 12345 " has length 8 but trims to 5 and is rejected.
			if (phone.length() != 11) {
				showToast("请输入正确手机号码");
			} else if (et_code.length() == 0) {
				showToast("请输入验证码");
			} else if (password.length() == 0) {
				showToast("请输入密码");
			} else if (password.getText().toString().trim().length() < 6) {
				showToast("密码不能小于6");
			} else {

				String phone_number = phone.getText().toString().trim();
				String pwd = password.getText().toString().trim();
				String referrer = recommend.getText().toString().trim();
				String rcode = et_code.getText().toString().trim();
				// This runs after the length check, so "1381234567a" passes the 11-character rule
				// but stops here.
				if (!TextUtils.isDigitsOnly(phone_number)) {
					showToast("手机号码只能为数字");
				} else {
					registerAction(phone_number, pwd, referrer, rcode);
				}
			}
			break;
		case R.id.get_recode:
			// Only emptiness is checked before sending a code, not the 11-character rule used for
			// registration.
			if (phone.length() == 0) {
				showToast("请输入手机号码");
			} else {
				// The button is disabled before the request returns. myTask re-enables it after
				// 60000 ms whether or not the send succeeded.
				bt_recode.setClickable(false);
				bt_recode.setText("60秒后可再次获取");
				timer.schedule(new myTask(), 60000);
				get_rcode(phone.getText().toString().trim());
			}
			break;
		}
	}
	
	private void get_rcode(final String phone){
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, JSONObject>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.net_request);
			}

			@Override
			protected JSONObject doInBackground(Object... params) {
				ContentValues params2 = new ContentValues();
				// The phone goes with the fixed type "1" to the "get_rcode" action.
				params2.put("phone", phone);
				params2.put("type", "1");
				return HttpRequest.requestAction2("get_rcode", params2);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				int error;
				try {
					// Here a missing "error" key counts as success (0), while registerAction
					// counts it as failure (1).
					error = result.isNull("error") ? 0 : result.getInt("error");					
					if (error == 0) {// 验证码发送成功
						// The returned data becomes rand_id for the next registerAction; it is
						// null if the reply has no data.
						rand_id = result.isNull("data") ? null : result
								.getString("data");
						CustomDialog dialog = new CustomDialog(RegisterActivity.this);
						dialog.setCancelable(true);
						dialog.setTitle("提示！");
						dialog.setMessage("短信验证码发送成功。请注意查收！");
						dialog.setCancelButton(R.string.com_cancel);
						dialog.setOtherButtons(new String[] { "确定" });
						dialog.setListener(new CustomDialog.ActionListener() {
							@Override
							public void onClick(CustomDialog dialog,
									int buttonIndex) {

							}
						});
						dialog.show();
					} else {
						String msg;
						msg = result.isNull("msg") ? null : result
								.getString("msg");
						CustomDialog dialog = new CustomDialog(RegisterActivity.this);
						dialog.setCancelable(true);
						dialog.setTitle("提示！");
						dialog.setMessage(msg);
						dialog.setCancelButton(R.string.com_cancel);
						dialog.setOtherButtons(new String[] { "确定" });
						dialog.setListener(new CustomDialog.ActionListener() {
							@Override
							public void onClick(CustomDialog dialog,
									int buttonIndex) {

							}
						});
						dialog.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();

	}

	private void registerAction(final String phone, final String password,
			final String recommend, final String rcode) {

		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, JSONObject>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.net_request);
			}

			@Override
			protected JSONObject doInBackground(Object... params) {
				ContentValues params2 = new ContentValues();
				params2.put("phone", phone);
				String pwd = null;
				try {
					// If MD5 is unavailable, pwd stays null and is still put into the request.
					pwd = MD5.getMD5(password);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				params2.put("pwd", pwd);
				// rand_id is sent only after an earlier code request in this process returned one.
				if(rand_id!=null)
					params2.put("rand_id", rand_id);
				params2.put("rcode", rcode);
				params2.put("referrer", recommend);
				return HttpRequest.requestAction2("app_register", params2);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				// A null result shows nothing; only the progress dialog is closed.
				if (result != null) {
					String msg = null;
					int error = 0;
					try {
						error = result.isNull("error") ? 1 : result
								.getInt("error");
						System.out.println(result.toString());
						if (error == 0) {// 注册成功，自动登录
							// The plain password typed by the user is passed, not the hash sent to
							// app_register.
							loginAction(phone, password);
						} else {
							msg = result.isNull("msg") ? null : result
									.getString("msg");
							CustomDialog dialog = new CustomDialog(RegisterActivity.this);
							dialog.setCancelable(true);
							dialog.setTitle("提示！");
							dialog.setMessage(msg);
							dialog.setCancelButton(R.string.com_cancel);
							dialog.setOtherButtons(new String[] { "确定" });
							dialog.setListener(new CustomDialog.ActionListener() {
								@Override
								public void onClick(CustomDialog dialog,
										int buttonIndex) {
								}
							});
							dialog.show();
						}

					} catch (Exception e) {
						// If the exception came before error was read, error keeps its initial 0
						// and the toast below is skipped. If error was already nonzero, for
						// example when reading msg failed, this generic text is toasted.
						msg = "网络连接失败";
						e.printStackTrace();
					}
					// Runs after both paths. A nonzero error with a message also shows a toast, in
					// addition to the failure dialog above.
					if (msg != null && error != 0) {
						showToast(msg);
					}
				}
			}
		}.execute();
	}
}
