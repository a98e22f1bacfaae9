package com.belroro.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.testin.agent.TestinAgent;
import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.helper.DownloadManager;
import com.belroro.request.HttpRequest;
import com.belroro.utils.MD5;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * 所有界面的基类：标题栏、提示、进度框、跳转
 */
public class BaseActivity extends FragmentActivity {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every screen registers here and is removed in onDestroy. Subclasses must call super in
		// both.
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so no dialog window outlives its
		// activity.
		dismissProgressDialog();
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void setTitle(int title, int leftIcon, int rightIcon, View.OnClickListener l) {
		setTitle(getString(title), leftIcon, rightIcon, l);
	}

	/**
	 * 标题栏：文字、左边返回图标（点击交给 l），右边图标为 0 时不显示
	 */
	public void setTitle(String title, int leftIcon, int rightIcon, View.OnClickListener l) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		ImageView left = (ImageView) findViewById(R.id.iv_title_left);
		left.setImageResource(leftIcon);
		left.setOnClickListener(l);
		// With rightIcon 0 the right view keeps its layout state. Both icons share l, so handlers
		// must tell them apart by view id.
		if (rightIcon != 0) {
			ImageView right = (ImageView) findViewById(R.id.iv_title_right);
			right.setImageResource(rightIcon);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(l);
		}
	}

	public void showToast(final String msg) {
		// Posting to the UI thread lets this be called from background code.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showProgressDialog(int msg) {
		showProgressDialog2(getString(msg));
	}

	public void showProgressDialog2(String msg) {
		// Only one progress dialog exists at a time; a new one replaces the old. It is cancelable,
		// so the back key can close it while the request keeps running.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(this, null, msg, true, true);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 没有网络：提示，可去设置网络；finish 为 true 时关闭本界面
	 */
	public void showNetworkException(final boolean finish) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.net_error);
		dialog.setMessage(R.string.network_not_connected);
		dialog.setCancelButton(R.string.com_cancel);
		dialog.setOtherButtons(R.string.net_set);
		dialog.setListener(new CustomDialog.ActionListener() {
			@Override
			public void onClick(CustomDialog dialog, int actionId) {
				if (actionId == CustomDialog.ACTION_OK) {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
				// finish is applied after whatever action the listener receives, not only after
				// opening settings.
				if (finish) {
					finish();
				}
			}
		});
		dialog.show();
	}

	public void gotoActivity(Class<?> cls) {
		gotoActivity(new Intent(this, cls));
	}

	public void gotoActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * 新版本提示：比当前版本新时提示下载安装（强制更新不能取消），否则手动检查时提示已是最新
	 */
	public void showNewVersion(boolean isAuto, String newVer, String info, final String url, boolean force) {
		// A null url or a version that is not newer counts as up to date. Only a manual check
		// (isAuto false) tells the user.
		if (url == null || !isNewer(newVer, SysTool.getVersionName(this))) {
			if (!isAuto) {
				showToast(getString(R.string.get_new));
			}
			return;
		}
		CustomDialog dialog = new CustomDialog(this);
		// A forced update has no cancel button and ignores the back key.
		dialog.setCancelable(!force);
		dialog.setTitle(getString(R.string.title_new_version) + " " + newVer);
		dialog.setMessage(info == null ? "" : info);
		if (!force) {
			dialog.setCancelButton(R.string.com_cancel);
		}
		dialog.setOtherButtons(R.string.down_and_install);
		dialog.setListener(new CustomDialog.ActionListener() {
			@Override
			public void onClick(CustomDialog dialog, int actionId) {
				if (actionId != CustomDialog.ACTION_OK) {
					return;
				}
				// The two error results give a toast. Any other result opens the progress screen.
				int rs = DownloadManager.getInstace().startDownload(url, null);
				if (rs == DownloadManager.RESULT_NOSDCARD) {
					showToast("存储卡不可用，无法下载");
				} else if (rs == DownloadManager.RESULT_ERRORURL) {
					showToast("下载地址错误");
				} else {
					gotoActivity(DownloadedActivity.class);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 版本号逐段比较，如 3.3.0.0 比 3.2.5.0 新
	 */
	private static boolean isNewer(String ver, String current) {
		String[] a = ver.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	/**
	 * 登陆动作
	 */
	protected void loginAction(final String phone, final String password) {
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
				ContentValues params2 = new ContentValues();
				params2.put("phone", phone);
				String pwd = null;
				try {
					// If MD5 is unavailable, pwd stays null and is sent that way.
					pwd = MD5.getMD5(password);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				params2.put("pwd", pwd);
				return HttpRequest.requestAction2("app_login", params2);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				dismissProgressDialog();
				String msg = null;
				int error = 1;
				try {
					// A missing error field counts as failure. A null result throws and ends in
					// the catch.
					error = result.isNull("error") ? 1 : result
							.getInt("error");
					System.out.print(result.toString());
					if (error == 0) {// 登录成功，跳转到首页
						TestinAgent.setUserInfo(phone);
						JSONObject data = result.getJSONObject("data");
						String belroro_id = data.isNull("belroro_id") ? null
								: data.getString("belroro_id");
						String seller_user_id = data.isNull("seller_user_id") ? null
								: data.getString("seller_user_id");

						UserData.getInstance().save(phone, belroro_id,
								password, seller_user_id);
						gotoActivity(MainActivity.class);
						finish();
					} else {
						msg = result.isNull("msg") ? null : result
								.getString("msg");
					}
				} catch (Exception e) {
					msg = "网络连接失败";
					e.printStackTrace();
				}
				// If parsing fails after error was read as 0, the toast is suppressed and nothing
				// is shown.
				if (msg != null && error != 0) {
					showToast(msg);
				}
			}
		}.execute();
	}
}
