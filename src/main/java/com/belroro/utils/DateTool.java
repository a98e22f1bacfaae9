package com.belroro.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期显示
 */
public class DateTool {

	/**
	 * 通话记录时间：今天显示时分，昨天显示“昨天”，今年显示月日，更早显示年月日
	 */
	public static String dfCallLog(long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		String pattern = "yyyy-MM-dd";
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Compares days within the same calendar year only; a time on 31 December of last year
			// shows the full date, not "昨天".
			int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
			if (days == 1) {
				return "昨天";
			}
			pattern = days == 0 ? "HH:mm" : "MM-dd";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}
}
