/*
 * Stand-in for the Alipay SDK's demo screen (payment is a billing service and is not rebuilt
 * here). It pays nothing: it says so and closes.
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class PayDemoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "支付宝示例不可用", Toast.LENGTH_SHORT).show();
		finish();
	}
}
