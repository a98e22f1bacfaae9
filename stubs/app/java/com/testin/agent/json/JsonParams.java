package com.testin.agent.json;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Testin SDK's request packet (see TestinAgent). */
public class JsonParams {
	private String action;
	private JSONObject data;

	public void setAction(String action) {
		this.action = action;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public JSONObject toJson() {
		try {
			return new JSONObject().put("action", action).put("data", data);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
