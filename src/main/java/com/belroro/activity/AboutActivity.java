/*
 * Shows an about screen with the installed version and fixed contact texts, and asks the server
 * for a newer version when the update row is tapped. onCreate fills the text views and wires the
 * clicks, onClick sends the title's left icon to finish and the update row to app_version, and
 * app_version runs one background request. A successful reply goes to showNewVersion; a server
 * error shows the server's message as a toast, and a parse failure shows a fixed error text.
 */
package com.belroro.activity;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.request.HttpRequest;
import com.belroro.utils.SysTool;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		setTitle(R.string.about_title, R.drawable.ic_back_white, 0, this);

		// The version name is kept in the static HttpRequest.VERSION, so code that reads that
		// field gets it too, and is then formatted into the about_version template.
		HttpRequest.VERSION = SysTool.getVersionName(this);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(String.format(
				getResources().getString(R.string.about_version),
				HttpRequest.VERSION));

		TextView tv_servicer = (TextView) findViewById(R.id.tv_servicer);
		tv_servicer.setText(getResources().getString(R.string.about_phone));
		TextView tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_qq.setText(getResources().getString(R.string.about_qq));
		TextView tv_web = (TextView) findViewById(R.id.tv_web);
		tv_web.setText(getResources().getString(R.string.about_web));

		findViewById(R.id.tv_servicer).setOnClickListener(this);
		findViewById(R.id.update_version).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.update_version:
			app_version();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取版本更新
	 */
	private void app_version() {
		// Without a network nothing happens at all: no dialog, no request and no toast.
		if (SysTool.isNetworkAvailable()) {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.net_request);
				}

				@Override
				protected JSONObject doInBackground(Object... arg0) {
					ContentValues params = new ContentValues();
					return HttpRequest.requestAction2("app_version", params);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					// A null result from requestAction2 ends quietly once the dialog is gone.
					if (result != null) {
						String message = null;
						try {
							// A missing error field counts as failure (1); only 0 means success.
							int error = result.isNull("error") ? 1
									: result.getInt("error");
							System.out.println("re" + result.toString());
							if (error == 0) {
								JSONObject data = result.getJSONObject("data");
								// When the server omits them, new_ver falls back to empty text,
								// info to null and force to false.
								String new_ver = data.isNull("new_ver") ? ""
										: data.getString("new_ver");
								String info = data.isNull("info") ? null
										: data.getString("info");
								boolean must_install = data.isNull("force") ? false
										: data.getBoolean("force");
								// The download url may be null.
								String url = data.isNull("url") ? null : data
										.getString("url");
								// The success path leaves message null, so no toast follows.
								showNewVersion(false, new_ver, info, url,
										must_install);
							} else {
								message = result.isNull("msg") ? null : result
										.getString("msg");
							}
						} catch (Exception e) {
							// Any parse failure, such as a missing data object, shows this fixed
							// text instead of the server message.
							message = "网络连接失败";
							e.printStackTrace();
						}
						if (message != null) {
							showToast(message);
						}
					}
				}
			}.execute();
		}
	}
}
