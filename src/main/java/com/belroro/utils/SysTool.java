package com.belroro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belroro.activity.MyApplication;

/**
 * 系统工具
 */
public class SysTool {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		// True for any connected network type, as reported by getNetExtra.
		return getNetExtra() != 0;
	}

	/**
	 * 窗口高度乘以比例
	 */
	public static int getWindowsHeight(double ratio) {
		// The cast truncates: ratio 0.5 on a 1919-pixel-high screen gives 959.
		return (int) (MyApplication.appContext.getResources().getDisplayMetrics().heightPixels * ratio);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hidekeypad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 */
	public static void showkeypad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	/**
	 * 窗口宽度乘以比例
	 */
	public static int getWindowsWidth(double ratio) {
		return (int) (MyApplication.appContext.getResources().getDisplayMetrics().widthPixels * ratio);
	}

	/**
	 * 请求参数 ts：当前时间（秒）
	 */
	public static String getTimestamp() {
		// Integer division drops milliseconds: 1700000000999 becomes "1700000000".
		return "" + System.currentTimeMillis() / 1000;
	}

	/**
	 * 版本名称
	 */
	public static String getVersionName(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 存储卡是否可用
	 */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 当前网络：1 WIFI，2 手机网络，0 无网络
	 */
	public static int getNetExtra() {
		// Needs MyApplication.appContext to be set before any call.
		ConnectivityManager cm = (ConnectivityManager) MyApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than WIFI counts as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
