package com.belroro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belroro.R;
import com.belroro.data.UserData;

/**
 * 登录：已保存账号时直接进入首页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phone;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved login skips the form. It returns before setContentView, so no views are looked
		// up.
		if (UserData.getInstance().isLogin()) {
			gotoActivity(MainActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.activity_login1);
		phone = (EditText) findViewById(R.id.et_login_phone);
		password = (EditText) findViewById(R.id.et_login_pwd);
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.bt_forget).setOnClickListener(this);
		findViewById(R.id.bt_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// The empty check is on the raw text. Trimming happens only when sending, so a field
			// of spaces passes and is sent empty.
			if (phone.length() == 0) {
				showToast("请输入手机号码");
			} else if (password.length() == 0) {
				showToast("请输入密码");
			} else {
				loginAction(phone.getText().toString().trim(), password.getText().toString().trim());
			}
			break;
		case R.id.bt_forget:
			gotoActivity(ResetPwdActivity.class);
			break;
		case R.id.bt_register:
			gotoActivity(RegisterActivity.class);
			break;
		}
	}
}
