/*
 * Collects a withdrawal account, a name, a phone number and an SMS code, then submits them to the
 * server under a type passed in by the launching Intent. Tapping the code button sends the phone
 * to get_rcode, disables the button and schedules a TimerTask on the shared timer that re-enables
 * it after 60 seconds through the UI thread. get_rcode stores the server's data value in rand_id,
 * which get_Alipay later sends with the entered code, so a code must be requested before
 * submitting. On success the screen hands off to VerificationingActivity and closes.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VerificationActivity extends BaseActivity implements
		View.OnClickListener {
	
	int count = 30;
	Handler handler;
	private EditText et_Alipay_account, et_Alipay_name, et_Alipay_phone,
			et_Alipay_Verification;
	private TextView bt_Verification_code;
	private Button bt_Alipay_register;
	private Intent intent;
	private String type;
	private String account;
	private String name;
	private String phone;
	private String Verification;
	private String code;
	/**
	 * Static, so the value from the last successful get_rcode outlives this instance of the screen
	 * within the process; it is sent as rand_id on submission and stays an empty string until a
	 * code request succeeds.
	 */
	private static String rand_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		intent = getIntent();
		// type is forwarded unchanged as the type field of the submission; VerificationingActivity
		// passes 2 when it relaunches this screen.
		type = intent.getStringExtra("type");
		setTitle(intent.getStringExtra("title"), R.drawable.ic_back_white, 0,
				this);

		init();
	}

	private void init() {
		et_Alipay_account = (EditText) findViewById(R.id.et_Alipay_account);
		et_Alipay_name = (EditText) findViewById(R.id.et_Alipay_name);
		et_Alipay_phone = (EditText) findViewById(R.id.et_Alipay_phone);
		et_Alipay_Verification = (EditText) findViewById(R.id.et_Alipay_Verification);
		bt_Verification_code = (TextView) findViewById(R.id.bt_Verification_code);
		bt_Alipay_register = (RadioButton) findViewById(R.id.bt_Alipay_register);
		bt_Verification_code.setOnClickListener(this);
		bt_Alipay_register.setOnClickListener(this);

		// Pre-fills the phone from the current user, so the code button works without typing
		// unless the stored phone is empty.
		et_Alipay_phone.setText(UserData.getInstance().getPhone());

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The title bar's back arrow closes this screen and opens MyBonusActivity in its place.
		case R.id.iv_title_left:
			finish();
			intent = new Intent(this, MyBonusActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_Verification_code:
			// The phone is captured only here and reused by get_Alipay, so a submission sends the
			// number a code was requested for, not whatever the field holds later.
			if (!et_Alipay_phone.getText().toString().equals("")) {
				phone = et_Alipay_phone.getText().toString();
				// The button is disabled before the request so repeated taps inside the 60000 ms
				// window cannot start more code requests; myTask restores it.
				bt_Verification_code.setClickable(false);
				bt_Verification_code.setText("60秒后可再次获取");
				timer.schedule(new myTask(), 60000);
				get_rcode(phone);
			} else {
				getToast(this, "手机号码不能为空");
			}
			break;
		case R.id.bt_Alipay_register:
			get_Alipay();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs on the Timer's background thread, so it only delegates to changeState, which moves to
	 * the UI thread before touching views.
	 */
	class myTask extends TimerTask {
		@Override
		public void run() {
			changeState();
		}
		
	}
	
	private void changeState() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Guards against the view reference being null when the task fires.
				if(bt_Verification_code != null) {
					bt_Verification_code.setText("获取验证码");
					bt_Verification_code.setClickable(true);
					
				}
			}
		});
	}
	/**
	 * One Timer is shared by every code request; onDestroy cancels it so pending re-enable tasks
	 * stop with the screen.
	 */
	Timer timer = new Timer();

	/**
	 * Checks the network, then account, name and code in that order, showing a toast for the first
	 * empty one; the post to the server starts only when all three are filled.
	 */
	private void get_Alipay() {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			if (!et_Alipay_account.getText().toString().equals("")) {
				account = et_Alipay_account.getText().toString();
				if (!et_Alipay_name.getText().toString().equals("")) {
					name = et_Alipay_name.getText().toString();
					if (!et_Alipay_Verification.getText().toString()
							.equals("")) {
						code = et_Alipay_Verification.getText().toString();

						new AsyncTask<Object, String, JSONObject>() {
							@Override
							protected JSONObject doInBackground(Object... params) {
								// Request fields: fixed platform and client version, a timestamp,
								// the user's id, the entered values, plus type, rand_id and phone
								// carried over from earlier steps.
								Map<String, String> fields = new HashMap<String, String>();
                                
								fields.put("pid", "android");
								fields.put("ver",
										HttpRequest.VERSION);
								fields.put("ts", SysTool.getTimestamp());
								fields.put("belroro_id", UserData
										.getInstance().getBelroro_id());
								fields.put("account", account);
								fields.put("username", name);
								fields.put("type", type);
								fields.put("rand_id", rand_id);
								fields.put("rcode", code);
								fields.put("phone", phone);
                                
								Log.e("pid", "android");
								Log.e("ver",
										SysTool.getVersionName(VerificationActivity.this));
								Log.e("ts", SysTool.getTimestamp());
								Log.e("belroro_id", UserData
										.getInstance().getBelroro_id());
								Log.e("account", account);
								Log.e("username", name);
								Log.e("type", type);
								Log.e("phone", phone);
								// Runs on the background thread; the JSON result, possibly null,
								// is handed to onPostExecute on the UI thread.
								return HttpRequest.clientPost(
										"app_set_withdraw_account",
										fields);
							}

							@Override
							protected void onPostExecute(JSONObject result) {
								dismissProgressDialog();
								try {
									if (result != null) {
										// The error field is read as a string: 0 means accepted
										// and 1 shows a failure dialog; any other value or a parse
										// exception leaves the screen as is, with only the
										// progress dialog dismissed.
										String error = result.getString("error");

										if (error.equals("0")) {
											// Reuses the intent field; the two extras become the
											// headline and the subtitle shown by
											// VerificationingActivity.
											intent = new Intent(
													VerificationActivity.this,
													VerificationingActivity.class);
											intent.putExtra("account",
													"支付宝验证已提交");
											intent.putExtra("account1",
													"正在审核中");
											startActivity(intent);
											finish();
										} else if (error.equals("1")) {
											CustomDialog dialog = new CustomDialog(
													VerificationActivity.this);
											dialog.setCancelable(true);
											dialog.setTitle("提示！");
											dialog.setMessage("验证失败！");
											dialog.setCancelButton(
													R.string.com_cancel);
											dialog.setOtherButtons(
													new String[] { "确定" });
											dialog.setListener(new CustomDialog.ActionListener() {
												@Override
												public void onClick(
														CustomDialog dialog,
														int buttonIndex) {
												}
											});
											dialog.show();
										}
									}
								} catch (Exception e) {

								}
							}

							protected void onPreExecute() {
								showProgressDialog2("获取提成信息...");
							}

						}.execute("");
					} else {
						getToast(this, "验证码不能为空");
					}
				} else {
					getToast(this, "姓名不能为空");
				}
			} else {
				getToast(this, "邮箱或手机号码不能为空");
			}
		}

	}

	/**
	 * Asks the server to send an SMS code to the given phone with type 4; the parameter shadows
	 * the field but carries the same value.
	 */
	private void get_rcode(final String phone) {

		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					values.put("phone", phone);
					values.put("type", "4");
					return HttpRequest.requestAction2("get_rcode", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					try {
						int error = 0;
						// A missing error key counts as success (0), so a response holding only
						// data still stores rand_id.
						if (result.isNull("error")) {
							error = 0;
						} else {
							error = result.getInt("error");
						}
						if (error == 0) {
							String data = null;
							if (result.isNull("data")) {
								data = null;
							} else {
								data = result.getString("data");
							}
							// A missing data key sets rand_id to null, replacing any earlier
							// value.
							rand_id = data;
							CustomDialog dialog = new CustomDialog(
									VerificationActivity.this);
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
							String msg = null;
							if (result.isNull("msg")) {
								msg = null;
							} else {
								msg = result.getString("msg");
							}
							CustomDialog dialog = new CustomDialog(
									VerificationActivity.this);
							dialog.setCancelable(true);
							dialog.setTitle("提示！");
							// The server's msg text is shown as is; a missing msg leaves the
							// dialog message null.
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
						// Exceptions, including the one thrown when the request returns null, are
						// only printed; the progress dialog was already dismissed above.
						e.printStackTrace();
					}
				}

				protected void onPreExecute() {
					showProgressDialog(R.string.net_request);
				}
			}.execute();

		}

	}

	private void getToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending timer tasks so changeState is not posted for a destroyed screen.
		timer.cancel();
		finish();
	}

}
