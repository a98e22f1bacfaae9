package com.testin.agent;

/**
 * Stand-in for the Testin crash-reporting SDK, a service that can't be had here: it keeps the
 * user it is told about.
 */
public class TestinAgent {
	public static String userInfo;

	public static void setUserInfo(String info) {
		userInfo = info;
	}
}
