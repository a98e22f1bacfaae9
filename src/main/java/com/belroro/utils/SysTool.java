package com.belroro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
		ConnectivityManager cm = (ConnectivityManager) MyApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 窗口高度乘以比例
	 */
	public static int getWindowsHeight(double ratio) {
		return (int) (MyApplication.appContext.getResources().getDisplayMetrics().heightPixels * ratio);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hidekeypad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 */
	public static void showkeypad(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}
}
