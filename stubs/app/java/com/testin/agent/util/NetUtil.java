package com.testin.agent.util;

import android.content.Context;

/** Stand-in for the Testin SDK's network helper (see TestinAgent): its server can't be reached. */
public class NetUtil {
	public static boolean isConnected(Context context) {
		return false;
	}

	public static String buildUrl(String path) {
		return path;
	}
}
