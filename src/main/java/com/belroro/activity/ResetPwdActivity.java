/*
 * Lets a user reset a password by phone: one button asks the server to text a verification code,
 * and the submit action sends the phone, the code and the hashed new password. Both requests run
 * as AsyncTasks that show a progress dialog first and then report the server's error and msg
 * fields in a dialog. The code request stores the returned data in rand_id, and the reset request
 * sends it along when present, so the code should be requested before resetting. A Timer
 * re-enables the code button 60 seconds after each request.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belroro.R;
import com.belroro.request.HttpRequest;
import com.belroro.utils.MD5;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone,et_new_pwd,et_new_pwd_again,et_reset_code;
	private Button bt_recode;
	/**
	 * Static, so the value from the last successful code request outlives this activity instance;
	 * it is read by app_reset_pwd on its worker thread and stays null until a code request
	 * succeeds.
	 */
	private static String rand_id;
	/**
	 * One timer per activity; it runs myTask on its own background thread and is cancelled in
	 * onDestroy, which also drops a pending countdown.
	 */
	Timer timer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		setTitle("重置密码", R.drawable.ic_back_white, 0, this);
		et_phone = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd =  (EditText)findViewById(R.id.et_new_pwd);
		et_new_pwd_again = (EditText)findViewById(R.id.et_new_pwd_again);
		et_reset_code = (EditText)findViewById(R.id.et_reset_code);
		findViewById(R.id.tv_change_pwd_complete).setOnClickListener(this);
		bt_recode = (Button)findViewById(R.id.get_recode);
		bt_recode.setOnClickListener(this);
	}
	private void changeState(){
		// myTask calls this from the timer thread, so the view change is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(bt_recode != null){
					bt_recode.setText("获取验证码");
					bt_recode.setClickable(true);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_pwd_complete:
			// Checks run in order and only the first failure is shown. The match and length checks
			// use trimmed text, so "  12345 " becomes "12345", length 5, and is refused.
			if(et_phone.length() == 0)
				showToast("请输入手机号");
			else if(et_reset_code.length() == 0)
				showToast("请输入验证码");
			else if(et_new_pwd.length() == 0)
				showToast("请输入新密码");
			else if(et_new_pwd_again.length() == 0)
				showToast("请再次输入新密码");
			else if(!et_new_pwd_again.getText().toString().trim().equals(et_new_pwd.getText().toString().trim()))
				showToast("请保持设置的新密码一致");
			else if(et_new_pwd.getText().toString().trim().length() < 6)
				showToast("密码长度不能小于6位数");
			else{
				String phone = et_phone.getText().toString().trim();
				String pwd = et_new_pwd.getText().toString().trim();
				String rcode = et_reset_code.getText().toString().trim();
				app_reset_pwd(phone,pwd,rcode);
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.get_recode:
			// Counts raw characters, so spaces count toward the 11.
			if(et_phone.length() != 11)
				showToast("请输入正确手机号");
			else{
				bt_recode.setClickable(false);
				bt_recode.setText("60秒后可再次获取");
				// The button is locked and the 60000 ms countdown started before get_rcode checks
				// the network, so the button stays locked for a minute even when no request is
				// sent.
				timer.schedule(new myTask(), 60000);
				get_rcode(et_phone.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}

	
	private void get_rcode(final String phone){
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, JSONObject>(){

			@Override
			protected JSONObject doInBackground(final Object... params) {
				ContentValues values = new ContentValues();
				values.put("phone", phone);
				values.put("type", "2");
				return HttpRequest.requestAction2("get_rcode", values);
			}
			
			protected void onPostExecute(JSONObject result){
				dismissProgressDialog();
				try {
					// A missing error field counts as 1, so only an explicit 0 is success; any
					// exception, such as from a null result, is only printed after the progress
					// dialog is already gone.
					int error = result.isNull("error")?1:result.getInt("error");
					if(error == 0){
						// Kept for app_reset_pwd; a success response without data sets it back to
						// null.
						rand_id = result.isNull("data")?null:result.getString("data");
						CustomDialog dialog = new CustomDialog(ResetPwdActivity.this);
						dialog.setCancelable(true);
						dialog.setTitle("提示！");
						dialog.setMessage("短信验证码发送成功。请注意查收！");
						dialog.setCancelButton(R.string.com_cancel);
						dialog.setOtherButtons(new String[]{"确定"});
						dialog.setListener(new CustomDialog.ActionListener() {
							@Override
							public void onClick(CustomDialog dialog, int buttonIndex) {
							}
						});
						dialog.show();
					}else{
						String reason = result.isNull("msg")?null:result.getString("msg");
						CustomDialog dialog = new CustomDialog(ResetPwdActivity.this);
						dialog.setCancelable(true);
						dialog.setTitle("提示！");
						dialog.setMessage(reason);
						dialog.setCancelButton(R.string.com_cancel);
						dialog.setOtherButtons(new String[]{"确定"});
						dialog.setListener(new CustomDialog.ActionListener() {
							@Override
							public void onClick(CustomDialog dialog, int buttonIndex) {
							}
						});
						dialog.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.net_request);
			}
			
		}.execute();
		
	}

	private void app_reset_pwd(final String phone,final String pwd,final String rcode){
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, JSONObject>(){

			@Override
			protected JSONObject doInBackground(final Object... params) {
				ContentValues values = new ContentValues();
				values.put("phone", phone);
				String newpwd = null;
				try {
					// If MD5 is unavailable the exception is printed and newpwd is put as null.
					newpwd = MD5.getMD5(pwd);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				values.put("newpwd", newpwd);
				// Only sent once a code request has returned data.
				if(rand_id != null)
				values.put("rand_id", rand_id);
				values.put("rcode", rcode);
				return HttpRequest.requestAction2("app_reset_pwd", values);
			}
			
			protected void onPostExecute(JSONObject result){
				dismissProgressDialog();
				try {
					int error = result.isNull("error")?1:result.getInt("error");
					System.out.print(result.toString());
					if(error == 0){
						CustomDialog dialog = new CustomDialog(ResetPwdActivity.this);
						dialog.setCancelable(true);
						dialog.setTitle("提示！");
						dialog.setMessage("密码重置成功！");
						dialog.setCancelButton(R.string.com_cancel);
						dialog.setOtherButtons(new String[]{"确定"});
						dialog.setListener(new CustomDialog.ActionListener() {
							@Override
							public void onClick(CustomDialog dialog, int buttonIndex) {
								// Only the OK button closes the screen; cancel leaves the form as
								// it is.
								if(buttonIndex == CustomDialog.ACTION_OK){
									finish();
								}
							}
						});
						dialog.show();
					}else{
						String reason = result.isNull("msg")?null:result.getString("msg");
						CustomDialog dialog = new CustomDialog(ResetPwdActivity.this);
						dialog.setCancelable(true);
						dialog.setTitle("提示！");
						dialog.setMessage(reason);
						dialog.setCancelButton(R.string.com_cancel);
						dialog.setOtherButtons(new String[]{"确定"});
						dialog.setListener(new CustomDialog.ActionListener() {
							@Override
							public void onClick(CustomDialog dialog, int buttonIndex) {
							}
						});
						dialog.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.net_request);
			}
			
		}.execute();
		
	}

	
	private void clear() {
		et_phone.setText("");
		et_new_pwd.setText("");
		et_new_pwd_again.setText("");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so myTask cannot touch the views after the activity is gone.
		timer.cancel();
	}
	class myTask extends TimerTask {
		@Override
		public void run() {
			changeState();
		}
	}
}
