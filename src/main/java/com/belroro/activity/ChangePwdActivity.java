/*
 * Lets the user change their password. onClick checks the three fields in a fixed order and toasts
 * the first rule that fails; only when every rule passes does it call app_modify_pwd with the
 * trimmed old and new values. That method hashes both with MD5 on a background thread, posts them
 * as the "app_modify_pwd" action, and shows a dialog. On success the dialog's OK closes the
 * screen; on failure it shows the server's message.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belroro.R;
import com.belroro.request.HttpRequest;
import com.belroro.utils.MD5;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
	/** 旧密码 **/
	private EditText et_old_pwd;
	/** 新密码 **/
	private EditText et_new_pwd;
	/** 确认新密码 **/
	private EditText et_new_pwd_again;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		setTitle("修改密码", R.drawable.ic_back_white, 0, this);
		initView();
	}

	private void initView() {
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd_again = (EditText) findViewById(R.id.et_new_pwd_again);
		findViewById(R.id.tv_change_pwd_complete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_change_pwd_complete:
			// The emptiness and length rules count untrimmed characters, while the equality rules
			// compare trimmed text. So a new password "abc123" and a confirmation " abc123 " count
			// as matching.
			if (et_old_pwd.length() == 0) {
				showToast("请输入旧密码");
			} else if (et_new_pwd.length() == 0) {
				showToast("请输入新密码");
			} else if (et_new_pwd_again.length() == 0) {
				showToast("请再次输入新密码");
			} else if (!(et_new_pwd_again.getText().toString().trim().equals(
					et_new_pwd.getText().toString().trim()))) {
				showToast("请保持设置的新密码一致");
			} else if (et_old_pwd.getText().toString().trim().equals(et_new_pwd.getText().toString().trim())) {
				showToast("新密码不能与旧密码一致");
			}else if(et_new_pwd.length() <6){
				showToast("密码长度不能小于6位数");
			}else {
				String oldpwd = et_old_pwd.getText().toString().trim();
				String newpwd = et_new_pwd.getText().toString().trim();
				app_modify_pwd(oldpwd, newpwd);
			}
			break;
		default:
			break;
		}
	}

	/** 修改密码 **/
	private void app_modify_pwd(final String oldpwd, final String newpwd) {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					// If getMD5 throws, both values stay null and the request is still sent with
					// them.
					String oldpwd1 = null;
					String newpwd1 = null;
					try {
						oldpwd1 = MD5.getMD5(oldpwd);
						newpwd1 = MD5.getMD5(newpwd);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					values.put("oldpwd",oldpwd1);
					values.put("newpwd", newpwd1);
					return HttpRequest.requestAction2("app_modify_pwd",
							values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					try {
						// A missing "error" counts as 1 and takes the failure branch.
						int error = result.isNull("error") ? 1 : result
								.getInt("error");
						// Prints the raw response to standard output.
						System.out.print(result.toString());
						if (error == 0) {
							CustomDialog dialog1 = new CustomDialog(ChangePwdActivity.this);
							dialog1.setCancelable(true);
							dialog1.setTitle("提示！");
							dialog1.setMessage("密码修改成功！");
							dialog1.setCancelButton(R.string.com_cancel);
							dialog1.setOtherButtons(new String[] { "确定" });
							dialog1.setListener(new CustomDialog.ActionListener() {
								@Override
								public void onClick(CustomDialog dialog,
										int buttonIndex) {
									switch (buttonIndex) {
									// Only the OK action closes the screen; the cancel button
									// leaves the form open.
									case CustomDialog.ACTION_OK:
										finish();
										break;

									default:
										break;
									}
								}
							});
							dialog1.show();
						} else {
							// The dialog shows the server's "msg", or null when the field is
							// absent; its listener ignores the button pressed.
							String reason = result.isNull("msg") ? null : result
									.getString("msg");
							CustomDialog dialog1 = new CustomDialog(ChangePwdActivity.this);
							dialog1.setCancelable(true);
							dialog1.setTitle("提示！");
							dialog1.setMessage(reason);
							dialog1.setCancelButton(R.string.com_cancel);
							dialog1.setOtherButtons(new String[] { "确定" });
							dialog1.setListener(new CustomDialog.ActionListener() {
								@Override
								public void onClick(CustomDialog dialog,
										int buttonIndex) {
								}
							});
							dialog1.show();
						}
					} catch (Exception e) {
						// Exceptions, including one from a null result, are only printed, after
						// the progress dialog has already been closed.
						e.printStackTrace();
					}
				}

				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.net_request);
				}

			}.execute();
		}
	}

	/**
	 * Empties all three password fields.
	 */
	private void clear() {
		et_old_pwd.setText("");
		et_new_pwd.setText("");
		et_new_pwd_again.setText("");
	}

}
