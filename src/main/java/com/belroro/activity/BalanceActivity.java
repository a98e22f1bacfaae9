package com.belroro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import org.json.JSONObject;

/**
 * 话费余额：账户、余额、状态、有效期，可去充值
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_account;
	private TextView tv_balance;
	private TextView tv_status;
	private TextView tv_timelimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		setTitle("话费余额", R.drawable.ic_back_white, 0, this);
		tv_account = (TextView) findViewById(R.id.activity_balance_tv_account);
		tv_balance = (TextView) findViewById(R.id.activity_balance_tv_balance);
		tv_status = (TextView) findViewById(R.id.activity_balance_tv_status);
		tv_timelimit = (TextView) findViewById(R.id.activity_balance_tv_timelimit);
		findViewById(R.id.bt_recharge).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is fetched on every resume, so returning from a recharge screen shows the
		// current value.
		get_balance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.bt_recharge:
			CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle("充值");
			dialog.setCancelButton(R.string.com_cancel);
			dialog.setOtherButtons("充值卡充值", "在线充值");
			dialog.setListener(new CustomDialog.ActionListener() {
				@Override
				public void onClick(CustomDialog dialog, int actionId) {
					// Any other action, such as cancel, does nothing here.
					if (actionId == CustomDialog.ACTION_OK) {
						gotoActivity(RechargeActivity.class);
					} else if (actionId == CustomDialog.ACTION_OTHER) {
						gotoActivity(RechargeSelectActivity.class);
					}
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	private void get_balance() {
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
				return HttpRequest.requestAction(HttpRequest.get_balance, UserData.getInstance().getBelroro_id(),
						UserData.getInstance().getToken());
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				String msg = null;
				try {
					// A null result throws here and ends in the catch, which shows the
					// network-failure toast.
					if (result.optInt("success") == 1) {
						// All four fields are required. If a later one is missing, the labels
						// already set keep their new text, and the toast still shows.
						String balance = result.getString("balance");
						tv_account.setText("账户：" + result.getString("account"));
						tv_balance.setText("余额：" + balance + "元");
						tv_status.setText("状态：" + result.getString("status"));
						tv_timelimit.setText("有效期至：" + result.getString("timelimit"));
					} else {
						// A failure without msg shows nothing.
						msg = result.isNull("msg") ? null : result.getString("msg");
					}
				} catch (Exception e) {
					msg = "网络连接失败";
					e.printStackTrace();
				}
				if (msg != null) {
					showToast(msg);
				}
			}
		}.execute();
	}
}
