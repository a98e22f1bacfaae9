package com.belroro.utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belroro.activity.MyApplication;

import java.io.File;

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
		// Keeps digits and plus only: "+86 138-0013-8000" ends as "13800138000".
		String n = s.replaceAll("[^0-9+]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("86") && n.length() == 13) {
			n = n.substring(2);
		}
		// Any plus left inside the number is dropped.
		return n.replace("+", "");
	}

	/**
	 * 手机号（11 位）或其前 7 位：返回前 7 位（归属地库的键），否则 null
	 */
	public static String isMobile7(String phone) {
		String n = filterNumber(phone);
		// Accepts 7 or 11 digits: "1380013" and "13800138000" both give "1380013".
		if (n == null || !n.matches("1[3-9]\\d{5}(\\d{4})?")) {
			return null;
		}
		return n.substring(0, 7);
	}

	/**
	 * 11 位手机号返回该号码，否则 null
	 */
	public static String isMobile(String phone) {
		// Not filtered first; the number must already be 11 bare digits.
		return phone != null && phone.matches("1[3-9]\\d{9}") ? phone : null;
	}

	/**
	 * 固话区号：01x、02x 为三位，其它 0 开头为四位；不是固话返回 null
	 */
	public static String isAreaNumber(String phone) {
		String n = filterNumber(phone);
		if (n == null || !n.matches("0[1-9]\\d{8,10}")) {
			return null;
		}
		// Second digit above '2' means a 4-digit code: "0755…" gives "0755", "010…" gives "010".
		return n.substring(0, n.charAt(1) > '2' ? 4 : 3);
	}

	/**
	 * 号码分段显示：手机 3-4-4，固话区号后空一格，其它不变
	 */
	public static String phoneSubsection(String number) {
		if (number == null || !number.matches("\\d+")) {
			return number;
		}
		if (number.startsWith("1")) {
			StringBuilder sb = new StringBuilder(number);
			// Insert at 7 first so the later insert at 3 does not shift it: "13800138000" becomes
			// "138 0013 8000".
			if (number.length() > 7) {
				sb.insert(7, ' ');
			}
			if (number.length() > 3) {
				sb.insert(3, ' ');
			}
			return sb.toString();
		}
		// Same area code length rule as isAreaNumber.
		int gap = number.length() > 1 && number.charAt(1) > '2' ? 4 : 3;
		if (number.startsWith("0") && number.length() > gap) {
			return number.substring(0, gap) + " " + number.substring(gap);
		}
		return number;
	}

	public static void writeLog(String msg) {
		Log.d("belroro", String.valueOf(msg));
	}

	/**
	 * 打开文件：安装包交给系统安装程序
	 */
	public static void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the app context, not an activity, starts it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		MyApplication.appContext.startActivity(intent);
	}
}
