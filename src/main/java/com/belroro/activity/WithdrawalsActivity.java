/*
 * Collects an account number, a full name and an amount for a withdrawal request; the account and
 * name fields are prefilled from the "account" and "username" intent extras. The submit button
 * checks the input and then calls get_Alipay, which posts "app_user_withdraw" in an AsyncTask with
 * the timestamp, the user id and the amount. An "error" of "0" shows a success dialog, any other
 * value shows a failure dialog, and OK in either dialog opens MyBonusActivity and closes this
 * screen. The title's "修改" text opens VerificationActivity with type "2".
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import org.json.JSONObject;

//提现申请页面
public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener{
	private Intent intent;
	private EditText et_Alipay_number;
	private EditText et_Alipay_Fullname;
	private EditText et_Alipay_money;
	private Button bt_Alipay_Withdrawals;
	private TextView tv_Bonus;
	private View include_activity_title;
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		setTitle("提现",R.drawable.ic_back_white, 0, this);

		intent=getIntent();
			init();
	}

	private void init() {
		et_Alipay_number=(EditText) findViewById(R.id.et_Alipay_number);
		et_Alipay_number.setText(intent.getStringExtra("account"));
		
		et_Alipay_Fullname=(EditText) findViewById(R.id.et_Alipay_Fullname);
		et_Alipay_Fullname.setText(intent.getStringExtra("username"));
		
		et_Alipay_money=(EditText) findViewById(R.id.et_Alipay_money);
		bt_Alipay_Withdrawals=(Button) findViewById(R.id.bt_Alipay_Withdrawals);
		bt_Alipay_Withdrawals.setOnClickListener(this);
		
		include_activity_title=findViewById(R.id.include_activity_title);
		// The right-hand title text is found inside the included title layout and shown as an edit
		// link.
		tv_Bonus=(TextView) include_activity_title.findViewById(R.id.tv_Bonus);
		tv_Bonus.setText("修改");
		tv_Bonus.setOnClickListener(this);
		tv_Bonus.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_left:
			// Back closes this screen and opens MyBonusActivity explicitly, so the user lands on
			// the bonus screen rather than whatever started this one.
			finish();
			Intent intent=new Intent(this,MyBonusActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_Alipay_Withdrawals://提现按钮
			try {
				if(et_Alipay_money.getText().toString().equals("")){
					Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();					
				}else if(et_Alipay_Fullname.getText().toString().equals("")){
					Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The negated comparison also rejects NaN: "9.5" and "NaN" both fail, "10"
					// passes, and non-numeric text such as "abc" throws and shows "输入错误" from the
					// catch.
					if(!(Double.parseDouble(et_Alipay_money.getText().toString())>=10)){
						Toast.makeText(this, "金额不能低于10元", Toast.LENGTH_SHORT).show();
					}else{
						get_Alipay();
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "输入错误", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_Bonus:
			//跳转到身份确认
			 intent=new Intent(this,VerificationActivity.class);
			 intent.putExtra("title", "修改");
			 intent.putExtra("type", "2");
			 startActivity(intent);
			 finish();
			break;
		}
	}

	/**
	 * 支付宝提现申请接口
	 */
	private void get_Alipay() {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);//网络错误
		} else {
			AsyncTask<Object, String, JSONObject> asy = new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.net_request);
				}

				@Override
				protected JSONObject doInBackground(Object... params) {

					ContentValues cv = new ContentValues();
					cv.put("ts", SysTool.getTimestamp());
					cv.put("belroro_id", UserData.getInstance().getBelroro_id());
					// The amount is read from the EditText on the background thread and sent as
					// entered, not as the parsed double.
					cv.put("amount", et_Alipay_money.getText().toString());//金额
					return HttpRequest.requestAction2(
							"app_user_withdraw", cv);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result only dismisses the progress dialog; a response without an
					// "error" key throws inside the try and is silently ignored, so no dialog
					// appears.
					dismissProgressDialog();
					try {
						if (result != null) {
							if(result.getString("error").equals("0")){
								//弹出提示框
								CustomDialog dialog=new CustomDialog(WithdrawalsActivity.this);
									dialog.setCancelable(true);
									dialog.setTitle("提示！");
									dialog.setMessage("申请提现成功，系统将自动转到您的支付宝账户，请注意查收！");
									dialog.setCancelButton(R.string.com_cancel);
									dialog.setOtherButtons(new String[]{"确定"});
									dialog.setListener(new CustomDialog.ActionListener() {
										public void onClick(CustomDialog dialog, int buttonIndex) {
											if(buttonIndex==CustomDialog.ACTION_OK){
												Intent intent = new Intent(WithdrawalsActivity.this,
														MyBonusActivity.class);
												startActivity(intent);
												finish();
											}
										}
									});
									dialog.show();
							}else{
								CustomDialog dialog=new CustomDialog(WithdrawalsActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("提示！");
								dialog.setMessage("提现失败！");
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new String[]{"确定"});
								dialog.setListener(new CustomDialog.ActionListener() {
									public void onClick(CustomDialog dialog, int buttonIndex) {
										if(buttonIndex==CustomDialog.ACTION_OK){
											Intent intent = new Intent(WithdrawalsActivity.this,
													MyBonusActivity.class);
											startActivity(intent);
											finish();
										}
									}
								});
								dialog.show();
							}
						}
					} catch (Exception e) {
					}
				}
			};
			asy.execute("");
		}

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
