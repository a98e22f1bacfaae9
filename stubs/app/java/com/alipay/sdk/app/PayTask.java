/*
 * Stand-in for the Alipay SDK's PayTask (payment is a billing service and is not rebuilt here).
 * It takes no money and opens no cashier: every payment answers unpaid (resultStatus "6001",
 * cancelled), except the one payment after a test's own call to payNext().
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static boolean nextPaid;

	public PayTask(Activity activity) {
	}

	/** Pays orderInfo; the reply keys are resultStatus ("9000" paid), result and memo. */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		// isShowPayLoading is ignored here; in the Alipay SDK it controls a loading view.
		boolean paid;
		synchronized (PayTask.class) {
			paid = nextPaid;
			nextPaid = false;
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paid ? "9000" : "6001");
		result.put("result", paid ? orderInfo : "");
		result.put("memo", paid ? "" : "用户中途取消");
		return result;
	}

	/** For tests only: the next payment answers paid. */
	public static synchronized void payNext() {
		nextPaid = true;
	}
}
