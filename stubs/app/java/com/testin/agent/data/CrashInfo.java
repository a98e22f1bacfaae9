package com.testin.agent.data;

/** Stand-in for the Testin SDK's crash record (see TestinAgent). */
public class CrashInfo {
	public final int type;
	public final String text;

	public CrashInfo(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}
}
