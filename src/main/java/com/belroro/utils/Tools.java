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

	/**
	 * 打开文件：安装包交给系统安装程序
	 */
	public static void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		MyApplication.appContext.startActivity(intent);
	}
}
