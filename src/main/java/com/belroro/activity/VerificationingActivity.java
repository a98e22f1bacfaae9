/*
 * Shows a status screen whose two lines come from the account and account1 extras, hiding the
 * second line when it is empty. When the first line equals the failure text, a red link appears
 * that reopens VerificationActivity with type 2 and closes this screen, while the back arrow goes
 * to MyBonusActivity instead.
 */
package com.belroro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroro.R;

public class VerificationingActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView textView1, textView2, textView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verificationing);
		setTitle("验证", R.drawable.ic_back_white, 0, this);
		Intent intent = getIntent();
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView1.setText(intent.getStringExtra("account"));
		textView2.setText(intent.getStringExtra("account1"));
		textView3.setOnClickListener(this);
		textView3.setTextColor(Color.RED);

		if (textView2.getText().equals("")) {
			textView2.setVisibility(View.GONE);
		}
		// textView3 becomes visible only on this exact match; otherwise its visibility is whatever
		// the layout sets.
		if (textView1.getText().equals("审核失败")) {
			textView3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			intent = new Intent(this, MyBonusActivity.class);
			startActivity(intent);
			break;
		case R.id.textView3:
			intent = new Intent(this, VerificationActivity.class);
			// type 2 is passed through as the submission type of the new verification attempt.
			intent.putExtra("title", "验证信息");
			intent.putExtra("type", "2");
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
