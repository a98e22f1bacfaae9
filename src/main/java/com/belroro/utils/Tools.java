package com.belroro.utils;

import android.util.Log;

/**
 * 号码与日志工具
 */
public class Tools {

	/**
	 * 号码规整：去掉空格、横线、+86/86 前缀和其它非数字
	 */
	public static String filterNumber(String s) {
		if (s == null) {
			return null;
		}
		String n = s.replaceAll("[^0-9+]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("86") && n.length() == 13) {
			n = n.substring(2);
		}
		return n.replace("+", "");
	}

	public static void writeLog(String msg) {
		Log.d("belroro", String.valueOf(msg));
	}
}
