package com.testin.agent.util;

import android.util.Log;

/** Stand-in for the Testin SDK's exception helper (see TestinAgent). */
public class ExceptionUtil {
	public static void init(Long time) {
	}

	public static String stackTraceOf(Throwable e) {
		return Log.getStackTraceString(e);
	}
}
