package com.belroro.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.entry.MyCommissions;
import com.belroro.entry.MyGain;
import com.belroro.entry.MyParent;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的提成：收益、余额、团队、推荐人、提成明细；提现和提现记录从这里进入
 */
public class MyBonusActivity extends BaseActivity implements View.OnClickListener {
	private TextView my_bonus, my_balance, Number_of_team;
	private TextView my_commend_name, tv_my_commned_phone, tv_my_commned_money;
	private LinearLayout ll_container;
	private MyGain myGain;
	private ArrayList<MyCommissions> list = new ArrayList<MyCommissions>();
	private String account;//提现账户
	private String username;
	private int account_state = -1;//-1 未绑定，0 审核中，1 已绑定，2 审核失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_of_my);
		setTitle("我的提成", R.drawable.ic_back_white, 0, this);
		my_bonus = (TextView) findViewById(R.id.my_bonus);
		my_balance = (TextView) findViewById(R.id.my_balance);
		Number_of_team = (TextView) findViewById(R.id.Number_of_team);
		my_commend_name = (TextView) findViewById(R.id.my_commend_name);
		tv_my_commned_phone = (TextView) findViewById(R.id.tv_my_commned_phone);
		tv_my_commned_money = (TextView) findViewById(R.id.tv_my_commned_money);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		findViewById(R.id.tv_Withdrawals).setOnClickListener(this);
		findViewById(R.id.tv_Present_record).setOnClickListener(this);
		get_user_divide();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_Withdrawals:
			// The withdraw button opens a screen chosen by account_state. Every branch finishes
			// this screen afterwards.
			if (account_state == 1) {
				intent = new Intent(this, WithdrawalsActivity.class);
				intent.putExtra("account", account);
				intent.putExtra("username", username);
			} else if (account_state == 0 || account_state == 2) {
				intent = new Intent(this, VerificationingActivity.class);
				intent.putExtra("account", account_state == 0 ? "支付宝验证已提交" : "审核失败");
				intent.putExtra("account1", account_state == 0 ? "正在审核中" : "");
			} else {
				intent = new Intent(this, VerificationActivity.class);
				intent.putExtra("title", "绑定支付宝");
				intent.putExtra("type", "1");
			}
			startActivity(intent);
			finish();
			break;
		case R.id.tv_Present_record:
			gotoActivity(Present_recordActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	private void get_user_divide() {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
			return;
		}
		new AsyncTask<Object, String, JSONObject>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog2("获取提成信息...");
			}

			@Override
			protected JSONObject doInBackground(Object... params) {
				ContentValues values = new ContentValues();
				values.put("belroro_id", UserData.getInstance().getBelroro_id());
				return HttpRequest.requestAction2("get_user_divide", values);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				String msg = null;
				try {
					// A null result throws and ends in the catch as a network-failure toast.
					if (!result.isNull("error") && result.getInt("error") == 0) {
						JSONObject data = result.getJSONObject("data");
						// parent may be absent. show() then displays "暂无推荐人" and an empty phone.
						JSONObject parent = data.optJSONObject("parent");
						myGain = new MyGain(data.getString("gain_total_amount"), data.getString("contribute_total_amount"),
								parent == null ? null : new MyParent(parent.getString("name"), parent.getString("phone")));
						myGain.setBalance(data.getString("balance"));
						myGain.setParent_1n(data.getInt("parent_1n"));
						myGain.setParent_2n(data.getInt("parent_2n"));
						myGain.setParent_3n(data.getInt("parent_3n"));
						// Without an account object, the account fields keep their previous
						// values. On a fresh screen that means state -1.
						JSONObject withdraw_account = data.optJSONObject("account");
						if (withdraw_account != null) {
							account = withdraw_account.getString("account");
							username = withdraw_account.getString("username");
							account_state = withdraw_account.getInt("state");
						}
						// The list is cleared before refilling, so a reload never duplicates rows.
						list.clear();
						JSONArray divide = data.getJSONArray("divide");
						for (int i = 0; i < divide.length(); i++) {
							JSONObject d = divide.getJSONObject(i);
							// The keys must match the server's field names exactly. A missing key
							// throws, and show() is then skipped.
							list.add(new MyCommissions(d.getString("order_id"), d.getString("ivide_total_money"),
									d.getString("parent_level"), d.getString("ivide_money")));
						}
						// Reached only when every field parsed. Any failure leaves the screen as
						// it was and shows a toast.
						show();
					} else {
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

	private void show() {
		my_bonus.setText("累计收益：￥" + myGain.getGain_total_amount());
		my_balance.setText("可提现余额：￥" + myGain.getBalance());
		// Team size is the sum of the three levels. For example, 3 + 5 + 2 shows "10人".
		Number_of_team.setText((myGain.getParent_1n() + myGain.getParent_2n() + myGain.getParent_3n()) + "人");
		MyParent parent = myGain.getMyParent();
		my_commend_name.setText(parent == null ? "暂无推荐人" : parent.getName());
		tv_my_commned_phone.setText(parent == null ? "" : parent.getPhone());
		tv_my_commned_money.setText("累计贡献：￥" + myGain.getContribute_total_amount());
		// Old rows are removed first, so a redraw replaces the list instead of adding to it.
		ll_container.removeAllViews();
		for (MyCommissions c : list) {
			View view = View.inflate(this, R.layout.item_my_commissions, null);
			((TextView) view.findViewById(R.id.tv_commissions_size)).setText("+￥" + c.getIvide_money());
			((TextView) view.findViewById(R.id.tv_commmisions_from)).setText("订单" + c.getOrder_id() + "（"
					+ c.getParent_level() + "级提成，订单金额￥" + c.getIvide_total_money() + "）");
			ll_container.addView(view);
		}
	}
}
