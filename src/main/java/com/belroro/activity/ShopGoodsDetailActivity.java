/*
 * Loads a goods description from the server for the goods id passed in the intent, and titles the
 * screen with the goods name or a fixed title when none is given. get_goods_desc runs the request
 * on an AsyncTask and handles the JSON reply on the UI thread.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import org.json.JSONObject;

public class ShopGoodsDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_img_detail);

		String goods_name = getIntent().getStringExtra("goods_name");
		if (goods_name != null) {
			setTitle(goods_name, R.drawable.ic_back_white, 0, this);
		} else {
			setTitle("商品图文详情", R.drawable.ic_back_white, 0, this);
		}
		// -1 marks a missing id, in which case no request is made.
		int goods_id = getIntent().getIntExtra("goods_id", -1);
		if (goods_id != -1) {
			get_goods_desc(goods_id);
		}

	}

	@Override
	public void onClick(View v) {

	}

	private void get_goods_desc(final int goods_id) {
		// Without a network nothing is requested and no message is shown.
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {

				@Override
				protected void onPreExecute() {
					// 在doInBackground方法执行之前执行
				}

				@Override
				protected JSONObject doInBackground(Object... params) {

					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("goods_id", goods_id + "");
					// Sends the user's belroro_id and the goods id, as text, to the get_goods_desc
					// action.
					return HttpRequest.requestAction2("get_goods_desc", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						String errorMessage = null;
						int errorNum = 0;
						try {
							errorNum = result.isNull("error") ? 1 : result
									.getInt("error");
							if (errorNum == 0) {
								// A successful reply is only printed to standard output; nothing
								// on screen changes.
								System.out.println("data" + result.toString());
							} else {
								errorMessage = result.isNull("msg") ? null
										: result.getString("msg");
							}
						} catch (Exception e) {
							errorMessage = "网络连接失败";
							e.printStackTrace();
						}
						// A toast needs both a message and a nonzero error: if reading error
						// throws, errorNum stays 0 and the fallback text is not shown.
						if ((errorMessage != null) && (errorNum != 0)) {
							showToast(errorMessage);
						}
					}
				}

			}.execute();
		}
	}

}
