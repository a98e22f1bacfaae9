package com.testin.agent.util;

import android.content.Context;

/** Stand-in for the Testin SDK's device facts (see TestinAgent): reports are only stored (mode 1). */
public class DeviceUtil {
	public static int getNetType(Context context) {
		return 0;
	}

	public static int getReportMode(Context context) {
		return 1;
	}
}
