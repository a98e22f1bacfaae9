package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.data.CrashInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Testin SDK's crash store (see TestinAgent): crashes are kept in memory. */
public class CrashRecorder {
	public static final List<CrashInfo> saved = new ArrayList<CrashInfo>();

	public static CrashInfo create(Context context, int crashType, int type, String title, String message, String detail) {
		return new CrashInfo(type, message + "\n" + detail);
	}

	public static void save(Context context, CrashInfo crash) {
		saved.add(crash);
	}

	public static JSONObject toCrashJson(CrashInfo crash) {
		return toExceptionJson(crash);
	}

	public static JSONObject toExceptionJson(CrashInfo crash) {
		try {
			return new JSONObject().put("type", crash.type).put("text", crash.text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
