package com.belroro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belroro.R;

/**
 * 修改昵称：编辑传入的 "nickname"，保存时带回（RESULT_OK），返回则取消
 */
public class NickNameEditActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit_nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_edit);
		setTitle("修改昵称", R.drawable.ic_back_white, 0, this);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		String nickname = getIntent().getStringExtra("nickname");
		if (nickname != null) {
			edit_nickname.setText(nickname);
			edit_nickname.setSelection(nickname.length());
		}
		findViewById(R.id.save).setOnClickListener(this);
		// Default result is cancel, so leaving by the title back button or system back returns
		// RESULT_CANCELED with no data.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.save:
			String nickname = edit_nickname.getText().toString().trim();
			// The text is trimmed first, so a name of only spaces counts as empty and is rejected.
			if ("".equals(nickname)) {
				showToast("请输入昵称");
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("nickname", nickname));
			finish();
			break;
		}
	}
}
