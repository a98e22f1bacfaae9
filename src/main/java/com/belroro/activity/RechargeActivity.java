/*
 * Recharges the signed-in user's account with a card number and card password. onCreate fills the
 * phone field from UserData and locks it. onClick validates the three fields, and app_recharge
 * posts them to the "app_recharge" action on a background AsyncTask. If the JSON reply has error
 * 0, a dialog shows the returned data and its OK button clears the card fields through clear();
 * any other code shows the server's msg. The EditText fields set in onCreate are shared by all
 * later methods.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;
import com.belroro.utils.Tools;
import com.belroro.widget.CustomDialog;

import org.json.JSONObject;

/**
 * 充值中心
 */

public class RechargeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Card number input; onClick reads it and clear() empties it after a successful recharge.
	 */
	private EditText activity_recharge_et_phone;
	private EditText activity_recharge_et_account;
	private EditText activity_recharge_et_password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge2);
		setTitle("充值中心", R.drawable.ic_back_white, 0, this);
		activity_recharge_et_phone = (EditText)findViewById(R.id.activity_recharge_et_phone);
		activity_recharge_et_account = (EditText) findViewById(R.id.activity_recharge_et_account);
		activity_recharge_et_password = (EditText) findViewById(R.id.activity_recharge_et_password);
		
		
		findViewById(R.id.activity_recharge_tv_commit).setOnClickListener(this);
		findViewById(R.id.activity_recharge_tv_cancel).setOnClickListener(this);
		
		// The phone is prefilled from the stored user and cannot be edited, so the recharge
		// targets the current account number. onClick's emptiness check still catches a missing
		// stored phone.
		activity_recharge_et_phone.setText(UserData.getInstance().getPhone());
		activity_recharge_et_phone.setEnabled(false);
		activity_recharge_et_phone.setFocusable(false);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.activity_recharge_tv_cancel:
			finish();
			break;
		case R.id.activity_recharge_tv_commit:
			// The checks run in the order card, password, phone, so only the first empty field is
			// reported. They count raw characters, so input made only of spaces passes here and is
			// trimmed below.
			if (activity_recharge_et_account.length()==0) {
				showToast("卡号不能为空");
			}else if (activity_recharge_et_password.length()==0) {
				showToast("密码不能为空");
			}else if (activity_recharge_et_phone.length()==0) {
				showToast("充值账号不能为空");
			}else {
				final String account = activity_recharge_et_account.getText().toString().trim();
				final String password = activity_recharge_et_password.getText().toString().trim();
				String phone = activity_recharge_et_phone.getText().toString().trim();
				phone = Tools.filterNumber(phone);
				// Checked again because the earlier length check ran on unfiltered text, and
				// filterNumber's output decides what is sent.
				if (TextUtils.isEmpty(phone)) {
					showToast("手机号不能为空");
					return;
				}
				app_recharge(account, password, phone);
			}
			
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 充值
	 */
	private void app_recharge(final String card_id, final String card_pwd,final String phone) {
		// When offline, this shows the inherited network notice and sends no request.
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
				// The fixed type "1" is sent together with the card id, card password and phone as
				// request parameters.
				params2.put("type", "1");
				params2.put("card_id", card_id);
				params2.put("card_pwd", card_pwd);
				params2.put("phone", phone);
				return HttpRequest.requestAction2("app_recharge", params2);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				int error;
				try {
					// A missing "error" key counts as 1, a failure. A null result or a malformed
					// reply throws into the catch below, which only prints the trace, so no dialog
					// appears.
					error = result.isNull("error") ? 1 : result.getInt("error");
					System.out.print(result.toString());
					if (error == 0) {// 充值成功，弹出提示
						final String data = result.getString("data");
						CustomDialog dialog = new CustomDialog(RechargeActivity.this);
						dialog.setCancelable(true);
						dialog.setTitle("提示！");
						dialog.setMessage(data + "");
						dialog.setCancelButton(R.string.com_cancel);
						dialog.setOtherButtons(new String[] { "确定" });
						dialog.setListener(new CustomDialog.ActionListener() {
							@Override
							public void onClick(CustomDialog dialog,
									int buttonIndex) {
								// Only the OK button clears the card fields; any other button
								// leaves them filled.
								if(buttonIndex==CustomDialog.ACTION_OK)
								{
									clear();
								}
								
							}
						});
						dialog.show();
					} else {
						String msg;
						// msg is null when the server omits it, and the dialog is shown with that
						// value as is.
						msg = result.isNull("msg") ? null : result
								.getString("msg");
						CustomDialog dialog = new CustomDialog(RechargeActivity.this);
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
	
	/**
	 * Empties the card number and password but leaves the locked phone field, ready for another
	 * card.
	 */
	private void clear(){
		activity_recharge_et_account.setText("");
		activity_recharge_et_password.setText("");
	}
	
	
}
