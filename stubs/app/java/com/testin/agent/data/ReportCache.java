package com.testin.agent.data;

import android.content.Context;

import com.testin.agent.json.JsonParams;

/** Stand-in for the Testin SDK's report cache (see TestinAgent): nothing is ever pending. */
public class ReportCache {
	public ReportCache(Context context) {
	}

	public JsonParams getPending() {
		return null;
	}

	public void setSent(int id) {
	}

	public void setFailed(int id) {
	}
}
