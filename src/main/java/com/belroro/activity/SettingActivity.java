/*
 * Settings screen: a toggle stores an "open" or "close" flag in UserData, and rows lead to
 * password change, contact backup, cache clearing and logout. The back icon and every row send
 * their clicks to onClick, which routes them by view id.
 */
package com.belroro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.widget.CustomDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle("设置", R.drawable.ic_back_white, 0, this);

		findViewById(R.id.setting_for_change_pwd).setOnClickListener(this);
		findViewById(R.id.setting_exit).setOnClickListener(this);
		findViewById(R.id.setting_for_contact_save).setOnClickListener(this);
		findViewById(R.id.setting_for_clear).setOnClickListener(this);

		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		// The saved state is applied before the listener is attached, so restoring it does not
		// write back to UserData.
		if ("open".equals(UserData.getInstance().getOpen())) {
			toggleButton.setChecked(true);

		}
		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The flag is stored as a string, not a boolean; any saved value other
						// than "open" shows the toggle off.
						if (isChecked) {
							UserData.getInstance().setOpen("open");
						} else {
							UserData.getInstance().setOpen("close");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.setting_for_contact_save:
			gotoActivity(BackContactActivity.class); // 备份通讯录
			break;
		case R.id.setting_for_change_pwd:
			gotoActivity(ChangePwdActivity.class);
			break;
		case R.id.setting_for_clear:
			clear();
			break;
		case R.id.setting_exit:
			// Logout order: MyApplication.exit runs first, then the user data is cleared, then the
			// login screen opens.
			MyApplication.getInstance().exit();
			UserData.getInstance().clear();
			gotoActivity(LoginActivity.class);
			break;
		default:
			break;
		}

	}

	/**
	 * Clears cached data through UserData.clear_inside, then shows a confirmation dialog whose
	 * listener does nothing for any button.
	 */
	private void clear() {
		UserData.getInstance().clear_inside();
		CustomDialog customDialog = new CustomDialog(this);
		customDialog.setCancelable(true);
		customDialog.setTitle("提示！");
		customDialog.setMessage("数据缓存已清理完成！");
		customDialog.setCancelButton(R.string.com_cancel);
		customDialog.setOtherButtons(new String[] { "确定" });
		customDialog.setListener(new CustomDialog.ActionListener() {

			@Override
			public void onClick(CustomDialog dialog, int buttonIndex) {
			}
		});
		customDialog.show();

	}

}
